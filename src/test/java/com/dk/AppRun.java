package com.dk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.dk.activites.BarcodeCaptureActivity;
import com.dk.activites.ScanActivity;
import com.dk.activites.SplashScreen;
import com.dk.database.DataBaseHelper;
import com.dk.models.BookModel;
import com.dk.utils.BookManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does, with storage and camera permission granted.
 */
public class AppRun {

    /**
     * Runs SplashScreen and returns the screen it opens once the store has answered or failed
     * (the build points the store at a closed local port), or null when it shows an alert.
     */
    public static Intent start() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // AsyncTasks run their background work at once, on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(SplashScreen.class).setup();
        return answer(before);
    }

    /**
     * Lets the main looper run until a screen opens (returned) or a dialog other than before
     * shows (null).
     */
    public static Intent answer(Dialog before) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            if (ShadowDialog.getLatestDialog() != before) {
                return null;
            }
            LockSupport.parkNanos(25_000_000);
        }
        throw new AssertionError("no screen opened");
    }

    /**
     * Starts the app and unlocks the book at position the way a user does: its barcode is read
     * from a camera frame.
     */
    public static BookModel startWithUnlocked(int position) throws Exception {
        start();
        BookModel book = BookManager.getInstance().getBookList().get(position);
        scanBarcode(book.getBarcode());
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return BookManager.getInstance().getBookList().get(position);
    }

    /**
     * Opens the barcode scanner as the library does and hands the camera a preview frame (NV21)
     * that shows the EAN-13 code.
     */
    public static BarcodeCaptureActivity scanBarcode(String code) throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeCaptureActivity.class)
                .putExtra("AutoFocus", true).putExtra("UseFlash", false);
        BarcodeCaptureActivity scanner = open(BarcodeCaptureActivity.class, intent);
        Field field = BarcodeCaptureActivity.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);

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
        return scanner;
    }

    /**
     * Opens the unlocked book at position in ScanActivity and waits for its database.
     */
    public static ScanActivity openScan(int position) throws Exception {
        startWithUnlocked(position);
        DataBaseHelper.getInstance().totalpages = 0;
        ScanActivity scan = open(ScanActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class).putExtra("position", position));
        for (int i = 0; i < 100 && DataBaseHelper.getInstance().totalpages == 0; i++) {
            Thread.sleep(50);
        }
        return scan;
    }

    /**
     * Builds and shows the activity that intent names, and lets its posted work run.
     */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
