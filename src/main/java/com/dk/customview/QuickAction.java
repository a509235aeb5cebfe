/*
 * mItems and mTitles are always appended together, so a list position is also the index of its
 * ActionItem. The popup wraps a ListView of those titles, and a tap dismisses it before calling
 * the listener.
 */
package com.dk.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * Popup list of the action items' titles, shown under its anchor; a tap reports the item and
 * closes the popup.
 */
public class QuickAction {

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    /**
     * Kept index for index with mTitles by addActionItem.
     */
    private final ArrayList<ActionItem> mItems = new ArrayList<>();
    private final ArrayAdapter<String> mTitles;
    private PopupWindow mWindow;
    private OnActionItemClickListener mListener;

    /**
     * Only the vertical list is drawn, whatever the orientation.
     */
    public QuickAction(Context context, int orientation) {
        mTitles = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ListView list = new ListView(context);
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(mTitles);
        // position indexes mItems directly because both lists grow together.
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The popup closes before the listener runs, even when no listener is set.
            mWindow.dismiss();
            if (mListener != null) {
                mListener.onItemClick(this, position, mItems.get(position).getActionId());
            }
        });
        // A focusable window sized to its list. The background drawable lets it close on a touch
        // outside.
        mWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void addActionItem(ActionItem item) {
        mItems.add(item);
        mTitles.add(item.getTitle());
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mListener = listener;
    }

    public void show(View anchor) {
        mWindow.showAsDropDown(anchor);
    }
}
