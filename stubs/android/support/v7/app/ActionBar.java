// Stand-in for the support library's ActionBar: the calls the app makes, on the framework action bar.
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** setDisplayHomeAsUpEnabled(true) */
    public void a() {
        bar.setDisplayHomeAsUpEnabled(true);
    }

    /** setDisplayShowTitleEnabled */
    public void a(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    /** hide */
    public void c() {
        bar.hide();
    }
}
