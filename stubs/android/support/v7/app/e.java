// Stand-in for the support library's AppCompatActivity under its ProGuard name e: its delegate f()
// puts a Toolbar up as the action bar.
package android.support.v7.app;

public class e extends AppCompatActivity {
    private AppCompatDelegate delegate;

    /** getDelegate */
    public AppCompatDelegate f() {
        if (delegate == null) {
            delegate = new AppCompatDelegate(this);
        }
        return delegate;
    }
}
