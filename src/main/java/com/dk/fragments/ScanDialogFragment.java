package com.dk.fragments;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dk.activites.ScanActivity;
import com.dk.adapters.ScanResultAdapter;
import com.dk.coverflow.LetterCoverFlowAdapter;
import com.dk.models.BookModel;
import com.dk.utils.SortingHelper;
import com.dk.visuellesworterbuch.R;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import java.util.ArrayList;

/**
 * Full-screen pager of the spreads, opened on the spread of the "page" argument. Books with two
 * languages get a sort button per language; a verb spread gets its letter wheel.
 */
public class ScanDialogFragment extends ListenedDialogFragment {

    private View.OnClickListener clicklistener;
    private ViewPager mPager;
    private ScanResultAdapter mAdapter;
    private FeatureCoverFlow mLetterWheel;

    public void setClicklistener(View.OnClickListener clicklistener) {
        this.clicklistener = clicklistener;
    }

    /**
     * Spread index of a left page: page 56 is index 23; the book 9783831029662 has 340 and 342 at
     * 158 and 159.
     */
    public static int getPageIndex(int page, BookModel book) {
        if (book.getBarcode().equals("9783831029662")) {
            if (page == 340) {
                return 158;
            }
            if (page == 342) {
                return 159;
            }
        }
        return (page - 10) / 2;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scan_dialog, container, false);
        int page = getArguments().getInt("page");
        final BookModel book = (BookModel) getArguments().getSerializable("bookmodel");

        mPager = view.findViewById(R.id.scan_pager);
        mAdapter = new ScanResultAdapter(getChildFragmentManager(), page, book, 0, getArguments().getInt("pages"), null);
        mPager.setAdapter(mAdapter);
        // The adapter keeps two extra pages in front, so index i is at position i + 2.
        mPager.setCurrentItem(getPageIndex(page, book) + 2, false);

        view.findViewById(R.id.img_back_to_scan).setOnClickListener(clicklistener);
        view.findViewById(R.id.page_number_button).setOnClickListener(clicklistener);

        int[] buttons = {R.id.sort_lang1, R.id.sort_lang2};
        for (int i = 0; i < buttons.length; i++) {
            Button button = view.findViewById(buttons[i]);
            if (book.getLanguages().length < 2) {
                button.setVisibility(View.GONE);
                continue;
            }
            String lang = book.getLanguages()[i];
            button.setText(SortingHelper.getInstance().getAtoZString(lang));
            button.setCompoundDrawablesWithIntrinsicBounds(SortingHelper.getInstance().getFlagforLang(lang), 0, 0, 0);
            final int sortIndex = i;
            button.setOnClickListener(v -> switchLanguage(sortIndex));
        }

        mLetterWheel = view.findViewById(R.id.letter_wheel);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showLetterWheel(position);
            }
        });
        mPager.post(() -> showLetterWheel(mPager.getCurrentItem()));
        return view;
    }

    /**
     * Sorts the spreads on show by the language, and the ones made after them too.
     */
    private void switchLanguage(int sortIndex) {
        mAdapter.setSort_lang_index(sortIndex);
        for (int position = mPager.getCurrentItem() - 1; position <= mPager.getCurrentItem() + 1; position++) {
            ScanResultFragment fragment = mAdapter.getFragment(position);
            if (fragment != null) {
                fragment.switchLanguage(sortIndex);
            }
        }
    }

    /**
     * A verb spread shows its letters in the wheel; scrolling to one shows that letter's verbs.
     */
    private void showLetterWheel(int position) {
        final ScanResultFragment fragment = mAdapter.getFragment(position);
        if (fragment == null || !fragment.isverbactivated) {
            mLetterWheel.setVisibility(View.GONE);
            return;
        }
        final ArrayList<String> letters = new ArrayList<>();
        SparseArray<Integer> index = fragment.getIndex_list();
        for (int i = 0; i < index.size(); i++) {
            letters.add(String.valueOf((char) index.keyAt(i)));
        }
        mLetterWheel.setAdapter(new LetterCoverFlowAdapter(getContext(), letters));
        mLetterWheel.setOnScrollPositionListener(new FeatureCoverFlow.OnScrollPositionListener() {
            @Override
            public void onScrolledToPosition(int position) {
                fragment.scrollVerbtoChar(letters.get(position).charAt(0));
            }

            @Override
            public void onScrolling() {
            }
        });
        mLetterWheel.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the dialog with the status and navigation bars hidden.
     */
    public void showImmersive(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), "scan_dialog");
        activity.getSupportFragmentManager().executePendingTransactions();
        if (getDialog() != null) {
            getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Shows ScanActivity's page number box and closes this dialog, or hides the box when it is
     * showing.
     */
    public void showHidePageNumberBox() {
        ScanActivity activity = (ScanActivity) getActivity();
        if (activity.findViewById(R.id.page_number_box).getVisibility() == View.VISIBLE) {
            activity.removeEditText();
        } else {
            activity.showEditText();
            dismiss();
        }
    }
}
