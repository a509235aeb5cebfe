package com.dk.services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.dk.AppRun;
import com.dk.activites.LibraryScreen;
import com.dk.activites.SplashScreen;
import com.dk.constants.AppConstants;
import com.dk.models.BookModel;
import com.dk.store.StoreServer;
import com.dk.utils.BookManager;
import com.dk.utils.DialogHelper;
import com.dk.utils.Prefs;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreSyncTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private StoreServer store;
    private SplashScreen splash;

    @Before
    public void startStore() throws Exception {
        store = new StoreServer(0, new File("stubs/store"));
        AppConstants.STORE_BASE_URL = "http://127.0.0.1:" + store.getPort() + "/";
        AppRun.start();
        splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @After
    public void stopStore() {
        store.stop();
    }

    /**
     * Presses the connection alert's retry and waits until a screen opens or another dialog shows.
     */
    private Intent retry() throws InterruptedException {
        DialogHelper.getInstance().Alert(splash, splash);
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            if (ShadowDialog.getLatestDialog() != alert) {
                return null;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no answer");
    }

    private static List<String> dictionaries() {
        List<String> names = new ArrayList<>();
        for (BookModel book : BookManager.getInstance().getBookList()) {
            names.add(book.getDictionary() + (book.islocked() ? "" : " (unlocked)"));
        }
        return names;
    }

    private static File database(String dictionary) {
        return new File(AppConstants.APP_TEMP_DIRECTORY, dictionary.replace(" ", "_") + ".sqlite");
    }

    @Test
    public void retryFetchesTheStoreAndUpdatesTheDatabases() throws Exception {
        AppRun.scanBarcode(BookManager.getInstance().getBookList().get(1).getBarcode());
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        Intent library = retry();
        assertEquals(LibraryScreen.class.getName(), library.getComponent().getClassName());
        assertEquals(1.1f, Prefs.getFloat(app, "pref_db_version", 0f), 0f);
        // the store's Turkish book has no database here yet
        assertEquals(List.of("English German", "French German (unlocked)", "Spanish German"), dictionaries());

        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DBUpdaterService.class.getName(), update.getComponent().getClassName());
        FileUtils.writeByteArrayToFile(database("English German"), new byte[]{1}, true);
        store.requests.clear();
        Robolectric.buildService(DBUpdaterService.class, update).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(store.requests.contains("GET /db/English_German.sqlite"));
        assertTrue(store.requests.contains("GET /db/Turkish_German.sqlite"));
        assertFalse(store.requests.contains("GET /db/French_German.sqlite"));
        assertTrue(store.requests.contains("HEAD /db/French_German.sqlite"));
        assertArrayEquals(FileUtils.readFileToByteArray(new File("stubs/store/db/Turkish_German.sqlite")),
                FileUtils.readFileToByteArray(database("Turkish German")));
        // German databases are patched from the assets
        assertArrayEquals(IOUtils.toByteArray(app.getAssets().open("Android_Sqlite/English_German.sqlite")),
                FileUtils.readFileToByteArray(database("English German")));
    }

    @Test
    public void versionFlagEmptyStoreAndFailure() throws Exception {
        Field flag = SplashScreen.class.getDeclaredField("flagUpdateAll");
        flag.setAccessible(true);
        retry();
        assertTrue((Boolean) flag.get(splash));
        retry();
        assertFalse((Boolean) flag.get(splash));

        store.stop();
        Intent library = retry();
        assertEquals(LibraryScreen.class.getName(), library.getComponent().getClassName());
        assertEquals(3, BookManager.getInstance().getBookList().size());

        FileUtils.writeStringToFile(folder.newFile("catalogue.txt"), "dbversion=1.2\noverwritedb=1\n", "UTF-8");
        store = new StoreServer(0, folder.getRoot());
        AppConstants.STORE_BASE_URL = "http://127.0.0.1:" + store.getPort() + "/";
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(null, retry());
        assertNotSame(alert, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
