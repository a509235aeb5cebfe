package com.dk.listener;

/**
 * Implementations decide which position a fling ends at and which position is always snapped to
 * first.
 */
public interface ISnappyLayoutManager {

    /**
     * calculate the scroll-to position if fling velocity is {velocityX velocityY}
     *
     * @param velocityX fling velocity in x axis <code>velocityX</code>
     * @param velocityY fling velocity in y axis <code>velocityY</code>
     * @return the position to scroll to
     */
    int getPositionForVelocity(int velocityX, int velocityY);

    /**
     * Get the fixed position which is always scroll-to first
     *
     * @return the fixed position to snap
     */
    int getFixScrollPos();
}
