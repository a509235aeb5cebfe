package com.dk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dk.activites.ScanActivity;
import com.dk.activites.SplashScreen;
import com.dk.database.DataBaseHelper;
import com.dk.models.BookModel;
import com.dk.utils.BookManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does, with storage and camera permission granted.
 */
public class AppRun {

    /**
     * Runs SplashScreen and returns the screen it opens.
     */
    public static Intent start() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // AsyncTasks run their background work at once, on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(SplashScreen.class).setup();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Starts the app, unlocks the book at position and saves the list.
     */
    public static BookModel startWithUnlocked(int position) {
        start();
        ArrayList<BookModel> books = BookManager.getInstance().getBookList();
        books.get(position).setIslocked(false);
        BookManager.getInstance().setBookList(books, RuntimeEnvironment.getApplication());
        return books.get(position);
    }

    /**
     * Opens the unlocked book at position in ScanActivity and waits for its database.
     */
    public static ScanActivity openScan(int position) throws InterruptedException {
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
