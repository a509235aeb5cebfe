package com.dk.activites;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dk.AppRun;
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
     * Types the page into the page number box and presses the search key; returns the left page
     * of the spread that opens, or -1.
     */
    static int typePage(ScanActivity scan, String page) {
        scan.setDialog(null);
        EditText input = scan.findViewById(R.id.page_number_input);
        input.setText(page);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        return scan.getDialog() == null ? -1 : scan.getDialog().getArguments().getInt("page");
    }

    @Test
    public void typedPageOpensItsSpreadAndWrongInputToasts() throws Exception {
        ScanActivity scan = AppRun.openScan(0);
        assertEquals(View.GONE, scan.findViewById(R.id.page_number_box).getVisibility());

        assertEquals(56, typePage(scan, "56"));
        assertEquals(158, scan.getDialog().getArguments().getInt("pages"));
        assertTrue(scan.getDialog().isVisible());
        assertEquals(56, typePage(scan, "57"));

        assertEquals(-1, typePage(scan, "5"));
        assertEquals("Seitenzahl nicht gefunden!", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, typePage(scan, ""));
        assertEquals("Bitte geben Sie die Seitennummer ein.", ShadowToast.getTextOfLatestToast());

        LibraryScreenTest.clickMenuItem(scan, 2);
        assertEquals(320, scan.getDialog().getArguments().getInt("page"));
    }

    @Test
    public void pageRangeEndsAt339OrAt343ForTheLongBook() throws Exception {
        ArrayList<BookModel> books;
        ScanActivity scan = AppRun.openScan(1);
        assertEquals("9783831029679", BookManager.getInstance().getBookList().get(1).getBarcode());
        assertEquals(-1, typePage(scan, "10"));
        assertEquals(10, typePage(scan, "11"));
        assertEquals(338, typePage(scan, "339"));
        assertEquals(-1, typePage(scan, "340"));

        scan = AppRun.openScan(0);
        books = BookManager.getInstance().getBookList();
        assertEquals("9783831029662", books.get(0).getBarcode());
        assertEquals(342, typePage(scan, "343"));
        assertEquals(-1, typePage(scan, "344"));
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        ScanActivity scan = AppRun.openScan(0);
        scan.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        scan.onBackPressed();
        assertTrue(scan.isFinishing());
        assertNull(shadowOf(scan).getNextStartedActivity());
    }
}
