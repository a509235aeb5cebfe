/*
 * Lets callers attach cancel and dismiss listeners, which are called after the DialogFragment's
 * own handling.
 */
package com.dk.fragments;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * A DialogFragment that tells its cancel and dismiss listeners when it is cancelled or dismissed.
 */
public class ListenedDialogFragment extends DialogFragment {

    /**
     * Both listeners are optional, and a null one is skipped.
     */
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Super runs first, so the fragment's own cancel handling is done before the listener
        // hears of it.
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Super runs first, so the fragment's own dismiss handling is done before the listener
        // hears of it.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
