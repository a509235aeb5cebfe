package com.dk.coverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A horizontal flow of a CoverFlowAdapter's views; setSelection(position, animate) moves to an
 * item. The screen rotates it to run vertically.
 */
public class CoverFlow extends Gallery {

    public CoverFlow(Context context) {
        super(context);
    }

    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
