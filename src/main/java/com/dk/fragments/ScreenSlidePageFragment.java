/*
 * Each how-to page is a single ImageView showing the drawable returned by picture(). Subclasses
 * override only that method.
 */
package com.dk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dk.visuellesworterbuch.R;

/**
 * How-to page: the library.
 */
public class ScreenSlidePageFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page view is built in code, with no layout file.
        ImageView page = new ImageView(getContext());
        page.setImageResource(picture());
        return page;
    }

    /**
     * The default picture, the library page, is used for position 0 of HowtoUseFragment.
     */
    protected int picture() {
        return R.drawable.howto_library;
    }
}
