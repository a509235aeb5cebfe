package com.dk.activites;

import android.content.Intent;
import android.hardware.Camera;

import com.dk.AppRun;
import com.dk.models.BookModel;
import com.dk.utils.BookManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BarcodeCaptureActivityTest {

    private BarcodeCaptureActivity scanner;

    /**
     * Opens the scanner as the library does and hands the camera a preview frame (NV21) that
     * shows the EAN-13 code.
     */
    private void showBarcode(String code) throws Exception {
        AppRun.start();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeCaptureActivity.class)
                .putExtra("AutoFocus", true).putExtra("UseFlash", false);
        scanner = AppRun.open(BarcodeCaptureActivity.class, intent);
        Field field = BarcodeCaptureActivity.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera.getParameters().getFocusMode());

        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix bars = new MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (bars.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void scannedBookBarcodeUnlocksAndOpensThatBook() throws Exception {
        showBarcode("9783831029679");

        ArrayList<BookModel> saved = BookManager.getInstance().getBookData(RuntimeEnvironment.getApplication());
        int position = -1;
        for (int i = 0; i < saved.size(); i++) {
            assertEquals(!saved.get(i).getBarcode().equals("9783831029679"), saved.get(i).islocked());
            if (!saved.get(i).islocked()) {
                position = i;
            }
        }
        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(position, next.getIntExtra("position", -1));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void unknownBarcodeUnlocksNothing() throws Exception {
        showBarcode("4006381333931");

        for (BookModel book : BookManager.getInstance().getBookList()) {
            assertTrue(book.islocked());
        }
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertFalse(scanner.isFinishing());
    }
}
