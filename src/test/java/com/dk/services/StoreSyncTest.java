/*
 * Robolectric tests run the app's store sync against a local StoreServer that serves a folder and
 * records each request line, so tests can assert what was fetched. startStore points the store and
 * image URL system properties at the server's port, and stopStore restores the values captured at
 * construction after every test. idleUntil polls the main looper while background work finishes,
 * and openWithCovers uses it to wait until every book tile has a cover drawable. dictionaries and
 * database describe the book list and a dictionary's sqlite file in the app temp directory.
 */
package com.dk.services;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dk.AppRun;
import com.dk.activites.LibraryScreen;
import com.dk.constants.AppConstants;
import com.dk.models.BookModel;
import com.dk.store.StoreServer;
import com.dk.utils.BookManager;
import com.dk.utils.Prefs;
import com.dk.visuellesworterbuch.R;
import com.squareup.okhttp.ResponseBody;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import retrofit.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreSyncTest {

    private static final String[] SETTINGS = {"dk.store.url", "dk.images.url"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test object is built, before any startStore call, so that stopStore can
     * put back the values the build set.
     */
    private final String[] built = {System.getProperty(SETTINGS[0]), System.getProperty(SETTINGS[1])};
    private StoreServer store;

    /**
     * Starts the store stand-in on its folder and points the store and image settings at it.
     */
    private void startStore(File from) throws Exception {
        store = new StoreServer(0, from);
        for (String setting : SETTINGS) {
            // Both settings get the same base URL, ending in a slash, on the port the server
            // reports.
            System.setProperty(setting, "http://127.0.0.1:" + store.getPort() + "/");
        }
    }

    @After
    public void stopStore() {
        if (store != null) {
            // The server is stopped before the properties are reset. Tests that never started a
            // store skip the stop.
            store.stop();
        }
        for (int i = 0; i < SETTINGS.length; i++) {
            System.setProperty(SETTINGS[i], built[i]);
        }
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) {
        // Up to 400 rounds of idling, each followed by a 25 ms park, gives background threads
        // about 10 seconds. The final assert fails the test if the condition never held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(25_000_000);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Opens the library as intent asks and waits until every book's cover shows an image.
     */
    private static LibraryScreen openWithCovers(Intent intent) {
        // The intent must target LibraryScreen, and the grid must already hold one child per book
        // before the covers are awaited.
        assertEquals(LibraryScreen.class.getName(), intent.getComponent().getClassName());
        LibraryScreen library = AppRun.open(LibraryScreen.class, intent);
        RecyclerView grid = library.findViewById(R.id.book_list);
        assertEquals(BookManager.getInstance().getBookList().size(), grid.getChildCount());
        idleUntil(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((ImageView) grid.getChildAt(i).findViewById(R.id.img_bookcover)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        return library;
    }

    private static List<String> dictionaries() {
        List<String> names = new ArrayList<>();
        for (BookModel book : BookManager.getInstance().getBookList()) {
            // Unlocked books get a suffix, so a single list compares both the names and the lock
            // state.
            names.add(book.getDictionary() + (book.islocked() ? "" : " (unlocked)"));
        }
        return names;
    }

    private static File database(String dictionary) {
        // Spaces become underscores, so English German is stored as English_German.sqlite.
        return new File(AppConstants.APP_TEMP_DIRECTORY, dictionary.replace(" ", "_") + ".sqlite");
    }

    @Test
    public void launcherStartSyncsTheStoreAndTheLibraryRestartsWithItsNewBook() throws Exception {
        startStore(new File("stubs/store"));
        Intent start = AppRun.start();
        // Starting from the launcher fetches json.php and saves database version 1.1.
        assertTrue(store.requests.contains("GET /json.php"));
        assertEquals(1.1f, Prefs.getFloat(app, "pref_db_version", 0f), 0f);
        // the store's Turkish book has no database here yet
        assertEquals(List.of("English German", "French German", "Spanish German"), dictionaries());
        // Scanning book 1's barcode unlocks it, which shows after the restart as French German
        // (unlocked). The activity the scan starts is taken off the queue without being checked.
        AppRun.scanBarcode(BookManager.getInstance().getBookList().get(1).getBarcode());
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LibraryScreen library = openWithCovers(start);
        assertTrue(store.requests.contains("GET /covers/english.png"));

        // The library has queued DBUpdaterService. The English database gets an extra byte
        // appended and the saved version is zeroed, so the run below can be seen restoring both.
        // The test then waits until 1.1 is stored again.
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DBUpdaterService.class.getName(), update.getComponent().getClassName());
        FileUtils.writeByteArrayToFile(database("English German"), new byte[]{1}, true);
        Prefs.saveFloat(app, "pref_db_version", 0f);
        store.requests.clear();
        Robolectric.buildService(DBUpdaterService.class, update).create().startCommand(0, 1);
        idleUntil(() -> Prefs.getFloat(app, "pref_db_version", 0f) == 1.1f);

        // The changed English and the missing Turkish databases are downloaded, while French
        // German is only checked with a HEAD request.
        assertTrue(store.requests.contains("GET /db/English_German.sqlite"));
        assertTrue(store.requests.contains("GET /db/Turkish_German.sqlite"));
        assertFalse(store.requests.contains("GET /db/French_German.sqlite"));
        assertTrue(store.requests.contains("HEAD /db/French_German.sqlite"));
        assertArrayEquals(FileUtils.readFileToByteArray(new File("stubs/store/db/Turkish_German.sqlite")),
                FileUtils.readFileToByteArray(database("Turkish German")));
        // German databases are patched from the assets
        assertArrayEquals(IOUtils.toByteArray(app.getAssets().open("Android_Sqlite/English_German.sqlite")),
                FileUtils.readFileToByteArray(database("English German")));

        // Twenty seconds of looper time let the library finish itself and start a new library,
        // whose list now includes Turkish German and its cover.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(library.isFinishing());
        openWithCovers(shadowOf(library).getNextStartedActivity());
        assertEquals(List.of("English German", "French German (unlocked)", "Spanish German", "Turkish German"), dictionaries());
        assertTrue(store.requests.contains("GET /covers/turkish.png"));

        // the closed screen checks no more
        BookManager.getInstance().getBookList().remove(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(library).getNextStartedActivity());
    }

    @Test
    public void offlineStartKeepsTheBundledBooksAndAnEmptyStoreAsksAgain() throws Exception {
        // no store: the build's settings point at a closed local port
        openWithCovers(AppRun.start());
        // a failed store answer to the update service keeps them too
        Robolectric.buildService(DBUpdaterService.class).create().get()
                .onResponse(Response.error(404, ResponseBody.create(null, "")), null);
        assertEquals(List.of("English German", "French German", "Spanish German"), dictionaries());
        // The saved database version stays at its default of 0.
        assertEquals(0f, Prefs.getFloat(app, "pref_db_version", 0f), 0f);

        // A catalogue with only dbversion 1.2 and overwritedb=1 makes start return null and show
        // an alert instead of opening the library.
        FileUtils.writeStringToFile(folder.newFile("catalogue.txt"), "dbversion=1.2\noverwritedb=1\n", "UTF-8");
        startStore(folder.getRoot());
        assertNull(AppRun.start());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());

        store.stop();
        // a store book that is not bundled comes first: the bundled books still get their databases
        FileUtils.copyDirectory(new File("stubs/store"), folder.getRoot());
        FileUtils.writeStringToFile(new File(folder.getRoot(), "catalogue.txt"), "Arabic German|-|-|German,Arabic|1|-\n"
                + FileUtils.readFileToString(new File("stubs/store/catalogue.txt"), "UTF-8"), "UTF-8");
        for (String dictionary : AppConstants.DEFAULT_DICTIONARIES) {
            assertTrue(database(dictionary).delete());
        }
        startStore(folder.getRoot());
        // Pressing the positive button and passing the alert to AppRun.answer opens the library.
        // The version ends at 1.1, and the list keeps the three bundled books without Arabic
        // German.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        openWithCovers(AppRun.answer(alert));
        assertEquals(1.1f, Prefs.getFloat(app, "pref_db_version", 0f), 0f);
        assertEquals(List.of("English German", "French German", "Spanish German"), dictionaries());
    }
}
