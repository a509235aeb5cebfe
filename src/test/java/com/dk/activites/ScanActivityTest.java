/*
 * Robolectric tests drive ScanActivity through its page number box, its menu and the back key, and
 * check which spread header opens or which toast appears. typePage is the shared helper. It clears
 * the activity's dialog and submits the text with the search editor action. It then drains the
 * main looper and reads the header through ScanDialogFragmentTest.header, but only if a dialog was
 * set. The expected page ranges depend on which book AppRun.openScan opens, chosen by list index.
 */
package com.dk.activites;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dk.AppRun;
import com.dk.fragments.ScanDialogFragmentTest;
import com.dk.models.BookModel;
import com.dk.utils.BookManager;
import com.dk.visuellesworterbuch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /**
     * Types the page into the page number box and presses the search key; returns the header of
     * the spread that opens, or null.
     */
    static String typePage(ScanActivity scan, String page) {
        // Clearing the dialog first means a null result shows that this input opened nothing, not
        // that a dialog was left over from an earlier call.
        scan.setDialog(null);
        EditText input = scan.findViewById(R.id.page_number_input);
        input.setText(page);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Idling the main looper runs the work posted by the editor action, so the dialog and its
        // views exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return scan.getDialog() == null ? null : ScanDialogFragmentTest.header(scan);
    }

    @Test
    public void typedPageOpensItsSpreadAndWrongInputToasts() throws Exception {
        ScanActivity scan = AppRun.openScan(0);
        assertEquals(View.GONE, scan.findViewById(R.id.page_number_box).getVisibility());

        // Both pages of a spread, even 56 and odd 57, give the same header.
        assertEquals("56-57", typePage(scan, "56"));
        assertEquals(167, scan.getDialog().getArguments().getInt("pages"));
        assertTrue(scan.getDialog().isVisible());
        assertEquals("56-57", typePage(scan, "57"));

        // Page 5 opens no spread in this book, so no dialog is set and a not-found toast shows. An
        // empty box gives a different toast that asks for a page number.
        assertNull(typePage(scan, "5"));
        assertEquals("Seitenzahl nicht gefunden!", ShadowToast.getTextOfLatestToast());
        assertNull(typePage(scan, ""));
        assertEquals("Bitte geben Sie die Seitennummer ein.", ShadowToast.getTextOfLatestToast());

        // Menu items 2 to 4 jump to fixed spreads: item n opens 316+2n to 317+2n. So item 2 gives
        // 320-321 and item 4 gives 324-325.
        for (int item = 2; item <= 4; item++) {
            LibraryScreenTest.clickMenuItem(scan, item);
            assertEquals((316 + 2 * item) + "-" + (317 + 2 * item), ScanDialogFragmentTest.header(scan));
        }
    }

    @Test
    public void pageRangeEndsAt339OrAt343ForTheLongBook() throws Exception {
        ArrayList<BookModel> books;
        ScanActivity scan = AppRun.openScan(1);
        assertEquals("9783831029679", BookManager.getInstance().getBookList().get(1).getBarcode());
        // In the second book, typing 10 opens nothing while 11 opens 10-11.
        assertNull(typePage(scan, "10"));
        assertEquals("10-11", typePage(scan, "11"));
        assertEquals("324-325", typePage(scan, "325"));
        assertEquals("326-327", typePage(scan, "326"));
        assertEquals("338-339", typePage(scan, "338"));
        assertEquals("338-339", typePage(scan, "339"));
        // This book's last spread is 338-339, so 340 opens nothing. The first book, checked next,
        // goes on to 342-343 and rejects 344.
        assertNull(typePage(scan, "340"));

        // openScan(0) gives a scan activity for the first book, and the barcode check confirms
        // which book index 0 is.
        scan = AppRun.openScan(0);
        books = BookManager.getInstance().getBookList();
        assertEquals("9783831029662", books.get(0).getBarcode());
        assertEquals("340-341", typePage(scan, "340"));
        assertEquals("340-341", typePage(scan, "341"));
        assertEquals("342-343", typePage(scan, "343"));
        assertNull(typePage(scan, "344"));
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        ScanActivity scan = AppRun.openScan(0);
        // The first back press only warns with a toast. The second finishes the activity without
        // starting any other screen.
        scan.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        scan.onBackPressed();
        assertTrue(scan.isFinishing());
        assertNull(shadowOf(scan).getNextStartedActivity());
    }
}
