package com.dk.constants;

import android.os.Environment;

import java.io.File;

/**
 * Storage paths, preference keys and the store's address shared by the app.
 */
public class AppConstants {

    /**
     * Folder on the shared storage that holds the app's files.
     */
    public static final String APP_STORAGE_PATH = Environment.getExternalStorageDirectory() + File.separator + "VisuellesWoerterbuch";

    /**
     * The store folder (covers, barcodes, databases, packs); SplashScreen sets it again from
     * BookManager.getAppDirectory().
     */
    public static String APP_TEMP_DIRECTORY = APP_STORAGE_PATH + File.separator + "Store";

    public static final String APP_TEMP_DIRECTORY_SD = APP_STORAGE_PATH + File.separator + "Images";

    /**
     * Public folder that DownloadManager saves the packs to (one of the standard folders, as
     * DownloadManager asks).
     */
    public static final String APP_TEMP_DIRECTORY_SHORTPATH = Environment.DIRECTORY_DOWNLOADS;

    /**
     * The app's folder on the shared storage; SplashScreen sets it again from
     * BookManager.getAppDataDirectory().
     */
    public static String APP_DATA_DIRECTORY = Environment.getExternalStorageDirectory() + File.separator + "Android/data/com.dk.visuellesworterbuch";

    public static final String APP_DAYS_PATCH = "pref_days_patch";

    /**
     * The dictionaries bundled in assets/lib_1.0.json.
     */
    public static final String[] DEFAULT_DICTIONARIES = new String[]{"English German", "French German", "Spanish German"};

    /**
     * Base URL of the store (json.php and the databases); the system property dk.store.url, read
     * at each use, points it at another server.
     */
    public static String getStoreBaseUrl() {
        return System.getProperty("dk.store.url", "https://api.vocab.example/storeapp/storeapi/");
    }

    /**
     * Base URL of the store's cover and barcode images; the system property dk.images.url, read at
     * each use, points it at another server.
     */
    public static String getImagesBaseUrl() {
        return System.getProperty("dk.images.url", "https://api.books.example/app/bvdapi/");
    }
}
