/*
 * Initializes video ads with the application context once, when the application is created.
 */
package nu.bi.coreapp;

import android.app.Application;

public class MainApplication extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        VideoAdHelper.initVideoAds(getApplicationContext());
    }
}
