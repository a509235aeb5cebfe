/*
 * Drives LibraryScreen's book grid after a normal start. It checks locked covers with lock marks
 * and a one-time intro dialog, and cover taps that scan or open a book. It also covers edit mode,
 * where only unlocked books show a delete button, deletion that relocks the book and removes its
 * pack files, and guards while a download runs. clickMenuItem and shows are shared with HelpTest
 * to drive the popup menu and find visible fragments.
 */
package com.dk.activites;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dk.AppRun;
import com.dk.constants.AppConstants;
import com.dk.fragments.AboutDKFragment;
import com.dk.fragments.HowtoUseFragment;
import com.dk.models.BookModel;
import com.dk.utils.BookManager;
import com.dk.utils.Prefs;
import com.dk.visuellesworterbuch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreenTest {

    @Before
    public void twoCameras() {
        // Clears and registers two cameras before each test, so every test starts from the same
        // camera set.
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
    }

    private static LibraryScreen openLibrary() {
        return AppRun.open(LibraryScreen.class, new Intent(RuntimeEnvironment.getApplication(), LibraryScreen.class));
    }

    /**
     * Finds a view inside the grid cell at an adapter position; findViewHolderForAdapterPosition
     * gives null for a cell that is not laid out, so only visible positions work.
     */
    private static View cell(LibraryScreen library, int position, int id) {
        RecyclerView grid = library.findViewById(R.id.book_list);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void lockedLibraryShowsCoversLockMarksAndIntroOnce() {
        AppRun.start();
        LibraryScreen library = openLibrary();

        RecyclerView grid = library.findViewById(R.id.book_list);
        // All three books are laid out as children, which cell depends on.
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, cell(library, i, R.id.img_lockedbook).getVisibility());
            assertEquals(View.GONE, cell(library, i, R.id.img_deletebook).getVisibility());
        }
        // The intro dialog is recognised by its close icon; the dialog count is noted so the
        // second open can prove it is not shown again.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.img_close_icon));
        int shown = ShadowDialog.getShownDialogs().size();

        // no unlocked book: the edit button is dimmed and ignores taps
        ImageView edit = library.findViewById(R.id.img_edit);
        assertEquals(0.5f, edit.getAlpha(), 0f);
        edit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Even after the tap on edit, delete buttons stay hidden.
        assertEquals(View.GONE, cell(library, 0, R.id.img_deletebook).getVisibility());

        // tapping a locked cover opens the barcode scanner
        cell(library, 0, R.id.img_bookcover).performClick();
        assertEquals(BarcodeCaptureActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());

        // A second library instance must leave the shown-dialog count unchanged, meaning no second
        // intro.
        openLibrary();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void unlockedBookOpensAndIsDeletedWithItsPack() throws Exception {
        // Book 0 is unlocked by scanning, so tapping its cover opens ScanActivity with position 0.
        BookModel book = AppRun.startWithUnlocked(0);
        LibraryScreen library = openLibrary();
        cell(library, 0, R.id.img_bookcover).performClick();
        Intent scan = shadowOf(library).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(0, scan.getIntExtra("position", -1));

        // Marks the second language pack as downloaded and creates its extracted folder, holding
        // one file, and its zip, so the delete has real files to remove.
        book.getIspackdownloaded()[1] = true;
        File pack = new File(AppConstants.APP_TEMP_DIRECTORY, book.getLanguages()[1]);
        File zip = new File(AppConstants.APP_TEMP_DIRECTORY, book.getLanguages()[1] + ".zip");
        // All three steps must succeed; createNewFile returns false for a file that already
        // exists.
        assertTrue(new File(pack, "a.wav").getParentFile().mkdirs() && new File(pack, "a.wav").createNewFile() && zip.createNewFile());

        library = openLibrary();
        library.findViewById(R.id.img_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // In edit mode only the unlocked book shows a delete button.
        assertEquals(View.VISIBLE, cell(library, 0, R.id.img_deletebook).getVisibility());
        assertEquals(View.GONE, cell(library, 1, R.id.img_deletebook).getVisibility());

        // another book was open last
        Prefs.saveString(library, "last_book_open", "French German");
        cell(library, 0, R.id.img_deletebook).performClick();
        // The delete dialog shows Deleting first, then Deleted once the looper runs the queued
        // work.
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.text_delete);
        assertEquals(library.getString(R.string.Deleting), text.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(library.getString(R.string.Deleted), text.getText().toString());

        // Book 0 as getBookData returns it must be locked again, with the pack flags cleared and
        // both the folder and the zip gone.
        BookModel deleted = BookManager.getInstance().getBookData(RuntimeEnvironment.getApplication()).get(0);
        assertTrue(deleted.islocked());
        assertFalse(deleted.getIspackdownloaded()[1] || deleted.getIsdownloading()[1]);
        assertFalse(pack.exists() || zip.exists());
        // The remembered book name points elsewhere, so deleting book 0 leaves it unchanged.
        assertEquals("French German", Prefs.getString(library, "last_book_open", ""));
        // With no unlocked book left, the edit button is dimmed again.
        assertEquals(0.5f, library.findViewById(R.id.img_edit).getAlpha(), 0f);
    }

    @Test
    public void downloadOfAnotherBookBlocksOpeningAndDeleting() throws Exception {
        AppRun.startWithUnlocked(0);
        // Any current download index other than -1 makes the library answer taps on book 0 with a
        // dialog instead of acting.
        Prefs.saveInt(RuntimeEnvironment.getApplication(), "current_download_index", 2);
        LibraryScreen library = openLibrary();
        int shown = ShadowDialog.getShownDialogs().size();

        cell(library, 0, R.id.img_bookcover).performClick();
        // Each blocked action adds exactly one dialog: the cover tap starts nothing, and the
        // delete tap leaves book 0 unlocked.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(null, shadowOf(library).getNextStartedActivity());

        library.findViewById(R.id.img_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        cell(library, 0, R.id.img_deletebook).performClick();
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
        assertFalse(BookManager.getInstance().getBookList().get(0).islocked());
    }

    @Test
    public void menuItemsReachTheirActions() {
        AppRun.start();
        LibraryScreen library = openLibrary();
        library.findViewById(R.id.menu).performClick();
        // The menu is a popup whose content is a ListView of four entries, with the barcode entry
        // first.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(4, items.getCount());
        assertEquals(library.getString(R.string.barcode), items.getItemAtPosition(0));

        clickMenuItem(library, 0);
        assertEquals(BarcodeCaptureActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
        clickMenuItem(library, 1);
        assertTrue(shows(library, HowtoUseFragment.class));
        clickMenuItem(library, 3);
        assertTrue(shows(library, AboutDKFragment.class));
    }

    /**
     * True when an attached fragment of that type is visible; Fragment.isVisible needs it added,
     * not hidden, and its view attached to a window and shown.
     */
    static boolean shows(androidx.fragment.app.FragmentActivity activity, Class<?> type) {
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the popup menu, clicks the entry at position with the position as its id, then drains
     * the main looper so the work the action posts runs before the caller asserts.
     */
    static void clickMenuItem(android.app.Activity activity, int position) {
        activity.findViewById(R.id.menu).performClick();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
