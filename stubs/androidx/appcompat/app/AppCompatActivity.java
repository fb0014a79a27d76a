// Stand-in for androidx.appcompat (not served here): a plain Activity, since every member that
// MainActivity calls is Activity's own.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Adds nothing to Activity; the real class adds getSupportActionBar and more.
 */
public class AppCompatActivity extends Activity {
}
