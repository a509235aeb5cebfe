/*
 * Tests the launch path through SplashScreen. The first start copies the bundled books and opens
 * LibraryScreen, and a remembered unlocked book opens straight in ScanActivity. An ACRA crash
 * report shows a German toast and starts the report sender service, and a refused storage
 * permission ends the app. Most tests go through AppRun, which grants permissions and runs
 * AsyncTask work on the calling thread.
 */
package com.dk;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Toast;

import com.dk.activites.LibraryScreen;
import com.dk.activites.ScanActivity;
import com.dk.activites.SplashScreen;
import com.dk.constants.AppConstants;
import com.dk.models.BookModel;
import com.dk.utils.BookManager;
import com.dk.utils.Prefs;

import org.acra.ACRA;
import org.acra.sender.SenderService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startCopiesBundledBooksAndLandsOnLibrary() {
        Intent next = AppRun.start();

        assertEquals(LibraryScreen.class.getName(), next.getComponent().getClassName());
        ArrayList<BookModel> books = BookManager.getInstance().getBookList();
        // Three bundled books are expected, and each one starts locked until its barcode is
        // scanned.
        assertEquals(3, books.size());
        for (BookModel book : books) {
            assertTrue(book.islocked());
            // Each book's files sit in a folder named after its barcode; length > 0 proves the
            // copy wrote content, not just an empty file.
            File folder = new File(AppConstants.APP_TEMP_DIRECTORY, book.getBarcode());
            for (String file : new String[]{"Cover.png", "Barcode.png", "BVDTemplate.sqlite"}) {
                assertTrue(file, new File(folder, file).length() > 0);
            }
        }
    }

    @Test
    public void lastOpenedUnlockedBookOpensInScanActivity() throws Exception {
        // Unlocks the second book by scanning its barcode, so the next start finds an unlocked
        // book at position 1.
        BookModel book = AppRun.startWithUnlocked(1);
        // The book is remembered by its dictionary name; the second start must map that name back
        // to position 1.
        Prefs.saveString(RuntimeEnvironment.getApplication(), "last_book_open", book.getDictionary());

        Intent next = AppRun.start();

        assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("position", -1));
    }

    @Test
    public void crashIsReportedWithAToastAndSentByTheDeclaredService() throws Exception {
        ACRA.getErrorReporter().handleException(new IllegalStateException("crash"));
        // The toast may come after handleException returns, so the loop sleeps and drains the main
        // looper up to 100 times, about five seconds, until a toast exists.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Die App ist abgestürzt. Ein Fehlerbericht wurde erstellt.", ShadowToast.getTextOfLatestToast());
        Intent sender = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SenderService.class.getName(), sender.getComponent().getClassName());
        // getServiceInfo throws NameNotFoundException for a service the manifest does not declare,
        // which fails the test.
        RuntimeEnvironment.getApplication().getPackageManager().getServiceInfo(sender.getComponent(), 0);
    }

    @Test
    public void refusedStoragePermissionToastsAndFinishes() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Without a prior grant, the splash screen asks for storage permission first.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);

        // Delivers a denial directly with request code 112; the toast and finish are expected only
        // for that code.
        splash.onRequestPermissionsResult(112, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("App can not run without write permission.", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }
}
