/*
 * Covers the library's help and exit paths. From the menu it checks the how-to dialog's pages and
 * red page dot, the about fragment, and the feedback mail intent with and without a mail app. It
 * also checks the standalone HowToUseApp pager and its back handling, and the double-back exit,
 * which a running pack download turns into a dialog.
 */
package com.dk.activites;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dk.AppRun;
import com.dk.fragments.AboutDKFragment;
import com.dk.fragments.HowtoUseFragment;
import com.dk.utils.Prefs;
import com.dk.visuellesworterbuch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Returns the index of the page dot drawn from circle_red, or -1 if none; Robolectric records
     * each drawable's source resource, so no pixels are compared.
     */
    private static int redDot(android.view.View howTo) {
        int[] dots = {R.id.image1, R.id.image2, R.id.image3, R.id.image4};
        for (int i = 0; i < dots.length; i++) {
            ImageView dot = howTo.findViewById(dots[i]);
            if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.circle_red) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Starts the app first so the book list and preferences exist before the library opens.
     */
    private static LibraryScreen library() {
        AppRun.start();
        return AppRun.open(LibraryScreen.class, new Intent(RuntimeEnvironment.getApplication(), LibraryScreen.class));
    }

    @Test
    public void howToAboutAndFeedbackFromTheMenu() {
        LibraryScreen library = library();
        LibraryScreenTest.clickMenuItem(library, 1);
        // Menu item 1 opens the how-to dialog; its title and red dot follow the pager's current
        // page.
        HowtoUseFragment howTo = library.getHowToUseAppdialog();
        TextView title = howTo.getView().findViewById(R.id.text_dialog_title);
        assertEquals("Anleitung\nBibliothek", title.getText().toString());
        assertEquals(0, redDot(howTo.getView()));
        ((ViewPager) howTo.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        assertEquals("Anleitung\nBarcode-Scanner", title.getText().toString());
        assertEquals(1, redDot(howTo.getView()));
        howTo.getView().findViewById(R.id.popup_close_ic).performClick();
        // The dismissal runs through the main looper, so it is drained before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(howTo.isAdded());

        LibraryScreenTest.clickMenuItem(library, 3);
        assertTrue(LibraryScreenTest.shows(library, AboutDKFragment.class));

        // With no app handling mailto, feedback only shows a toast. After an activity with a
        // SENDTO mailto filter in the DEFAULT category is registered, the same item starts it with
        // the mailto address.
        LibraryScreenTest.clickMenuItem(library, 2);
        assertEquals("Es ist kein E-Mail-Client verfügbar, um Feedback an support@mail.example zu senden.", ShadowToast.getTextOfLatestToast());
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(library.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(library.getPackageManager()).addIntentFilterForActivity(mail, mailto);
        LibraryScreenTest.clickMenuItem(library, 2);
        assertEquals("mailto:support@mail.example", shadowOf(library).getNextStartedActivity().getDataString());
    }

    @Test
    public void howToUseAppGoesBackAPage() {
        HowToUseApp howTo = AppRun.open(HowToUseApp.class, new Intent(RuntimeEnvironment.getApplication(), HowToUseApp.class));
        ViewPager pager = howTo.findViewById(R.id.view_pager);
        TextView title = howTo.findViewById(R.id.text_dialog_title);
        assertEquals(0, pager.getCurrentItem());
        // the header shows the page on show, of the four pages
        assertEquals("How to Use\nlibrary ", title.getText().toString());
        assertEquals(0, redDot(howTo.getWindow().getDecorView()));
        assertEquals(4, pager.getAdapter().getCount());
        // Pages are set one at a time, so back can then step through them.
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        assertEquals("How to Use\nPage Scanner ", title.getText().toString());
        // Back on page 2 returns to page 1, shown by the dot; a second back reaches page 0, and
        // the screen still stays open.
        howTo.onBackPressed();
        assertEquals(1, redDot(howTo.getWindow().getDecorView()));
        howTo.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(howTo.isFinishing());
    }

    @Test
    public void backTwiceLeavesUnlessAPackDownloads() {
        LibraryScreen library = library();
        // A download index other than -1 counts as a pack download in progress, and each back
        // press shows a dialog instead of counting toward exit.
        Prefs.saveInt(library, "current_download_index", 1);
        int shown = ShadowDialog.getShownDialogs().size();
        library.onBackPressed();
        library.onBackPressed();
        assertFalse(library.isFinishing());
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());

        // -1 means no download, so the usual double back applies: the first press shows a toast,
        // the second finishes.
        Prefs.saveInt(library, "current_download_index", -1);
        library.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        library.onBackPressed();
        assertTrue(library.isFinishing());
    }
}
