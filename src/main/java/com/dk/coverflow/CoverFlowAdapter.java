/*
 * getView is final and always delegates to getCoverFlowItem, so every item view comes from the
 * subclass.
 */
package com.dk.coverflow;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of a CoverFlow: subclasses give each item's view in getCoverFlowItem.
 */
public abstract class CoverFlowAdapter extends BaseAdapter {

    /**
     * Narrows BaseAdapter's item type to Drawable.
     */
    @Override
    public abstract Drawable getItem(int position);

    public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return getCoverFlowItem(position, convertView, parent);
    }
}
