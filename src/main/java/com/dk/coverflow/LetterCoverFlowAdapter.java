/*
 * Builds a centred TextView per letter and reuses a recycled view when it is a TextView.
 */
package com.dk.coverflow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter of the letter FeatureCoverFlow: one letter per item.
 */
public class LetterCoverFlowAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<String> mLetters;

    public LetterCoverFlowAdapter(Context context, ArrayList<String> letters) {
        mContext = context;
        mLetters = letters;
    }

    @Override
    public int getCount() {
        return mLetters.size();
    }

    @Override
    public String getItem(int position) {
        return mLetters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view that is not a TextView is replaced with a new one.
        TextView letter = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        // Gravity, size and text are set on every call, because a reused view may still show
        // another letter. The size of 24 is in sp.
        letter.setGravity(Gravity.CENTER);
        letter.setTextSize(24);
        letter.setText(mLetters.get(position));
        return letter;
    }
}
