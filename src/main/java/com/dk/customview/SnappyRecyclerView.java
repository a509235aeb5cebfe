/*
 * Vertical RecyclerView for a looping carousel that maps a record index to an adapter position far
 * from zero and tells an OnCenterChangedListener which position it treats as centered. Each scroll
 * method reads the record count from a DKCrouselAdapter, offsets the index by LOOP_RANDOM_POS
 * rounds of records, jumps there with the base scrollToPosition and then calls doCenterUpdate,
 * which applies a direction-dependent shift before notifying. The nested
 * SnappyLinearLayoutManager, installed by every constructor, supplies the snap position read by
 * smoothscroll and a smooth scroller that aligns the target to the start edge. scrollToPosition
 * needs a DKCrouselAdapter to be set; the other scroll methods fall back to the plain index when
 * none is set.
 */
package com.dk.customview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.dk.adapters.DKCrouselAdapter;
import com.dk.constants.ScrollDirection;
import com.dk.listener.ISnappyLayoutManager;
import com.dk.listener.OnCenterChangedListener;

public class SnappyRecyclerView extends RecyclerView {


    /**
     * Number of full rounds of records added before the requested index; with 5 records the offset
     * is 5000, so index 3 maps to adapter position 5003.
     */
    private static final int LOOP_RANDOM_POS = 1000;
    /**
     * Last index passed to any scroll method; scrollToPosition compares the next index against it
     * to pick the direction.
     */
    private int currentscrollpos = 0;

    /**
     * Null until setCenterchangelisterner is called; doCenterUpdate skips notification while it is
     * null.
     */
    private OnCenterChangedListener centerchangelisterner = null;


    public SnappyRecyclerView(Context context) {
        super(context);
        init(context);

    }

    public SnappyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setCenterchangelisterner(OnCenterChangedListener centerchangelisterner) {
        this.centerchangelisterner = centerchangelisterner;
    }

    public SnappyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private void init(Context context) {
        // Vertical and not reversed, so getFixScrollPos and the snap logic work on item tops.
        SnappyLinearLayoutManager layoutManager = new SnappyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        this.setLayoutManager(layoutManager);
    }

    /**
     * Friction used for the deceleration in the custom SnappyLinearLayoutManager below.
     */
    private static final double FRICTION = 0.84;

    /**
     * Override fling to halve the vertical fling velocity
     *
     * @return true if fling was allowed
     */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        // The int cast truncates, so a velocity of 3001 becomes 1500.
        final boolean isFling = super.fling(velocityX, (int) (velocityY * 0.5));

