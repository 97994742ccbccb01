/*
 * Entry point that opens the ad activity for an id already registered, or else runs first-time
 * setup for it. Setup validates the URL and stores the base URL, network type and proxy host. When
 * the stored version does not match, it clears old settings and files, then registers the id and
 * starts video preparation. The advertising id is refreshed on a background thread. A single
 * static ActivityTracker is shared, and each playAd call sets its adId, so resumed activities
 * prepare videos for the latest id.
 */
package com.bralerel.videoadlib.ads;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.bralerel.videoadlib.AdvActivity;
import com.bralerel.videoadlib.api.BaseUrlStore;
import com.bralerel.videoadlib.lifecycle.ActivityTracker;
import com.bralerel.videoadlib.util.AdType;
import com.bralerel.videoadlib.util.AdUtils;
import com.bralerel.videoadlib.util.AppConfig;

public class AdLauncher {

    static final String TAG = AdLauncher.class.getSimpleName();

    public static final ActivityTracker tracker = new ActivityTracker();

    public static void playAd(final Context context, final int adId, String url, String proxyHost, AdType type) {

        // Set before any early return so the tracker follows this id on either path.
        tracker.adId = adId;

        // A nonzero stored app id means setup already ran: only the network type is saved and
        // AdvActivity starts with the id under "VID", ignoring url and proxyHost.
        if (AdHelper.getVasAppId(context, adId) != 0) {
            AdHelper.saveNetworkType(context, type.toString(), adId);
            Intent iVid = new Intent(context, AdvActivity.class);
            iVid.putExtra("VID", adId);
            context.startActivity(iVid);
            return;
        }

        // An unregistered id with a type other than W, Z or P stops here without logging.
        if (!AdHelper.isSpecialType(type.toString()))
            return;

        String apiType = type.toString();

        // The url must match the web-URL pattern and use http or https; otherwise only an error is
        // logged and nothing is stored.
        if (Patterns.WEB_URL.matcher(url).matches()
                && (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url))) {
            if (BaseUrlStore.getBaseUrl(context) == null ||
                    !BaseUrlStore.getBaseUrl(context).equalsIgnoreCase(url)) {
                BaseUrlStore.setBaseUrl(context, url);
            }

            if (proxyHost == null || TextUtils.isEmpty(proxyHost))
                proxyHost = "";

            AdHelper.saveNetworkType(context, apiType, adId);
            try {
                // When the stored version is not 43, every setting for this id and the files
                // directory are cleared before the version is recorded, so the network type is
                // saved again just after.
                if (AdStorage.getVacVersion(context) != 43) {
                    AdStorage.clearAllSettings(context, adId);
                    AdUtils.clearFilesDir(context);
                }
                AdStorage.setVacVersion(context);
                AdHelper.saveNetworkType(context, apiType, adId);
                AdStorage.saveProxyHost(context, proxyHost, adId);

                BaseUrlStore.setBaseUrl(context, url);

                // Registering the id here sends the next playAd call down the launch path and
                // supplies the id passed to prepareVideo below.
                if (AdHelper.getVasAppId(context, adId) == 0) {
                    AdStorage.saveVasAppId(context, adId);

                }

                // The advertising id is saved only when none is stored or it differs ignoring
                // case; prepareVideo does not wait for this thread, and its failures are only
                // logged.
                Thread updateId = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AppConfig appConfig = AppConfig.load(context);
                            String advertisingId = appConfig.advertisingId;
                            if (AdHelper.getAdvertisingId(context, adId) == null ||
                                    !AdHelper.getAdvertisingId(context, adId).equalsIgnoreCase(advertisingId)) {
                                AdHelper.saveAdvertisingId(context, advertisingId, adId);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                });
                updateId.start();
                VideoDownloader.prepareVideo(context, AdHelper.getVasAppId(context, adId), false);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        } else {
            Log.e(TAG, "Malformed URL. Please enter correct url");
        }
    }

    /**
     * Only an Application context registers; unregistering first keeps repeated calls from adding
     * the shared tracker twice.
     */
    public static void registerLifecycle(Context context) {
        if (context instanceof Application) {
            Application application = (Application) context.getApplicationContext();
            application.unregisterActivityLifecycleCallbacks(tracker);
            application.registerActivityLifecycleCallbacks(tracker);
        }
    }
}
