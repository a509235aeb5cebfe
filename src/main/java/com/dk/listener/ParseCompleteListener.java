/*
 * Paired callbacks marking the start and the end of a parse.
 */
package com.dk.listener;

public interface ParseCompleteListener {
    public void onParseStart();

    public void onParseEnd();
}
