/*
 * One callback, asking for an internet connection check.
 */
package com.dk.listener;

public interface CheckConnectionListner {
    public void oncheckinternetconnection();
}
