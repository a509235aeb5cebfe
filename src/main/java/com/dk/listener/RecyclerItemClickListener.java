/*
 * Declares the callback for a tap on a list row with its position.
 */
package com.dk.listener;

import android.view.View;

public class RecyclerItemClickListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
