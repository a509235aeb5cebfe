/*
 * Receives a new language position and whether the wheel is scrolling.
 */
package com.dk.listener;

public interface AlphaWheelListener {
    public void onLangchanged(int position);

    public void iswheelscrolling(boolean scrolling);
}
