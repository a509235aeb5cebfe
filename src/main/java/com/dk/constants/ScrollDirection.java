/*
 * The two directions a scroll can take.
 */
package com.dk.constants;

public enum ScrollDirection {
    UP, DOWN
}
