/*
 * Shows a four-page help walkthrough in a swipeable pager, with a title and four indicator dots
 * above it. The adapter builds one fragment per position. A page-change listener rewrites the
 * title and the dots whenever the selected page changes. The back key steps the pager back one
 * page, and closes the screen only from the first page. NUM_PAGES, the adapter's cases and the
 * listener's cases all assume the same count of four pages, so a page added in one place has to be
 * added in all three.
 */
package com.dk.activites;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dk.fragments.BarcodeSlidePageFragment;
import com.dk.fragments.PageScannerSlidePageFragment;
import com.dk.fragments.ScreenSlidePageFragment;
import com.dk.fragments.WordWheelSlidePageFragment;
import com.dk.visuellesworterbuch.R;

public class HowToUseApp extends BaseActivity {
    private ViewPager mViewPager;
    private PagerAdapter pageAdapter;
    /**
     * Header views that the page listener writes to.
     */
    ImageView imageView1,imageView2,imageView3,imageView4,popupclose;
    TextView text_dialog_title;

    /**
     * This count decides how many pages the pager offers. A value above four would show extra
     * copies of the first page, because getItem falls back to it. On those pages the header would
     * keep the previous title and dot, since the listener has no case for them.
     */
    private static final int NUM_PAGES = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.how_to_use_app);
        mViewPager = findViewById(R.id.view_pager);
        pageAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        text_dialog_title = findViewById(R.id.text_dialog_title);
        imageView1 = findViewById(R.id.image1);
        imageView2 = findViewById(R.id.image2);
        imageView3 = findViewById(R.id.image3);
        imageView4 = findViewById(R.id.image4);
        popupclose = findViewById(R.id.popup_close_ic);

        mViewPager.setAdapter(pageAdapter);
        ViewPager.SimpleOnPageChangeListener header = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The title and the four indicator dots follow the page on show, not the pages
                // that the pager creates beside it; the dot for the page is red and the rest are
                // gray.
                switch (position) {
                    case 0:
                        text_dialog_title.setText("How to Use\nlibrary ");
                        imageView1.setImageResource(R.drawable.circle_red);
                        imageView2.setImageResource(R.drawable.circle_gray);
                        imageView3.setImageResource(R.drawable.circle_gray);
                        imageView4.setImageResource(R.drawable.circle_gray);
                        break;
                    case 1:
                        text_dialog_title.setText("How to Use\nBarcode Scanner ");
                        imageView1.setImageResource(R.drawable.circle_gray);
                        imageView2.setImageResource(R.drawable.circle_red);
                        imageView3.setImageResource(R.drawable.circle_gray);
                        imageView4.setImageResource(R.drawable.circle_gray);
                        break;
                    case 2:
                        text_dialog_title.setText("How to Use\nPage Scanner ");
                        imageView1.setImageResource(R.drawable.circle_gray);
                        imageView2.setImageResource(R.drawable.circle_gray);
                        imageView3.setImageResource(R.drawable.circle_red);
                        imageView4.setImageResource(R.drawable.circle_gray);
                        break;
                    case 3:
                        text_dialog_title.setText("How to Use\nWord Wheel ");
                        imageView1.setImageResource(R.drawable.circle_gray);
                        imageView2.setImageResource(R.drawable.circle_gray);
                        imageView3.setImageResource(R.drawable.circle_gray);
                        imageView4.setImageResource(R.drawable.circle_red);
                        break;
                }
            }
        };
        mViewPager.addOnPageChangeListener(header);
        // The listener fires only when the selected page changes, and the pager opens on page 0
        // without such a change. It is therefore called once by hand so that the header shows the
        // first page's title and red dot from the start.
        header.onPageSelected(0);

    }


    @Override
    public void onBackPressed() {

        // On the first page, back closes the screen as usual. On any later page it moves one page
        // left instead. For example, from the last page (index 3) it takes three presses to reach
        // page 0 and a fourth to leave.
        if (mViewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        }
    }

    /**
     * FragmentStatePagerAdapter may destroy the fragments of pages that are out of view and ask
     * getItem again later. For that reason getItem builds a new fragment on every call instead of
     * keeping instances.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new ScreenSlidePageFragment();
                case 1:
                    return new BarcodeSlidePageFragment();
                case 2:
                    return new PageScannerSlidePageFragment();
                case 3:
                    return new WordWheelSlidePageFragment();
            }
            // Positions outside 0 to 3 get the first page's fragment.
            return new ScreenSlidePageFragment();

        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }


}
