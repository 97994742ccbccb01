package com.bralerel.videoadlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bralerel.videoadlib.ads.VideoDownloader;
import com.bralerel.videoadlib.ads.AdStorage;
import com.bralerel.videoadlib.ads.AdHelper;
import com.bralerel.videoadlib.util.AdUtils;

/**
 * Receiver for network connection changes
 */
public class NetworkConnectivityReceiver extends BroadcastReceiver {
    /**
     * A tag for logging.
     */
    private static final String TAG = NetworkConnectivityReceiver.class.getName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // check network is available
        if (AdUtils.isNetworkAvailable(context)) {
            // retrieve ids
            for (String id: AdStorage.getAppIds(context)) {
                // Integer.parseInt throws NumberFormatException for a non-numeric stored id; it
                // sits outside the try, so one bad id ends the whole loop.
                int i = Integer.parseInt(id);
                int vasAppId = AdHelper.getVasAppId(context, i);
                // A stored app id of 0 means this id was never set up; any other value is passed on
                // as the id to prepare.
                if(vasAppId != 0) {
                    // Failures are caught per id, so one failing sync or download does not stop
                    // the remaining ids.
                    try {
                        AdHelper.syncPending(context, i);
                        VideoDownloader.prepareVideo(context, vasAppId,  true);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }
        }
    }
}
