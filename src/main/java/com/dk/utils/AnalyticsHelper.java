/*
 * Eagerly created singleton that sends Google Analytics events for scanned barcodes and downloaded
 * books through its Tracker. Each event sets the screen name and uses the same string for category
 * and action.
 */
package com.dk.utils;

import android.content.Context;

import com.dk.Application;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsHelper {

    /**
     * Label prefix; a foreign language "English" yields the label " Deutsche_English", leading
     * space included.
     */
    private static final String NATIVE_LANG = " Deutsche_";
    private static AnalyticsHelper ourInstance = new AnalyticsHelper();
    private Context mContext;
    private Tracker mTracker;

    public static AnalyticsHelper getInstance() {
        return ourInstance;
    }

    private AnalyticsHelper() {
    }

    /**
     * Only the context is stored; the application argument is not used.
     */
    public void init(Context context, Application app) {
        mContext = context;
    }

    public void sendBarcodeScanned(String screenname, String foreignlang) {
        // Any exception from the tracker is swallowed, so analytics never interrupts the caller.
        try {
            //Set the screen's name.
            mTracker.setScreenName(screenname);

            // Send the event.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Scanned")
                    .setLabel(NATIVE_LANG + foreignlang)
                    .setAction("Scanned")
                    .build());
        } catch (Exception ex) {
        }
    }

    public void sendBookDownloaded(String screenname, String foreignlang) {
        try {
            //Set the screen's name.
            mTracker.setScreenName(screenname);

            // Send the event.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Downloaded")
                    .setLabel(NATIVE_LANG + foreignlang)
                    .setAction("Downloaded")
                    .build());
        } catch (Exception ex) {
        }
    }
}
