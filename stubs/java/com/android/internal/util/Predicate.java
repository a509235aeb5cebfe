/*
 * Replacement for the framework's old internal Predicate, which Android 15 no longer holds and
 * ACRA 4.9.2's IOUtils still uses.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
