package com.dk.fragments;

import com.dk.visuellesworterbuch.R;

/**
 * How-to page: the word wheel.
 */
public class WordWheelSlidePageFragment extends ScreenSlidePageFragment {

    @Override
    protected int picture() {
        return R.drawable.howto_wordwheel;
    }
}
