package com.dk;

import android.Manifest;
import android.content.Intent;

import com.dk.activites.SplashScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        Robolectric.buildActivity(SplashScreen.class).setup();
        return shadowOf(app).getNextStartedActivity();
    }
}
