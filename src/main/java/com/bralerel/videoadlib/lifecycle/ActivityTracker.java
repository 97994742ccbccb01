/*
 * Lifecycle callbacks that, on each activity resume, start video preparation for the ad id most
 * recently set by AdLauncher.playAd; every other callback does nothing.
 */
package com.bralerel.videoadlib.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.bralerel.videoadlib.ads.AdHelper;
import com.bralerel.videoadlib.ads.VideoDownloader;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Written by AdLauncher; 0 means no id has been set yet.
     */
    public int adId;

    public ActivityTracker() {

    }
    private static final String TAG = ActivityTracker.class.getSimpleName();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "Resuming activity " + activity.getClass().getName());
        Log.d(TAG, "Vasappis = " + adId);
        if (adId == 0)
            return;
        try {
            // Preparation runs only once an app id is stored for adId, and exceptions are logged
            // so the resume callback never throws.
            if (AdHelper.getVasAppId(activity, adId) != 0) {
                VideoDownloader.prepareVideo(activity, AdHelper.getVasAppId(activity, adId), false);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
