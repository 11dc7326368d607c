// Stand-in for the support library's AppCompatActivity, which no registry here serves:
// the screens get r7's FragmentActivity, with its support fragment manager.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Empty, unlike the library class: no action bar or AppCompat delegate methods.
 */
public class AppCompatActivity extends FragmentActivity {
}
