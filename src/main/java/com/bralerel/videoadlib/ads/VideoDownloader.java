/*
 * Decides which playlist ad is stored as the next one to play, and downloads its video file plus a
 * microsite file when the ad's clickActionRequired is "yes". prepareVideo fetches settings and
 * then, in the callback, either refreshes downloads on a background task when today's ad data is
 * already stored, or reloads the playlist. refreshVideos is the main path: on first run it picks a
 * starting ad; below the download limit it completes or replaces the stored next ad through
 * ensureDownloaded and replaceCurrent; at the limit it only reselects among unfinished ads through
 * updateSelection. Files live in the app's files directory under names from
 * AdUtils.buildAdFileName, and the next ad, the downloaded list and the stats are kept through
 * AdStorage, keyed by vasAppId.
 */
package com.bralerel.videoadlib.ads;

import android.content.Context;
import android.os.AsyncTask;

import com.bralerel.videoadlib.api.BaseUrlStore;
import com.bralerel.videoadlib.api.ConnectionFactory;
import com.bralerel.videoadlib.api.PlaylistApi;
import com.bralerel.videoadlib.model.AnalyticsEvent;
import com.bralerel.videoadlib.model.PlaylistItem;
import com.bralerel.videoadlib.util.AdSelector;
import com.bralerel.videoadlib.util.AdUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class VideoDownloader {
    /**
     * Shared static slot for the event ensureDownloaded builds; a video event is cleared right
     * after it is stored, while a microsite event stays referenced until the next download.
     */
    private static AnalyticsEvent analyticsEvent;

    /**
     * It prepares the video for playing and downloads the videos in the
     * background if it has not been downloaded.
     */
    public static void prepareVideo(final Context context, final int vasAppId, final boolean download) throws Exception {
        // Runs only after fetchSettings, and fetchSettings is called only when the network is
        // available when prepareVideo is called, so without a network nothing happens.
        final Runnable callback = new Runnable() {

            @Override
            public void run() {
                // Stored ad data counts as fresh only when its date string matches today's date
                // case-insensitively; a missing or older date triggers a playlist reload instead
                // of a refresh.
                if (AdStorage.getAdsDataDate(context, vasAppId) != null && AdStorage.getAdsDataDate(context, vasAppId).equalsIgnoreCase(AdUtils.getTodayDate())) {
                    if (download) {
                        // The refresh runs off the calling thread; refreshVideos is synchronized,
                        // so overlapping refreshes run one after another, and any exception is
                        // only printed.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    // Refreshes without force, and only when
                                    // AdHelper.isSpecialType accepts the current network type.
                                    if (AdHelper.isSpecialType(AdHelper.getNetworkType(context, vasAppId))) {
                                        refreshVideos(context, false, vasAppId);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }
                        }.execute();

                    }
                } else {
                    if (AdUtils.isNetworkAvailable(context)) {
                        PlaylistApi.loadPlaylist(context, vasAppId);
                    }
                }
            }
        };
        if (AdUtils.isNetworkAvailable(context)) {
            PlaylistApi.fetchSettings(context, vasAppId, callback);
        }
    }


    /**
     * Does nothing without stored ads. Example with maxAllowed 3 and 5 ads: no downloaded list
     * picks an initial ad, 2 downloaded works on the stored next ad, 3 downloaded only reselects,
     * and only when force is set or no next ad is stored.
     */
    public synchronized static void refreshVideos(Context context, boolean force, int vasAppId) throws Exception {

        List<PlaylistItem> ads = AdStorage.getAdsData(context, vasAppId);
        if (ads == null) {
            return;
        }

        List<PlaylistItem> downloadedAds = AdStorage.getDownloadedAds(context, vasAppId);
        int maxAllowed = AdHelper.getMaxDownloads(context, vasAppId);
        if (downloadedAds == null || (downloadedAds.size() < maxAllowed && downloadedAds.size() < ads.size())) {
            PlaylistItem nextAd = AdStorage.getNextAd(context, vasAppId);
            if (downloadedAds == null) {
                // Ads whose defaultOption is "yes" take precedence over the rest of the playlist
                // when the first ad is chosen.
                List<PlaylistItem> floatAds = new ArrayList<PlaylistItem>();
                for (PlaylistItem playlistItem : ads) {
                    if (playlistItem.defaultOption.equalsIgnoreCase("yes")) {
                        floatAds.add(playlistItem);
                    }
                }
                PlaylistItem selectAd = null;
                // With no default ad, a single ad is used only if canShow allows it; with several,
                // pickBestVideo can return null when every showable ad already has its video.
                if (floatAds.isEmpty()) {
                    if (ads.size() == 1) {
                        if (AdHelper.canShow(ads.get(0), context, vasAppId)) {
                            selectAd = ads.get(0);
                        }
                    } else {
                        selectAd = pickBestVideo(ads, context, vasAppId);
                    }
                } else {
                    if (floatAds.size() == 1) {
                        selectAd = floatAds.get(0);
                    } else {
                        selectAd = AdSelector.selectAd(context, floatAds, vasAppId);
                    }
                }

                if (selectAd != null) {
                    selectAd.typeOfNetworkWhenDownload = AdHelper.getNetworkType(context, vasAppId);
                }
                // Saved even when null, which clears any stored next ad.
                AdStorage.saveNextAd(context, selectAd, vasAppId);
                if (selectAd != null) {
                    // The microsite is fetched before the video; ensureDownloaded registers a
                    // click-action ad only once both files exist, so the later video call is the
                    // one that registers it.
                    if (selectAd.clickActionRequired != null && selectAd.clickActionRequired.equalsIgnoreCase("yes")) {
                        if (!AdUtils.isAdDownloaded(context, selectAd, false)) {
                            ensureDownloaded(context, selectAd, false, vasAppId);
                        }
                    }

                    if (!AdUtils.isAdDownloaded(context, selectAd, true)) {
                        ensureDownloaded(context, selectAd, true, vasAppId);
                    }
                }
            } else {
                // With no stored next ad, replaceCurrent chooses and downloads a fresh one.
                if (nextAd == null) {
                    replaceCurrent(context, nextAd, ads, vasAppId);
                } else {
                    // When the video is present and, for click-action ads, the microsite too, the
                    // ad is complete and replaceCurrent swaps it only if it was the last one
                    // played; a missing microsite is downloaded first.
                    if (AdUtils.isAdDownloaded(context, nextAd, true)) {
                        if (nextAd.clickActionRequired != null && nextAd.clickActionRequired.equalsIgnoreCase("yes")) {
                            if (AdUtils.isAdDownloaded(context, nextAd, false)) {
                                replaceCurrent(context, nextAd, ads, vasAppId);
                            } else {
                                ensureDownloaded(context, nextAd, false, vasAppId);
                            }
                        } else {
                            replaceCurrent(context, nextAd, ads, vasAppId);
                        }
                    } else {
                        // Missing video: it is downloaded, then the microsite if the ad needs one
                        // and it is still missing.
                        ensureDownloaded(context, nextAd, true, vasAppId);
                        if (nextAd.clickActionRequired != null && nextAd.clickActionRequired.equalsIgnoreCase("yes")) {
                            if (!AdUtils.isAdDownloaded(context, nextAd, false)) {
                                ensureDownloaded(context, nextAd, false, vasAppId);
                            }
                        }
                    }
                }
            }
        } else if (force || AdStorage.getNextAd(context, vasAppId) == null) {
            updateSelection(context, vasAppId);
        }

    }

    /**
     * Picks and downloads a new next ad when there is none or the current one
     * was the last one played.
     */
    private static void replaceCurrent(Context context, PlaylistItem playlistItem, List<PlaylistItem> ads, int vasAppId) {
        boolean replaceNextAd = true;
        // skip is true when there is no next ad or the stored one has the id of the last played
        // item; only then does the method go on to pick a replacement.
        boolean skip = playlistItem == null || AdStorage.getLastPlayItemId(context, vasAppId) == playlistItem.playlistItemId;

        // only replace a missing next ad or one that was already played
        if (!skip) {
            return;
        }

        // decide if the next ad should be changed
        do {
            // Each pass asks pickBestVideo again; null means every showable ad already has its
            // video.
            PlaylistItem bestAd = pickBestVideo(ads, context, vasAppId);

            if (bestAd == null) {
                if (playlistItem != null) {
                    // With nothing new to download, a played next ad is replaced by a fallback
                    // from the unfinished ads, or cleared when the fallback is null; with no
                    // unfinished ads the stored next ad is kept.
                    if (AdStorage.getLastPlayItemId(context, vasAppId) == playlistItem.playlistItemId
                            && !AdHelper.getUnfinished(context, vasAppId).isEmpty()) {
                        PlaylistItem fallbackAd = pickFallbackVideo(AdHelper.getUnfinished(context, vasAppId),
                                context, vasAppId);
                        if (fallbackAd != null) {
                            AdStorage.saveNextAd(context, fallbackAd, vasAppId);
                        } else {
                            AdStorage.saveNextAd(context, null, vasAppId);
                        }
                    }
                } else {
                    AdStorage.saveNextAd(context, null, vasAppId);
                }
                replaceNextAd = false;
            } else {
                // already downloaded: pick again
                if (AdUtils.isAdDownloaded(context, bestAd, true)) {
                    // continue in a do-while jumps to the condition; replaceNextAd is still true,
                    // so another pick is made until one is null or lacks its video.
                    continue;
                }

                // The network type and the new next ad are saved before downloading, so the choice
                // persists even if a download fails.
                bestAd.typeOfNetworkWhenDownload = AdHelper.getNetworkType(context, vasAppId);
                AdStorage.saveNextAd(context, bestAd, vasAppId);

                if (bestAd.clickActionRequired != null && bestAd.clickActionRequired.equalsIgnoreCase("yes")) {
                    ensureDownloaded(context, bestAd, false, vasAppId);
                }
                ensureDownloaded(context, bestAd, true, vasAppId);

                replaceNextAd = false;
            }
        } while (replaceNextAd);
    }

    /**
     * Downloads the ad's video or microsite file if it is missing and
     * registers the ad as downloaded.
     */
    private static void ensureDownloaded(Context context, PlaylistItem ad, boolean isVideo, int vasAppId) {
        // firstDownload is true when the file is missing; only then is a download attempted and an
        // analytics event recorded.
        boolean firstDownload = !AdUtils.hasAdFile(context, ad, isVideo);
        boolean downloadSuccess = true;

        if (firstDownload) {
            log("File doesnot exist downloading " + AdUtils.buildAdFileName(ad, isVideo));
            downloadSuccess = downloadFile(context, ad, isVideo, vasAppId);
        }
        // When the file already existed, downloadSuccess stays true, so the registration steps
        // below still run.
        if (downloadSuccess) {
            if (ad != null) {
                ad.typeOfNetworkWhenDownload = AdHelper.getNetworkType(context, vasAppId);
            }
            if (firstDownload) {
                // Video events go through AdHelper.storeReport, while microsite events are added
                // as stats entries through AdStorage.addStatsEntry.
                analyticsEvent = AdHelper.buildReport(ad, context, vasAppId);
                if (isVideo) {
                    analyticsEvent.eventType = "VIDEO_DOWNLOADED";
                    analyticsEvent.description = "VIDEO_DOWNLOADED";
                    AdHelper.storeReport(context, analyticsEvent, vasAppId);
                    analyticsEvent = null;
                } else {
                    analyticsEvent.eventType = "MICROSITE_DOWNLOADED";
                    analyticsEvent.description = "MICROSITE_DOWNLOADED";
                    AdStorage.addStatsEntry(context, analyticsEvent, vasAppId);
                }


            }
            if (ad.clickActionRequired != null && ad.clickActionRequired.equalsIgnoreCase("yes")) {
                // With a click action, the ad is registered only once its video and microsite files
                // exist; the zip is extracted into the files directory first.
                if (AdUtils.isAdDownloaded(context, ad, true) && AdUtils.isAdDownloaded(context, ad, false)) {
                    // Extraction happens only when clickActionZip is non-empty; the zip is the
                    // microsite file itself and is unpacked into the files directory. An
                    // IOException is printed and the ad is still registered.
                    if (ad.clickActionZip != null && !ad.clickActionZip.equalsIgnoreCase("")) {
                        String zipPath = context.getFilesDir() + File.separator + AdUtils.buildAdFileName(ad, false);
                        String location = context.getFilesDir().getAbsolutePath();
                        try {
                            AdUtils.unzipFile(zipPath, location, AdUtils.buildAdFileName(ad, false));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    AdStorage.addDownloadedAd(context, ad, vasAppId);
                }

            } else {
                // Without a click action, the ad is registered as soon as the file is present.
                AdStorage.addDownloadedAd(context, ad, vasAppId);
            }
        }
    }

    /**
     * The microsite file is removed only for click-action ads, and its delete result is ignored;
     * "yes".equalsIgnoreCase on a null field is false, so a null field skips it. Returns whether
     * the video file was deleted.
     */
    public static boolean deleteVideoFiles(Context context, PlaylistItem ad) {
        File videoFile = new File(context.getFilesDir(), AdUtils.buildAdFileName(ad, true));

        if ("yes".equalsIgnoreCase(ad.clickActionRequired)) {
            new File(context.getFilesDir(), AdUtils.buildAdFileName(ad, false)).delete();
        }

        return videoFile.delete();
    }

    /**
     * Streams the remote file into the files directory, overwriting any file of the same name.
     * Returns true after a full copy, false on any IOException, including one thrown while
     * closing.
     */
    private static boolean downloadFile(Context context, PlaylistItem ad, boolean isVideo, int vasAppId) {
        InputStream input = null;
        OutputStream output = null;
        try {
            File outputFile = new File(context.getFilesDir(), AdUtils.buildAdFileName(ad, isVideo));
            log("Downloading file " + outputFile.getAbsolutePath());
            try {
                URL url;
                if (isVideo) {
                    // The URL is the base URL and the relative location joined as-is, with no
                    // separator added between them.
                    url = new URL(BaseUrlStore.getBaseUrl(context)  + ad.videoLocation);
                } else {
                    // The microsite comes from clickActionUrl when it is non-empty, otherwise from
                    // clickActionZip.
                    if (ad.clickActionUrl != null && !ad.clickActionUrl.equalsIgnoreCase("")) {
                        url = new URL(BaseUrlStore.getBaseUrl(context)  + ad.clickActionUrl);
                    } else {
                        url = new URL(BaseUrlStore.getBaseUrl(context)  + ad.clickActionZip);
                    }
                }

                HttpURLConnection connection = ConnectionFactory.openConnection(url, context, vasAppId);
                connection.connect();
                connection.getContentLength();

                input = connection.getInputStream();
                output = new FileOutputStream(outputFile);

                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                byte data[] = new byte[4096];
                int count;

                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                log("Downloading file done " + outputFile.getAbsolutePath());
            } catch (IOException e) {
                e.getMessage();
                // a partial file would count as downloaded on the next refresh
                outputFile.delete();
                return false;
            } finally {
                // a failing close makes the download count as failed
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            }
            return true;
        } catch (IOException e) {
            // Reached when closing a stream throws, after the copy or the error path.
            return false;
        }
    }

    /**
     * Statistics are saved, the event list cleared and the stats sent only when stats exist and the
     * network is available; otherwise the call does nothing.
     */
    public static void sendStoredStats(Context context, int vasAppId) {
        String stats = AdStorage.getStats(context, vasAppId);
        if (stats != null) {
            if (AdUtils.isNetworkAvailable(context)) {

                // The stats are saved and the event list cleared before sending, so the stats are
                // no longer in the event list even if the send does not deliver them.
                AdStorage.saveStatisticsData(context, stats, vasAppId);
                AdHelper.clearAdStats(context, vasAppId);
                // The id sent comes from AdStorage.getVasAppId, not directly from the parameter.
                PlaylistApi.sendStatistics(context, AdStorage.getVasAppId(context, vasAppId), stats);
            }


        }
    }

    @SuppressWarnings("unused")
    private static void log(String msg) {
        // logging is disabled
    }

    /**
     * Reselects the next ad among unfinished ads and does nothing when there are none. With
     * several, it picks again while the pick has the same id as the stored next ad; with one, the
     * fallback result, possibly a noChoice placeholder, is saved directly.
     */
    private static void updateSelection(Context context, int vasAppId) {
        List<PlaylistItem> incompleteAds = AdHelper.getUnfinished(context, vasAppId);

        if (incompleteAds.isEmpty()) {
            return;
        }

        if (incompleteAds.size() > 1) {
            // now get the fair video
            PlaylistItem fairAd;
            PlaylistItem nextAd = AdStorage.getNextAd(context, vasAppId);
            boolean find = true;
            do {
                fairAd = pickFallbackVideo(incompleteAds, context, vasAppId);
                if (fairAd == null) {
                    // A null pick is saved here, and the same null is saved again after the loop.
                    AdStorage.saveNextAd(context, null, vasAppId);
                    find = false;
                } else {
                    // A noChoice placeholder or a missing stored next ad ends the search at once.
                    if (fairAd.noChoice || nextAd == null) {
                        find = false;
                    } else {
                        if (fairAd.playlistItemId != nextAd.playlistItemId) {
                            find = false;
                        }
                    }

                }
            } while (find);
            AdStorage.saveNextAd(context, fairAd, vasAppId);
        } else {
            PlaylistItem onlyAd = pickFallbackVideo(incompleteAds, context, vasAppId);
            AdStorage.saveNextAd(context, onlyAd, vasAppId);
        }

    }

    /**
     * Keeps only ads that canShow accepts and returns null when all of them already have their
     * video, which includes an empty list since 0 equals 0. Otherwise the selector chooses among
     * all showable ads, downloaded ones included, so callers may get a downloaded pick.
     */
    private static PlaylistItem pickBestVideo(List<PlaylistItem> ads, Context context, int vasAppId) {

        List<PlaylistItem> validAds = new ArrayList<PlaylistItem>();

        for (PlaylistItem ad : ads) {
            if (!AdHelper.canShow(ad, context, vasAppId)) {
                continue;
            }

            validAds.add(ad);
        }

        int downloadedCount = 0;
        for (PlaylistItem ad : validAds) {
            if (AdUtils.isAdDownloaded(context, ad, true)) {
                downloadedCount++;
            }
        }

        // Example: 3 showable ads with 2 downloaded lets the selector run; with all 3 downloaded
        // the result is null.
        if (downloadedCount == validAds.size()) {
            return null;
        }

        PlaylistItem bestAd = AdSelector.selectAd(context, validAds, vasAppId);

        return bestAd;
    }

    /**
     * Returns null only when no ad passes canShow. Otherwise it returns the selector's pick, or a
     * placeholder when the selector returns null or picks the ad stored as next through
     * AdHelper.getNextAd.
     */
    private static PlaylistItem pickFallbackVideo(List<PlaylistItem> ads, Context context, int vasAppId) {
        List<PlaylistItem> validAds = new ArrayList<PlaylistItem>();

        for (PlaylistItem ad : ads) {
            if (!AdHelper.canShow(ad, context, vasAppId)) {
                continue;
            }

            validAds.add(ad);
        }

        if (validAds.isEmpty()) {
            return null;
        }

        PlaylistItem fairAd = AdSelector.selectAd(context, validAds, vasAppId);

        // The pick is compared with the stored next ad so the same ad is not chosen twice in a
        // row.
        PlaylistItem nextAd = AdHelper.getNextAd(context, vasAppId);

        if (fairAd != null) {
            if (nextAd == null) {
                return fairAd;
            }
            // Here nextAd is non-null, so a pick with the same id as the stored next ad falls
            // through to the placeholder.
            if (nextAd == null || fairAd == null || nextAd.playlistItemId != fairAd.playlistItemId) {
                return fairAd;
            }
        }

        // The placeholder carries only vasAppId and noChoice set to true; updateSelection stops
        // searching on noChoice and saves it as the next ad.
        PlaylistItem specialAd = new PlaylistItem();
        specialAd.vasAppId = vasAppId;
        specialAd.noChoice = true;
        return specialAd;
    }
}
