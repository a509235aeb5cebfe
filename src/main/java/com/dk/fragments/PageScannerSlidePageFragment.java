/*
 * A how-to page that shows the page scanner picture.
 */
package com.dk.fragments;

import com.dk.visuellesworterbuch.R;

/**
 * How-to page: the page scanner.
 */
public class PageScannerSlidePageFragment extends ScreenSlidePageFragment {

    @Override
    protected int picture() {
        return R.drawable.howto_pagescanner;
    }
}