        return isFling;
    }

    /**
     * Starts an animated scroll to the snap position from getFixScrollPos and returns whether the
     * first attached child sits flush with the top. The check runs right after the scroll is
     * started, so it reflects the layout before the animation moves it. Assumes the layout manager
     * is a SnappyLinearLayoutManager and at least one child is attached.
     */
    public boolean smoothscroll() {


        RecyclerView.LayoutManager manager = getLayoutManager();

        int fixScrollPos = ((ISnappyLayoutManager) manager).getFixScrollPos();

        // find the first visible item
        int firstVisibleItem = ((SnappyLinearLayoutManager) manager).findFirstVisibleItemPosition();

        // smooth scroll to the snapped item
        smoothScrollToPosition(fixScrollPos);

        View firstVisibleView = getChildAt(0);

        return firstVisibleView.getTop() == 0;
    }

    @Override
    public void scrollToPosition(final int position) {
        ScrollDirection direc;

        // A higher index counts as DOWN, an equal or lower one as UP; the direction only changes
        // the shift doCenterUpdate applies.
        if (position > currentscrollpos)
            direc = ScrollDirection.DOWN;
        else
            direc = ScrollDirection.UP;

        currentscrollpos = position;

        DKCrouselAdapter adapter = (DKCrouselAdapter) getAdapter();
        int totalrecords = adapter.getWordListSize();
        // With 5 records and index 3, fpos is 5003 and the view scrolls to 5001; going DOWN the
        // listener receives 4999, going UP it receives 5003.
        int fpos = (LOOP_RANDOM_POS * totalrecords + position);
        if (totalrecords > 1) {
            super.scrollToPosition(fpos - 2);
            doCenterUpdate(fpos, direc);
        } else {
            super.scrollToPosition(position);
            doCenterUpdate(position - 2, direc);
        }
    }

    /**
     * Notifies the listener with the position as given for UP and with 4 subtracted for DOWN; any
     * other direction does nothing.
     */
    private void doCenterUpdate(final int position, ScrollDirection direc) {

        switch (direc) {

            case UP:
                if (null != centerchangelisterner) {
                    centerchangelisterner.OnCenterChanged(position);
                }
                break;
            case DOWN:
                if (null != centerchangelisterner) {
                    centerchangelisterner.OnCenterChanged(position - 4);
                }
                break;
            default:
                break;


        }
    }


    /**
     * Like scrollToPosition but always UP, with the scroll target and reported center set back by
     * an odd column count. An even count is lowered by one, so 4 becomes 3; with 5 records and
     * index 2, fpos is 5002, the view scrolls to 4999 and the listener gets 4998.
     */
    public void scrollDefault(final int position, int number_in_col) {
        if (number_in_col % 2 == 0) {
            number_in_col -= 1;
        }

        ScrollDirection direc = ScrollDirection.UP;

        currentscrollpos = position;
        DKCrouselAdapter adapter = (DKCrouselAdapter) getAdapter();
        LinearLayoutManager lay = (LinearLayoutManager) getLayoutManager();
        int firstvisibleItem = lay.findLastVisibleItemPosition();
        // A missing adapter counts as zero records and takes the unshifted branch.
        int totalrecords = adapter != null ? adapter.getWordListSize() : 0;

        int fpos = (LOOP_RANDOM_POS * totalrecords + position);
        if (totalrecords > 1) {
            super.scrollToPosition(fpos - number_in_col);
            doCenterUpdate(fpos - 1 - number_in_col, direc);
        } else {
            super.scrollToPosition(position);
            doCenterUpdate(position - 2, direc);
        }
    }

    /**
     * Same mapping as scrollToPosition going UP: it scrolls to fpos minus 2 and reports fpos
     * itself, whatever the previous index was.
     */
    public void scrollDefault(final int position) {

        ScrollDirection direc = ScrollDirection.UP;

        currentscrollpos = position;
        DKCrouselAdapter adapter = (DKCrouselAdapter) getAdapter();
        LinearLayoutManager lay = (LinearLayoutManager) getLayoutManager();
        int firstvisibleItem = lay.findLastVisibleItemPosition();
        int totalrecords = adapter != null ? adapter.getWordListSize() : 0;

        int fpos = (LOOP_RANDOM_POS * totalrecords + position);
        if (totalrecords > 1) {
            super.scrollToPosition(fpos - 2);
            doCenterUpdate(fpos, direc);
        } else {
            super.scrollToPosition(position);
            doCenterUpdate(position - 2, direc);
        }
    }

    /**
     * The last completely visible item picks which side of the target to scroll to. If it is
     * beyond fpos - 2, the view scrolls to fpos - 2; otherwise it scrolls to fpos + 2. With fpos
     * 5003 and last complete item 5010 the target is 5001, and with 4990 it is 5005. The listener
     * gets fpos either way.
     */
    public void scrollDefaultonSwipe(final int position) {

        ScrollDirection direc = ScrollDirection.UP;

        currentscrollpos = position;
        DKCrouselAdapter adapter = (DKCrouselAdapter) getAdapter();
        LinearLayoutManager lay = (LinearLayoutManager) getLayoutManager();
        int lastVisibleItem = lay.findLastCompletelyVisibleItemPosition();
        int totalrecords = adapter != null ? adapter.getWordListSize() : 0;

        int fpos = (LOOP_RANDOM_POS * totalrecords + position);
        if (totalrecords > 1) {
            if (lastVisibleItem > fpos - 2) {
                super.scrollToPosition(fpos - 2);
            } else {
                super.scrollToPosition(fpos + 2);
            }
            doCenterUpdate(fpos, direc);
        } else {
            super.scrollToPosition(position);
            doCenterUpdate(position - 2, direc);
        }
    }

    /**
     * Same as scrollDefaultonSwipe except the threshold is fpos + 2, so the last complete item
     * must be past fpos + 2 before the lower target fpos - 2 is used.
     */
    public void scrollDefaultonButton(final int position) {

        ScrollDirection direc = ScrollDirection.UP;

        currentscrollpos = position;
        DKCrouselAdapter adapter = (DKCrouselAdapter) getAdapter();
        LinearLayoutManager lay = (LinearLayoutManager) getLayoutManager();
        int lastcompletevisibleItem = lay.findLastCompletelyVisibleItemPosition();
        int totalrecords = adapter != null ? adapter.getWordListSize() : 0;

        int fpos = (LOOP_RANDOM_POS * totalrecords + position);
        if (totalrecords > 1) {
            if (lastcompletevisibleItem > fpos + 2) {
                super.scrollToPosition(fpos - 2);
            } else {
                super.scrollToPosition(fpos + 2);
            }
            doCenterUpdate(fpos, direc);
        } else {
            super.scrollToPosition(position);
            doCenterUpdate(position - 2, direc);
        }
    }

    public void onClicktoScroll(final int position) {

    }



    /**
     * Linear layout manager that exposes the snap position and a start-aligned smooth scroller.
     */
    public static class SnappyLinearLayoutManager extends LinearLayoutManager implements ISnappyLayoutManager {


        public SnappyLinearLayoutManager(Context context) {
            super(context);
            calculateDeceleration(context);
        }

        SnappyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            calculateDeceleration(context);
        }

        private double deceleration;

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // A fresh scroller is built on each call; the overrides below set its direction, speed
            // and alignment.
            LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(
                    recyclerView.getContext()) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return SnappyLinearLayoutManager.this
                            .computeScrollVectorForPosition(targetPosition);
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the scroll costs 1 ms per dp: at
                    // density 2, 100 dp is 200 px and each pixel takes 0.5 ms.
                    return 100f / TypedValue.applyDimension(1, 100, displayMetrics);
                }

                @Override
                protected int getVerticalSnapPreference() {
                    // SNAP_TO_START puts the target's leading edge at the list's start, which
                    // matches the first-child rule in getFixScrollPos.
                    return SNAP_TO_START;
                }

                @Override
                protected int getHorizontalSnapPreference() {
                    return SNAP_TO_START;
                }
            };

            linearSmoothScroller.setTargetPosition(position);
            startSmoothScroll(linearSmoothScroller);

        }


        /**
         * At density 2 this gives about 2 × 386.09 × 160 × 0.84 ≈ 103,781.
         */
        private void calculateDeceleration(Context context) {
            // Standard Earth gravity in inches/s^2 * 160dpi (standard) * screen density * friction
            deceleration = context.getResources().getDisplayMetrics().density * 386.0885886511961 * 160.0 * FRICTION;
        }



        private static final float MANUAL_SCROLL_SLOW_RATIO = 0.5f;

        @Override
        public int getPositionForVelocity(int velocityX, int velocityY) {
            // Ignores both velocities and always returns position 0.
            return 0;
        }

        /**
         * Rounds the first attached child to the nearest item: if more than half of it lies beyond
         * the leading edge, the next position is the snap target. With height 200, a top of -120
         * gives 120 > 100 and so position + 1, while a top of -80 keeps the position. Returns 0
         * when no children are attached.
         */
        @Override
        public int getFixScrollPos() {
            if (getChildCount() == 0) {
                return 0;
            }

            View firstView = getChildAt(0);
            int position = getPosition(firstView);

            if (getOrientation() == HORIZONTAL && (Math.abs(firstView.getLeft()) > (firstView.getMeasuredWidth() / 2))) {
                return position + 1;
            } else if (getOrientation() == VERTICAL && Math.abs(firstView.getTop()) > (firstView.getMeasuredHeight() / 2)) {
                return position + 1;
            } else {
                return position;
            }
        }
    }

}
