/*
 * Feeds the scanner a camera frame holding an EAN-13 barcode after a normal app start, then checks
 * what follows. A book's own barcode unlocks only that book and opens it in ScanActivity, and the
 * scanner finishes. An unknown code unlocks nothing, shows a toast, starts nothing and keeps the
 * scanner open.
 */
package com.dk.activites;

import android.content.Intent;

import com.dk.AppRun;
import com.dk.models.BookModel;
import com.dk.utils.BookManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BarcodeCaptureActivityTest {

    /**
     * Kept so each test can read the intents the scanner started and whether it is finishing.
     */
    private BarcodeCaptureActivity scanner;

    private void showBarcode(String code) throws Exception {
        AppRun.start();
        scanner = AppRun.scanBarcode(code);
    }

    @Test
    public void scannedBookBarcodeUnlocksAndOpensThatBook() throws Exception {
        showBarcode("9783831029679");

        // Each book must be locked exactly when its barcode differs from the scanned one; the
        // index of the unlocked book becomes the position ScanActivity must receive.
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
        // An EAN-13 code that matches none of the bundled books.
        showBarcode("4006381333931");

        for (BookModel book : BookManager.getInstance().getBookList()) {
            assertTrue(book.islocked());
        }
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertFalse(scanner.isFinishing());
    }
}
