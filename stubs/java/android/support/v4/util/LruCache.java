/*
 * Replacement for the old support library's LruCache (com.android.support is not served here),
 * which the coverflow library's FeatureCoverFlow extends: the androidx LruCache under the old name.
 */
package android.support.v4.util;

public class LruCache<K, V> extends androidx.collection.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }
}
