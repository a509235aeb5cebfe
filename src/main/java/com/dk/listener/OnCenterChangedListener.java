/*
 * Reports a new center position; ScanResultFragment treats -1 as no highlighted row.
 */
package com.dk.listener;

public interface OnCenterChangedListener {
    public void OnCenterChanged(int position);
}
