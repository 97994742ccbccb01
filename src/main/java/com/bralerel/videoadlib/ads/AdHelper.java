/*
 * Static helpers keyed by an ad id that mostly pass straight through to AdStorage, adding the
 * decisions made over the downloaded playlist. Those decisions cover which items still have
 * exposures left, which item is the default pick, whether an item is exhausted or its replay
 * interval has passed, and whether its zero-rated target matches the stored network type.
 * Analytics events are filled with device, connectivity and item details. Stored statistics go to
 * VideoDownloader only when AdUtils reports a network. The downloaded list is fetched from
 * AdStorage on each call instead of being held here.
 */
package com.bralerel.videoadlib.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.bralerel.videoadlib.model.AdConfig;
import com.bralerel.videoadlib.model.AnalyticsEvent;
import com.bralerel.videoadlib.model.PlaylistItem;
import com.bralerel.videoadlib.util.AdUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AdHelper {

    /**
     * True outside the ad-free time: no downloaded list, not exactly one item, that
     * single item already played, or the ad-free period has run out. Each check re-reads storage
     * rather than caching the list.
     */
    public static boolean isOutsideAdFreeTime(Context context, int adId) {
        // Short-circuit order matters, since size() and get(0) run only once the null check has
        // passed; e.g. one item with count 0, initialised 100 s ago and an ad-free time of 300
        // gives false, and from 300 s on the last term makes it true.
        return AdStorage.getDownloadedAds(context, adId) == null ||
                AdStorage.getDownloadedAds(context, adId).size() != 1 ||
                AdStorage.getDownloadedAds(context, adId).get(0).count != 0 ||
                AdUtils.secondsSince(AdStorage.getInitialisationTime(context, adId)) >= AdStorage.getAddFreeTime(context, adId);
    }

    public static boolean isSettingsOutdated(Context context, int adId) {
        return AdStorage.isSettingsOutdated(context, adId);
    }

    /**
     * Returns a new list of items whose count is below maxExposures (count 2 of 3 is kept, 3 of 3
     * is dropped), and an empty list, never null, when nothing is downloaded.
     */
    public static List<PlaylistItem> getUnfinished(Context context, int adId) {
        List<PlaylistItem> downloaded = AdStorage.getDownloadedAds(context, adId);
        List<PlaylistItem> notFinished = new ArrayList<>();
        if (downloaded != null) {
            for (PlaylistItem playlistItem : downloaded) {
                if (playlistItem.count < playlistItem.maxExposures) {
                    notFinished.add(playlistItem);
                }
            }
        }
        return notFinished;
    }

    /**
     * Picks the first item whose defaultOption equals "yes" in any case, calling isAdDownloaded on
     * it with true and ignoring the result; with no match, or a null or empty list, it returns a
     * new item with only vasAppId set to adId, so callers never get null.
     */
    public static PlaylistItem pickAd(Context context, List<PlaylistItem> adsData, int adId) {
        PlaylistItem ad = new PlaylistItem();
        ad.vasAppId = adId;
        if (adsData != null && adsData.size() > 0)
            for (PlaylistItem playlistItem : adsData) {
                if (playlistItem.defaultOption != null && playlistItem.defaultOption.equalsIgnoreCase("yes")) {
                    AdUtils.isAdDownloaded(context, playlistItem, true);
                    ad = playlistItem;
                    break;
                }
            }
        return ad;
    }


    public static List<PlaylistItem> getDownloadedAds(Context context, int adId) {
        return AdStorage.getDownloadedAds(context, adId);
    }


    /**
     * Runs only when the network is available; stored stats are sent for each id in the stored
     * app-id set, and for the given adId only when that set is empty.
     */
    public static void syncPending(Context c, int adId) {
        if (AdUtils.isNetworkAvailable(c)) {
            boolean cleared = false;
            Set<String> ids = AdStorage.getAppIds(c);

            for (String id : ids) {
                // Each stored id is a string and is parsed to an int here, so a non-numeric entry
                // throws NumberFormatException out of this method.
                VideoDownloader.sendStoredStats(c, Integer.parseInt(id));
                cleared = true;
            }
            if (!cleared)
                VideoDownloader.sendStoredStats(c, adId);
        }
    }

    public static void storeAd(Context context, PlaylistItem ad, int completions, String playedTime, int adId) {
        AdStorage.updateDownloadedAdState(context, ad, completions, playedTime, adId);
    }

    public static void clearAdStats(Context context, int adId) {
        AdStorage.clearAdStats(context, adId);
    }

    /**
     * The anonymous AsyncTask holds the passed Context, hence the lint suppression; the method
     * returns at once and the refresh runs with its boolean argument set to true.
     */
    @SuppressLint("StaticFieldLeak")
    public static void refreshVideosAsync(Context c, int adId) {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Any exception from the refresh is logged and swallowed, so callers get no sign
                // of failure.
                try {
                    VideoDownloader.refreshVideos(c, true, adId);
                } catch (Exception e) {
                    Log.e(AdHelper.class.getSimpleName(), e.toString());
                }

                return null;
            }
        };
        asyncTask.execute();

    }

    public static void saveSettingsDetails(Context c, String data, int adId) {
        AdStorage.saveSettingsDetails(c, data, adId);
    }

    public static AdConfig getSettingsDetails(Context c, int adId) {
        return AdStorage.getSettingsDetails(c, adId);
    }

    /**
     * Copies four AdConfig fields into separate settings: seconds before close, videos downloaded
     * per day, interval between ads, and the ad-free duration that isOutsideAdFreeTime compares
     * against; config must not be null.
     */
    public static void saveAdConfig(Context c, AdConfig config, int adId) {
        AdStorage.saveCloseTimeDifference(c, config.secondsBeforeShowingClose, adId);
        AdStorage.saveMaxDownloads(c, config.videosDownloadedPerDay, adId);
        AdStorage.saveMinTimeInterval(c, config.intervalBetweenAds, adId);
        AdStorage.saveAddFreeTime(c, config.adFreeDuration, adId);
    }

    public static PlaylistItem getNextAd(Context c, int adId) {
        return AdStorage.getNextAd(c, adId);
    }

    public static String getLastPlayTime(Context c, int adId) {
        return AdStorage.getLastPlayTime(c, adId);
    }

    public static void saveAdsData(Context c, String adsData, int adId) {
        AdStorage.saveAdsData(c, adsData, adId);
    }

    public static void saveMinTimeInterval(Context c, int minInterval, int adId) {
        AdStorage.saveMinTimeInterval(c, minInterval, adId);
    }

    public static int getMinTimeInterval(Context c, int adId) {
        return AdStorage.getMinTimeInterval(c, adId);
    }


    public static int getMaxDownloads(Context c, int adId) {
        return AdStorage.getMaxDownloads(c, adId);
    }

    public static void saveMaxDownloads(Context c, int maxDownloads, int adId) {
        AdStorage.saveMaxDownloads(c, maxDownloads, adId);
    }

    public static int getCloseTimeDifference(Context c, int adId) {
        return AdStorage.getCloseTimeDifference(c, adId);
    }

    public static void saveCloseTimeDifference(Context c, int closeTimeDifference, int adId) {
        AdStorage.saveCloseTimeDifference(c, closeTimeDifference, adId);
    }

    public static void saveVasAppId(Context c, int adId) {
        AdStorage.saveVasAppId(c, adId);
    }

    /**
     * Same call AdLauncher makes directly when the stored version does not match.
     */
    public static void resetAd(Context c, int adId) {
        AdStorage.clearAllSettings(c, adId);
    }

    public static void updateAdsData(Context c, String adsData, int adId) {
        AdStorage.updateAdsData(c, adsData, adId);
    }

    public static String getAdsDataDate(Context c, int adId) {
        return AdStorage.getAdsDataDate(c, adId);
    }

    public static void saveProxyHost(Context c, String host, int adId) {
        AdStorage.saveProxyHost(c, host, adId);
    }

    public static String getProxyHost(Context c, int adId) {
        return AdStorage.getProxyHost(c, adId);
    }

    /**
     * The event is always stored first; stored statistics are sent only when online.
     */
    public static void storeReport(Context c, AnalyticsEvent event, int adId) {
        AdStorage.addStatsEntry(c, event, adId);
        if (AdUtils.isNetworkAvailable(c))
            VideoDownloader.sendStoredStats(c, adId);
    }

    public static void saveNetworkType(Context c, String targetType, int vacId) {
        AdStorage.saveNetworkType(c, targetType, vacId);
    }

    public static String getNetworkType(Context c, int vacId) {
        return AdStorage.getNetworkType(c, vacId);
    }

    /**
     * Only W, Z and P, in any case, count; AdLauncher uses this to decide whether first-time setup
     * may run, and a null type throws.
     */
    public static boolean isSpecialType(String type) {
        return type.equalsIgnoreCase("W") || type.equalsIgnoreCase("Z") || type.equalsIgnoreCase("P");
    }

    /**
     * Stored type Z or W needs an item target of Yes or Both, and P needs No or Both; any other
     * stored type gives false, e.g. stored "P" with item "Yes" is false.
     */
    public static boolean canShow(PlaylistItem vacItem, Context c, int adId) {
        //  check if specially marked, assess which targets for display
        String targetZeroRated = AdStorage.getNetworkType(c, adId);
        if (targetZeroRated.equalsIgnoreCase("Z") || targetZeroRated.equalsIgnoreCase("W")) {
            if (vacItem.targetZeroRated.equalsIgnoreCase("Yes") || vacItem.targetZeroRated.equalsIgnoreCase("Both"))
                return true;
        } else if (targetZeroRated.equalsIgnoreCase("P")) {
            if (vacItem.targetZeroRated.equalsIgnoreCase("No") || vacItem.targetZeroRated.equalsIgnoreCase("Both"))
                return true;
        }

        return false;
    }

    /**
     * A null downloaded list counts as exhausted; a matching item with count below maxExposures
     * returns false at once; matches that are all at their cap give true, and an id that is not
     * present gives false.
     */
    public static boolean isExhausted(PlaylistItem selectedItem, Context c, int adId) {
        boolean found = false;
        List<PlaylistItem> existingItems = AdStorage.getDownloadedAds(c, adId);
        if (existingItems != null) {
            for (PlaylistItem item : existingItems) {
                if (item.playlistItemId == selectedItem.playlistItemId) {
                    found = true;
                    if (item.count < item.maxExposures)
                        return false;
                }
            }
        } else return true;
        return found;
    }

    /**
     * True for the first matching item that never played or whose seconds since its last play
     * exceed its elapsedInterval; e.g. played 30 s ago with an interval of 60, the loop moves on
     * and returns false unless a later item with the same id qualifies.
     */
    public static boolean isElapsedIntervalOver(PlaylistItem selectedItem, Context c, int adId) {

        List<PlaylistItem> existingItems = AdStorage.getDownloadedAds(c, adId);
        if (existingItems != null) {
            for (PlaylistItem item : existingItems) {
                if (item.playlistItemId == selectedItem.playlistItemId) {
                    if (item.lastPlayedTime != null) {
                        long secondsElapsed = AdUtils.secondsSince(item.lastPlayedTime);
                        if (secondsElapsed > item.elapsedInterval) {
                            return true;
                        }
                    } else {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * @param c application context
     * @return already filled in general details about app
     */
    public static AnalyticsEvent buildReport(PlaylistItem selectedItem, Context c, int adId) {
        AnalyticsEvent event = new AnalyticsEvent();
        // The device id is the platform ANDROID_ID read through the content resolver.
        @SuppressWarnings("HardwareIds") String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        event.deviceId = id;
        if (AdUtils.isNetworkAvailable(c))
            event.connectionStatus = "ONLINE";
        else
            event.connectionStatus = "OFFLINE";

        // App id and current network type come from storage for adId, even when selectedItem is
        // null.
        event.appId = AdStorage.getVasAppId(c, adId);
        event.targetZeroRatedCurrent = AdStorage.getNetworkType(c, adId);
        // Item fields and startTime are filled only when an item is given, so a null item yields
        // an event without a start time.
        if (selectedItem != null) {
            event.playlistItemId = selectedItem.playlistItemId;
            event.targetZeroRated = selectedItem.getNetworkTypeWhenDownload();
            event.startTime = AdUtils.getCurrentDateTime();
            // Zero ids are not copied, leaving the event's own default for vapId and videoId.
            if (selectedItem.vapId != 0)
                event.vapId = selectedItem.vapId;
            if (selectedItem.videoId != 0)
                event.videoId = selectedItem.videoId;
        }
        return event;
    }

    public static int getVasAppId(Context c, int adId) {
        return AdStorage.getVasAppId(c, adId);
    }

    public static void saveAdvertisingId(Context c, String text, int adId) {
        AdStorage.saveAdvertisingId(c, text, adId);
    }

    public static String getAdvertisingId(Context c, int adId) {
        return AdStorage.getAdvertisingId(c, adId);
    }

    public static void saveLastPlay(Context c, String time, int itemId, int adId) {
        AdStorage.saveLastPlay(c, time, itemId, adId);
    }

    public static List<PlaylistItem> getAdsData(Context c, int adId) {
        return AdStorage.getAdsData(c, adId);
    }

}
