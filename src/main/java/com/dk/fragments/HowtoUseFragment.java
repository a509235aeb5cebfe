/*
 * A ViewPager shows the four how-to pages. Each page change calls showPage, which sets the title
 * from TITLES and colours one of the four dots red. TITLES sets the page count, so it, the dots
 * and the getItem cases must stay the same length.
 */
package com.dk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dk.visuellesworterbuch.R;

/**
 * The four how-to pages in a dialog, with a title and a red dot for the page on show.
 */
public class HowtoUseFragment extends ListenedDialogFragment {

    /**
     * The index is the page position, and the length is the pager's page count.
     */
    private static final String[] TITLES = {"Anleitung\nBibliothek", "Anleitung\nBarcode-Scanner",
            "Anleitung\nSeitenscanner", "Anleitung\nWortrad"};

    private TextView mTitle;
    private ImageView[] mDots;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.how_to_use_app, container, false);
        mTitle = view.findViewById(R.id.text_dialog_title);
        // Four dots, one per entry in TITLES.
        mDots = new ImageView[]{view.findViewById(R.id.image1), view.findViewById(R.id.image2),
                view.findViewById(R.id.image3), view.findViewById(R.id.image4)};
        view.findViewById(R.id.popup_close_ic).setOnClickListener(v -> dismiss());

        ViewPager pager = view.findViewById(R.id.view_pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Position 0 and any other position not listed get the base library page.
                switch (position) {
                    case 1:
                        return new BarcodeSlidePageFragment();
                    case 2:
                        return new PageScannerSlidePageFragment();
                    case 3:
                        return new WordWheelSlidePageFragment();
                    default:
                        return new ScreenSlidePageFragment();
                }
            }

            @Override
            public int getCount() {
                // Adding a title adds a page, which then also needs a dot.
                return TITLES.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // The pager does not report its first page as selected, so page 0's title and dot are set
        // here.
        showPage(0);
        return view;
    }

    private void showPage(int position) {
        // position must be below 4, the length of both TITLES and mDots.
        mTitle.setText(TITLES[position]);
        for (int i = 0; i < mDots.length; i++) {
            // For position 2, the third dot turns red and the other three grey.
            mDots[i].setImageResource(i == position ? R.drawable.circle_red : R.drawable.circle_gray);
        }
    }
}
