// Stand-in for the support library's AppCompatActivity under its real name; e is the same class
// under its ProGuard name and adds the delegate.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
