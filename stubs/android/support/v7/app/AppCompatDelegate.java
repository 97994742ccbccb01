// Stand-in for the support library's AppCompatDelegate: the activity's action bar is a Toolbar, set
// and reached through the framework's Activity.setActionBar / getActionBar (the theme has no window
// action bar).
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatDelegate {
    private final Activity activity;

    AppCompatDelegate(Activity activity) {
        this.activity = activity;
    }

    public void setSupportActionBar(Toolbar toolbar) {
        activity.setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = activity.getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
