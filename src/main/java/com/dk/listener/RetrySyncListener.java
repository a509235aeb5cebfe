/*
 * A single callback asking for the sync to be retried.
 */
package com.dk.listener;

public interface RetrySyncListener {
    void onretrysync();
}
