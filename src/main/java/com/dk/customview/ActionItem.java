package com.dk.customview;

import android.graphics.drawable.Drawable;

/**
 * One item of a QuickAction menu; the menu shows titles only, so the icon is not kept.
 */
public class ActionItem {

    private final int actionId;
    private final String title;

    public ActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }
}
