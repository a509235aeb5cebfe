/*
 * The activity owns the camera only between onResume and onPause. While it is open, every preview
 * frame goes to onPreviewFrame, which decodes it with the reader configured once in onCreate and
 * passes any text to onBarcodeRead. A code that matches no book shows a toast, and
 * mLastUnknownCode keeps a barcode held in view from repeating that toast on every frame. The
 * toolbar menu button opens the shared menu dialog.
 */
package com.dk.activites;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.dk.models.BookModel;
import com.dk.utils.AnalyticsHelper;
import com.dk.utils.BookManager;
import com.dk.utils.DialogHelper;
import com.dk.utils.Prefs;
import com.dk.visuellesworterbuch.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads the camera's preview frames for a book's EAN-13 barcode. The matching book is unlocked,
 * saved and opened in ScanActivity; a code of no book unlocks nothing.
 */
public class BarcodeCaptureActivity extends BaseActivity implements Camera.PreviewCallback {

    /**
     * Set in onResume and released and cleared in onPause, so a paused activity holds no camera.
     */
    private Camera mCamera;
    private SurfaceView mPreview;
    private final MultiFormatReader mReader = new MultiFormatReader();
    /**
     * Starts as null, so the first unknown code always shows its toast. For the codes A, A, B, A
     * the toast shows three times: the second A is skipped.
     */
    private String mLastUnknownCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_capture);
        mPreview = findViewById(R.id.preview);
        findViewById(R.id.custom_toolbar).findViewById(R.id.menu).setOnClickListener(this);

        // Limiting the formats to EAN-13 keeps the reader from trying other formats on each frame.
        // TRY_HARDER spends more time per frame to find codes that are harder to read.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.EAN_13));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        mReader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            mCamera = Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            // Both extras default to false, so without them the camera keeps its default focus and
            // flash modes.
            if (getIntent().getBooleanExtra("AutoFocus", false)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            if (getIntent().getBooleanExtra("UseFlash", false)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            // Changes to the Parameters object take effect only once it is set back on the camera.
            mCamera.setParameters(parameters);
            mCamera.setPreviewDisplay(mPreview.getHolder());
            // The callback is registered before the preview starts, so the first frames already
            // reach onPreviewFrame.
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Die Kamera kann nicht geöffnet werden.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // The callback is cleared before stopping and releasing, so no frame is delivered
            // after the camera is gone.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The leading width × height bytes of the preview frame are read as luminance. The crop
        // spans the whole frame and the image is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        String code;
        try {
            // When a frame holds no readable code, decoding throws, and the frame is dropped
            // silently until the next one arrives.
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            code = result.getText();
        } catch (Exception e) {
            return;
        } finally {
            // Runs on success and on failure, so no decoding state carries over to the next frame.
            mReader.reset();
        }
        onBarcodeRead(code);
    }

    private void onBarcodeRead(String code) {
        ArrayList<BookModel> books = BookManager.getInstance().getBookList();
        // Barcodes are compared as exact strings, and the first matching book wins.
        for (BookModel book : books) {
            if (book.getBarcode().equals(code)) {
                book.setIslocked(false);
                // The whole list, with the unlocked flag set, is written back through BookManager.
                BookManager.getInstance().setBookList(books, getApplicationContext());
                // The analytics event carries the book's last language.
                AnalyticsHelper.getInstance().sendBarcodeScanned("BarcodeScreen", book.getLanguages()[book.getLanguages().length - 1]);
                // indexOf finds this same object, so the position is the book's index in the list.
                // finish then closes the scanner, and return ends the loop.
                startActivity(new Intent(this, ScanActivity.class).putExtra("position", books.indexOf(book)));
                finish();
                return;
            }
        }
        // Only a code that differs from the last unknown one shows the toast.
        if (!code.equals(mLastUnknownCode)) {
            mLastUnknownCode = code;
            Toast.makeText(this, "Dieser Barcode gehört zu keinem Buch der Bibliothek.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu) {
            // -1 means no current download index is stored, and then no book is passed to the
            // dialog.
            int index = Prefs.getInt(getApplicationContext(), "current_download_index", -1);
            BookModel bookModel = index != -1 ? BookManager.getInstance().getBookList().get(index) : null;
            DialogHelper.getInstance().showMenuDialog(v, this, BarcodeCaptureActivity.class, this, bookModel, index);
        }
    }
}
