package com.dk.fragments;

import com.dk.visuellesworterbuch.R;

/**
 * How-to page: the barcode scanner.
 */
public class BarcodeSlidePageFragment extends ScreenSlidePageFragment {

    @Override
    protected int picture() {
        return R.drawable.howto_barcode;
    }
}
