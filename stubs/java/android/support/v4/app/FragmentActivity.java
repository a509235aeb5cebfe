/*
 * Replacement for the old support library's FragmentActivity (com.android.support is not served
 * here), which ACRA 4.9.2's crash dialog extends: the androidx FragmentActivity under the old name.
 */
package android.support.v4.app;

public class FragmentActivity extends androidx.fragment.app.FragmentActivity {
}
