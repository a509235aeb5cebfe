/*
 * Sets up process-wide services when the app process starts. Crash reporting is switched on first.
 * Then the application context is kept in a static field and handed to a row of singleton helpers
 * in a fixed order. Other code can read that context through getContext once onCreate has run.
 */
package com.dk;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.dk.constants.AppConstants;
import com.dk.database.DataBaseHelper;
import com.dk.utils.BookManager;
import com.dk.utils.DownloadHelper;
import com.dk.utils.ParseHelper;
import com.dk.utils.Singleton;
import com.dk.utils.SortingHelper;
import com.dk.visuellesworterbuch.R;

import java.io.File;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
        mailTo = "crash-reports@mail.example",
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_report)
public class Application extends MultiDexApplication {
    public static final int MAX_SIZE = 4194304;


    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting starts before any helper is initialised, so a crash in one of the init
        // calls below is already reported, with the toast text named in the annotation.
        ACRA.init(this);
        mContext = getApplicationContext();

        //init Download helper
        DownloadHelper.getInstance().init(getApplicationContext());

        BookManager.getInstance().init(getApplicationContext());
        Singleton.getInstance().setLocaleGr(getApplicationContext());

        SortingHelper.getInstance().init();

        DataBaseHelper.getInstance().init(getApplicationContext());
        ParseHelper.getInstance().init(getApplicationContext());
    }

    /**
     * Returns null until onCreate has stored the context.
     */
    public static Context getContext() {
        return mContext;
    }

    private void initDirs() {
        File tempDir = new File(AppConstants.APP_TEMP_DIRECTORY + File.separator);
        tempDir.mkdirs();

        tempDir = new File(AppConstants.APP_TEMP_DIRECTORY_SD);
        tempDir.mkdirs();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();

    }
}
