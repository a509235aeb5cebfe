/*
 * Robolectric tests check the spread dialog that ScanActivity shows: its header, its carousel of
 * words, the sort buttons, paging, the verb letter wheel and the page number button. They also
 * cover the static page index and sorting helpers. shown finds the fragment on the pager's current
 * item, and words binds one holder per carousel position to read each German word in order. header
 * reads the page label and is also used by ScanActivityTest. Each test calls idle after an action
 * so that posted fragment work runs before any view is read.
 */
package com.dk.fragments;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dk.AppRun;
import com.dk.activites.ScanActivity;
import com.dk.adapters.DKCrouselAdapter;
import com.dk.adapters.ScanResultAdapter;
import com.dk.models.BookModel;
import com.dk.models.ItemModel;
import com.dk.utils.SortingHelper;
import com.dk.visuellesworterbuch.R;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanDialogFragmentTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The adapter is asked for the fragment at the current item, so the result follows any page
     * change made through the pager.
     */
    private static ScanResultFragment shown(ScanActivity scan) {
        ViewPager pager = scan.getDialog().getView().findViewById(R.id.scan_pager);
        return ((ScanResultAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem());
    }

    /**
     * The German words of the spread on show, in the carousel's order.
     */
    private static List<String> words(ScanActivity scan) {
        // Binding a new holder for each index reads every word, including any the RecyclerView has
        // not laid out.
        RecyclerView carousel = shown(scan).getView().findViewById(R.id.dk_crousel_recycler);
        RecyclerView.Adapter adapter = carousel.getAdapter();
        List<String> words = new ArrayList<>();
        for (int i = 0; i < ((DKCrouselAdapter) adapter).getWordListSize(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(carousel, 0);
            adapter.bindViewHolder(holder, i);
            words.add(((TextView) holder.itemView.findViewById(R.id.orth_text)).getText().toString());
        }
        return words;
    }

    public static String header(ScanActivity scan) {
        return ((TextView) shown(scan).getView().findViewById(R.id.txt_display_page_no)).getText().toString();
    }

    @Test
    public void spreadShowsItsWordsSwipesSortsAndGoesBack() throws Exception {
        ScanActivity scan = AppRun.openScan(0);
        scan.onJumpToPageNumberClicked("56_57");
        idle();
        assertEquals("56-57", header(scan));
        assertEquals(Arrays.asList("Apfel", "Banane", "Birne", "Kirsche", "Obst"), words(scan));

        View dialogView = scan.getDialog().getView();
        // After sort_lang2 the order follows another key: Birne moves from third to last, and the
        // button's label changes to A-Z.
        dialogView.findViewById(R.id.sort_lang2).performClick();
        assertEquals(Arrays.asList("Apfel", "Banane", "Kirsche", "Obst", "Birne"), words(scan));
        assertEquals("A-Z", ((TextView) dialogView.findViewById(R.id.sort_lang2)).getText().toString());

        ViewPager pager = dialogView.findViewById(R.id.scan_pager);
        // Paging on shows the next spread, 58-59, in its own order. sort_lang1 then puts its
        // German words in alphabetical order.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        idle();
        assertEquals("58-59", header(scan));
        assertEquals(Arrays.asList("Karotte", "Gurke", "Tomate", "Gemüse"), words(scan));
        dialogView.findViewById(R.id.sort_lang1).performClick();
        assertEquals(Arrays.asList("Gemüse", "Gurke", "Karotte", "Tomate"), words(scan));

        // on from the last spread the pager goes round to the first
        pager.setCurrentItem(pager.getAdapter().getCount() - 3, false);
        idle();
        assertEquals("342-343", header(scan));
        for (String spread : new String[]{"10-11", "12-13"}) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            idle();
            assertEquals(spread, header(scan));
        }

        // back to scanning: the third return shows the rate dialog
        for (int i = 1; i <= 3; i++) {
            // Each round reopens 56-57 and taps back. The dialog is removed every time, but only
            // on the third return is the latest dialog one that has a rate button.
            scan.onJumpToPageNumberClicked("56_57");
            idle();
            scan.getDialog().getView().findViewById(R.id.img_back_to_scan).performClick();
            idle();
            assertFalse(scan.getDialog().isAdded());
            assertEquals(i == 3, ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.ratebtn) != null);
        }
    }

    @Test
    public void verbSpreadIsBrowsedByLetter() throws Exception {
        ScanActivity scan = AppRun.openScan(0);
        // Spread 322-323 turns on verb mode: the carousel lists the A verbs, and a letter wheel
        // appears with five letters, where item 1 is B.
        scan.onJumpToPageNumberClicked("322_323");
        idle();
        ScanResultFragment verbs = shown(scan);
        assertTrue(verbs.isverbactivated);
        assertEquals(Arrays.asList("abholen", "anrufen", "arbeiten"), words(scan));

        FeatureCoverFlow wheel = scan.getDialog().getView().findViewById(R.id.letter_wheel);
        assertEquals(View.VISIBLE, wheel.getVisibility());
        assertEquals(5, wheel.getAdapter().getCount());
        assertEquals("B", wheel.getAdapter().getItem(1));
        // The wheel's scroll listener is private, so it is called by reflection as if the wheel
        // had stopped on B. The carousel then lists only the verbs that begin with B.
        Field listener = FeatureCoverFlow.class.getDeclaredField("mOnScrollPositionListener");
        listener.setAccessible(true);
        ((FeatureCoverFlow.OnScrollPositionListener) listener.get(wheel)).onScrolledToPosition(1);
        assertEquals(Arrays.asList("backen", "bauen"), words(scan));
    }

    @Test
    public void pageNumberButtonShowsTheBoxAndClosesTheDialog() throws Exception {
        ScanActivity scan = AppRun.openScan(0);
        scan.onJumpToPageNumberClicked("320_321");
        idle();
        assertEquals("320-321", header(scan));
        // The page number button removes the dialog and shows the page number box. After the
        // second press there is no idle, and the box is still hidden with the dialog still added,
        // so the switch only takes effect once the looper runs.
        scan.getDialog().getView().findViewById(R.id.page_number_button).performClick();
        idle();
        assertEquals(View.VISIBLE, scan.findViewById(R.id.page_number_box).getVisibility());
        assertFalse(scan.getDialog().isAdded());

        scan.onJumpToPageNumberClicked("320_321");
        idle();
        scan.getDialog().getView().findViewById(R.id.page_number_button).performClick();
        assertEquals(View.GONE, scan.findViewById(R.id.page_number_box).getVisibility());
        assertTrue(scan.getDialog().isAdded());
    }

    @Test
    public void spreadIndexesMapToPages() {
        // getPageIndex depends on the barcode. For this one, page 10 is index 0 and each spread
        // adds one, so page 56 gives (56-10)/2 = 23 and page 340 gives 165. With the other
        // barcode, 340 is 158 and 342 is 159, which is 7 lower.
        BookModel book = new BookModel(null, "English", new String[]{"German", "English"}, "9783831029679");
        assertEquals(23, ScanDialogFragment.getPageIndex(56, book));
        assertEquals(0, ScanDialogFragment.getPageIndex(10, book));
        assertEquals(165, ScanDialogFragment.getPageIndex(340, book));
        book.setBarcode("9783831029662");
        assertEquals(158, ScanDialogFragment.getPageIndex(340, book));
        assertEquals(159, ScanDialogFragment.getPageIndex(342, book));
    }

    @Test
    public void sortIgnoresArticlesAndUmlautsAndRanksUnknownLettersLast() {
        // sortD orders the German side without der and die and with Ä counted as A, giving Äpfel,
        // der Ast, Bär, die Zange. Bär lands at index 2.
        SortingHelper.getInstance().init();
        BookModel book = new BookModel(null, "French", new String[]{"German", "French"}, "1");
        ArrayList<ItemModel> list = new ArrayList<>();
        String[][] pairs = {{"die Zange", "la pince"}, {"Äpfel", "les pommes"}, {"der Ast", "1 branche"}, {"Bär", "un ours"}};
        for (String[] pair : pairs) {
            ItemModel item = new ItemModel();
            item.setOrth(pair[0]);
            item.setTrans(pair[1]);
            list.add(item);
        }
        SortingHelper.getInstance().sortD(list, book);
        assertEquals("Äpfel", list.get(0).getOrth());
        assertEquals("der Ast", list.get(1).getOrth());
        assertEquals("die Zange", list.get(3).getOrth());
        // sortF skips un, la and les, so the French side becomes ours, pince, pommes, and 1
        // branche goes last because it starts with a digit.
        SortingHelper.getInstance().sortF(list, book);
        assertEquals("un ours", list.get(0).getTrans());
        assertEquals("la pince", list.get(1).getTrans());
        assertEquals("1 branche", list.get(3).getTrans());

        // With Brazilian as the second language, o caju comes before a uva, so both a and o are
        // skipped when sorting.
        book.setLanguages(new String[]{"German", "Brazilian"});
        list.get(0).setTrans("a uva");
        list.get(1).setTrans("o caju");
        SortingHelper.getInstance().sortF(list, book);
        assertEquals("o caju", list.get(0).getTrans());
    }
}
