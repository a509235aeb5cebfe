/*
 * Inflates the about layout, and its close icon dismisses the dialog.
 */
package com.dk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dk.visuellesworterbuch.R;

/**
 * The about text in a dialog with a close icon.
 */
public class AboutDKFragment extends ListenedDialogFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_dk, container, false);
        // dismiss also reaches any dismiss listener set through ListenedDialogFragment.
        view.findViewById(R.id.img_close_icon).setOnClickListener(v -> dismiss());
        return view;
    }
}
