/*
 * Makes three calls to the ad server, each running ApiClient.request on an AsyncTask and handling
 * the result in onPostExecute on the main thread. loadPlaylist stores the day's playlist at most
 * once per day and starts video downloads, or, on a "No playlist found" reply, wipes stored ad
 * data and files while carrying over device settings. sendStatistics posts statistics and, on
 * failure, turns stored statistics data back into single entries. fetchSettings refreshes stored
 * settings when AdHelper reports them outdated and then runs onComplete.
 */
package com.bralerel.videoadlib.api;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.bralerel.videoadlib.ads.AdHelper;
import com.bralerel.videoadlib.ads.AdStorage;
import com.bralerel.videoadlib.ads.VideoDownloader;
import com.bralerel.videoadlib.model.AdConfig;
import com.bralerel.videoadlib.model.AnalyticsEvent;
import com.bralerel.videoadlib.util.AdUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class PlaylistApi {


    static final String TAG = PlaylistApi.class.getSimpleName();

    /**
     * Loads info for the current device and triggers video pre-downloader.
     */
    public static void loadPlaylist(final Context context, final int binuappId) {
        // The query carries the app id, the Android ID, today's date and a fixed SDK version.
        String path = "/api/video/playlist?binuapp_id=" + binuappId + "&device_id=" +
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) +
                "&date=" + AdUtils.getTodayDate() + "&sdk_version_number=1.0.43";

        new AsyncTask<String, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(String... strings) {
                Log.e(TAG, "doInBackground");
                // strings[0] is the path handed to executeOnExecutor below.
                return ApiClient.request(context, strings[0], ApiClient.HttpMethod.GET, null, binuappId);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                super.onPostExecute(response);
                Log.e(TAG, "onPostExecute");
                // Failed requests keep statusCode -1 and land in the else branch, where a null
                // body does nothing.
                if (response.statusCode == HttpURLConnection.HTTP_OK) {
                    // A missing date or one from another day means today's playlist has not been
                    // stored yet.
                    if (AdHelper.getAdsDataDate(context, binuappId) == null || !AdHelper
                            .getAdsDataDate(context, binuappId).equalsIgnoreCase(AdUtils.getTodayDate())) {
                        // The raw body is saved and passed to updateAdsData before any download
                        // starts, so the downloader sees the new playlist.
                        AdHelper.saveAdsData(context, response.body, binuappId);
                        AdHelper.updateAdsData(context, response.body, binuappId);
                        // Downloads run on a further background task; any exception is printed and
                        // dropped, leaving the saved playlist in place.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    VideoDownloader.refreshVideos(context, false, binuappId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }
                        }.execute();
                    }
                } else {
                    // A plain substring test on the error body decides that the server has no
                    // playlist for this device.
                    if (response.body != null && response.body.contains("No playlist found")) {


                        // These settings are read before resetAd and written back after it, so
                        // they survive the reset and the clearing of the files directory.
                        int minInterval = AdHelper.getMinTimeInterval(context, binuappId);
                        int closeTimeDifference = AdHelper.getCloseTimeDifference(context, binuappId);
                        int maxDownloads = AdHelper.getMaxDownloads(context, binuappId);
                        String proxyHost = AdHelper.getProxyHost(context, binuappId);

                        AdHelper.resetAd(context, binuappId);
                        AdUtils.clearFilesDir(context);

                        AdHelper.saveVasAppId(context, binuappId);
                        AdHelper.saveMinTimeInterval(context, minInterval, binuappId);
                        AdHelper.saveProxyHost(context, proxyHost, binuappId);
                        AdHelper.saveCloseTimeDifference(context, closeTimeDifference, binuappId);
                        AdHelper.saveMaxDownloads(context, maxDownloads, binuappId);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, path);
    }

    /**
     * The statistics string goes in as a string value, so the body looks like {"statistics":"..."}
     * rather than a nested array.
     */
    public static void sendStatistics(final Context context, final int binuappId, final String statistics) {
        final JSONObject body = new JSONObject();
        try {
            body.put("statistics", statistics);
            new AsyncTask<Void, Void, ApiResponse>() {
                @Override
                protected ApiResponse doInBackground(Void... voids) {
                    return ApiClient.request(context, "/api/video/statistics", ApiClient.HttpMethod.POST, body.toString(), binuappId);
                }

                @Override
                protected void onPostExecute(ApiResponse response) {
                    super.onPostExecute(response);
                    if (response.statusCode == HttpURLConnection.HTTP_OK) {
                        // A 200 clears the stored statistics data by saving null.
                        AdStorage.saveStatisticsData(context, null, binuappId);
                    } else {
                        // On failure the stored data must be a JSON array of event objects; each
                        // becomes an AnalyticsEvent added back through addStatsEntry before the
                        // data is cleared.
                        if (AdStorage.getStatisticsData(context, binuappId) != null) {
                            try {
                                JSONArray array = new JSONArray(AdStorage.getStatisticsData(context, binuappId));
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    AnalyticsEvent event = new AnalyticsEvent(jsonObject);
                                    AdStorage.addStatsEntry(context, event, binuappId);
                                }
                            } catch (JSONException e) {
                                // A parse error keeps the entries added before it, and the stored
                                // data is still cleared below.
                                e.printStackTrace();
                            }
                            AdStorage.saveStatisticsData(context, null, binuappId);
                        }
                    }
                }
            }.execute();
        } catch (JSONException e) {
            // If building the body fails no request is sent and nothing stored changes.
            Log.e(TAG, e.getMessage());
        }
    }

    public static void fetchSettings(final Context context, final int binuappId, final Runnable onComplete) {

        // Settings already saved today skip the request but still run onComplete, so callers always continue.
        if (!AdHelper.isSettingsOutdated(context, binuappId)) {
            onComplete.run();
            return;
        }

        // Unlike the playlist query, this one carries no date.
        String path = "/api/playlist/setting?binuapp_id=" + binuappId + "&device_id=" +
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "&sdk_version_number=1.0.43";

        // Queued on the serial executor also used by loadPlaylist, so these two requests never run
        // at the same time.
        new AsyncTask<String, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(String... strings) {
                return ApiClient.request(context, strings[0], ApiClient.HttpMethod.GET, null, binuappId);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                super.onPostExecute(response);
                // On a non-200 status or a null body, onComplete still runs, with the settings
                // stored before.
                if (response.statusCode == HttpURLConnection.HTTP_OK) {

                    if (response.body != null) {
                        AdHelper.saveSettingsDetails(context, response.body, binuappId);

                        // The config is rebuilt from the settings just stored and saved again; a body
                        // that is not a JSON object gives none.
                        AdConfig adConfig = AdHelper.getSettingsDetails(context, binuappId);
                        if (adConfig != null)
                            AdHelper.saveAdConfig(context, adConfig, binuappId);

                    } else {
                        // Only logged; stored settings are left untouched and onComplete still
                        // runs below.
                        Log.e("FAILED", "Could not get settings details!");
                    }


                }
                // Runs on the main thread after the response is handled, so callers can chain the
                // next step here.
                onComplete.run();
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, path);
    }

}
