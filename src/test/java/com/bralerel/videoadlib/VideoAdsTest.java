package com.bralerel.videoadlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bralerel.videoadlib.ads.AdHelper;
import com.bralerel.videoadlib.ads.AdLauncher;
import com.bralerel.videoadlib.ads.AdStorage;
import com.bralerel.videoadlib.ads.VideoDownloader;
import com.bralerel.videoadlib.api.BaseUrlStore;
import com.bralerel.videoadlib.model.AnalyticsEvent;
import com.bralerel.videoadlib.model.PlaylistItem;
import com.bralerel.videoadlib.util.AdSelector;

import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.http.HttpManager;
import nu.bi.coreapp.VideoAdHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test talks to a MockWebServer on loopback whose dispatcher answers by request path.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdsTest {

    private static final int ID = 4321;
    /**
     * Default ad with weighting 2 and loop_count 2. Its video_id 55 gives the file names 55.mp4,
     * 55.html and folder 55 asserted below.
     */
    private static final String DEFAULT_AD = "{\"playlistitem_id\":101,\"vap_id\":7,\"video_id\":55,"
            + "\"video_location\":\"/media/videos/55.mp4\",\"max_exposures\":3,\"priority_weighting\":2,"
            + "\"elapsed_interval\":600,\"default_option\":\"yes\",\"download_allowed\":\"yes\","
            + "\"click_action_required\":\"yes\",\"click_action_label\":\"Learn more\","
            + "\"click_action_url\":\"/media/55.html\",\"target_zero_rated\":\"Both\",\"loop_count\":2,"
            + "\"type_of_network_when_download\":\"W\"}";
    /**
     * Listed ahead of the default in the playlist. Weighting 1, five exposures, zero-rated
     * networks only, no click action.
     */
    private static final String OTHER_AD = "{\"playlistitem_id\":102,\"vap_id\":8,\"video_id\":56,"
            + "\"video_location\":\"/media/videos/56.mp4\",\"max_exposures\":5,\"priority_weighting\":1,"
            + "\"elapsed_interval\":300,\"default_option\":\"no\",\"download_allowed\":\"yes\","
            + "\"click_action_required\":\"no\",\"target_zero_rated\":\"Yes\",\"loop_count\":1}";

    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private final BlockingQueue<String> statistics = new LinkedBlockingQueue<>();
    /**
     * Read on every statistics request, so a test can make the server refuse posts midway.
     */
    private final AtomicInteger statisticsStatus = new AtomicInteger(200);
    /**
     * Read on every settings request; set to 500 to check that the playlist is still fetched.
     */
    private final AtomicInteger settingsStatus = new AtomicInteger(200);
    /** Replies that tests put in place of the defaults below, by path. */
    private final Map<String, MockResponse> replies = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        // As in a new process: no proxy resolved by the proxy library's earlier tests.
        ReflectionHelpers.setStaticField(HttpManager.class, "proxyConfig", null);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Test overrides win over the routes below. The key is the full path including any
                // query, so it must match exactly.
                if (replies.containsKey(path)) {
                    return replies.get(path);
                } else if (path.startsWith("/api/playlist/setting?binuapp_id=")) {
                    return new MockResponse().setResponseCode(settingsStatus.get()).setBody("{\"videos_downloaded_per_day\":2,\"interval_between_ads\":60,"
                            + "\"seconds_before_showing_close\":5,\"ad_free_duration\":0}");
                } else if (path.startsWith("/api/video/playlist?binuapp_id=")) {
                    // OTHER_AD comes first, so choosing the default ad cannot be a result of list
                    // order.
                    return new MockResponse().setBody("[" + OTHER_AD + "," + DEFAULT_AD + "]");
                } else if (path.equals("/api/video/statistics")) {
                    // Each posted body becomes one queue entry, in arrival order, for tests to
                    // poll.
                    statistics.add(request.getBody().readUtf8());
                    return new MockResponse().setResponseCode(statisticsStatus.get());
                } else if (path.startsWith("/media/")) {
                    // Every /media/ file is 2048 zero bytes; the size assertions rely on this
                    // length.
                    return new MockResponse().setBody(new Buffer().write(new byte[2048]));
                }
                // Any other path gets 404.
                return new MockResponse().setResponseCode(404);
            }
        });
        // Port 0 picks a free port; baseUrl() reads it only after start.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        // These statics outlive a test, so they are reset to UNKNOWN for the next one.
        BinuProxy.connectivityStatus = BinuProxy.ConnectivityStatus.UNKNOWN;
        BinuProxy.networkStatus = BinuProxy.SubscriptionStatus.UNKNOWN;
        AdLauncher.tracker.adId = 0;
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** Runs the main looper until the condition holds (at least 20 s), while background tasks run on their threads. */
    private static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Each round runs main-looper work posted by background tasks, then sleeps 25 ms. 800
        // rounds give 20 s of sleep before giving up.
        for (int i = 0; i < 800 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Checked once more so a condition met on the last round still passes.
        assertTrue("timed out", condition.call());
    }

    private static JSONArray postedEvents(String body) throws Exception {
        // The posted body is an object whose "statistics" field is a string holding a JSON array,
        // hence the second parse.
        return new JSONArray(new JSONObject(body).getString("statistics"));
    }

    private void writeFile(String name) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name));
        // The content is irrelevant; only the file's existence matters.
        out.write(new byte[16]);
        out.close();
    }

    /** Stores one downloaded ad as the next ad, as the downloader leaves it. */
    private PlaylistItem storeDownloadedAd(String json, int adFreeSeconds) throws Exception {
        PlaylistItem item = new PlaylistItem(new JSONObject(json));
        // Ties the item to the app id used for all stored keys.
        item.vasAppId = ID;
        AdStorage.saveVasAppId(context, ID);
        AdStorage.saveNetworkType(context, "W", ID);
        AdStorage.saveSettingsDetails(context, "{}", ID);
        AdStorage.saveCloseTimeDifference(context, 5, ID);
        AdStorage.saveAddFreeTime(context, adFreeSeconds, ID);
        writeFile(item.videoId + ".mp4");
        writeFile(item.videoId + ".html");
        AdStorage.saveAdsData(context, "[" + json + "]", ID);
        AdStorage.addDownloadedAd(context, item, ID);
        AdStorage.saveNextAd(context, item, ID);
        return item;
    }

    @Test
    public void setUpPreparesAdsOnResumeAndSyncsWhenTheNetworkComesBack() throws Exception {
        // MainApplication has run initVideoAds.
        BaseUrlStore.setBaseUrl(context, baseUrl());
        AdStorage.saveVasAppId(context, ID);
        AdLauncher.tracker.adId = ID;
        Robolectric.buildActivity(Activity.class).setup();
        // Resuming any activity should make the settings request the first one the server sees.
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().startsWith("/api/playlist/setting"));

        AnalyticsEvent event = AdHelper.buildReport(null, context, ID);
        event.description = "NO_PLAYLIST";
        AdStorage.addStatsEntry(context, event, ID);
        // The connectivity broadcast should make the stored NO_PLAYLIST entry get posted; idle()
        // delivers it.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(statistics.poll(5, TimeUnit.SECONDS).contains("NO_PLAYLIST"));
    }

    @Test
    public void adPageFetchesConfigAndPlaylistAndStoresTheDefaultVideo() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putString("sc_vacbaseurl", baseUrl()).commit();
        BinuProxy.connectivityStatus = BinuProxy.ConnectivityStatus.WIFI;
        // showVideoAd works with the app's own id from resources, not ID.
        int id = activity.getResources().getInteger(binumobile.binuapp.R.integer.binuAppId);

        VideoAdHelper.showVideoAd(activity);

        // Download runs in the background; the stored downloaded list marks its end.
        await(() -> AdStorage.getDownloadedAds(context, id) != null);
        assertEquals(5, AdHelper.getCloseTimeDifference(context, id));
        assertEquals(2, AdStorage.getAdsData(context, id).size());
        PlaylistItem next = AdHelper.getNextAd(context, id);
        assertEquals(101, next.playlistItemId);
        assertEquals("W", next.getNetworkTypeWhenDownload());
        assertEquals(2048, new File(context.getFilesDir(), "55.mp4").length());
        assertTrue(new File(context.getFilesDir(), "55.html").exists());
        assertEquals(101, AdStorage.getDownloadedAds(context, id).get(0).playlistItemId);
        // The microsite is reported before the video in the same post.
        JSONArray events = postedEvents(statistics.poll(5, TimeUnit.SECONDS));
        assertEquals("MICROSITE_DOWNLOADED", events.getJSONObject(0).getString("event_type"));
        JSONObject event = events.getJSONObject(1);
        assertEquals("VIDEO_DOWNLOADED", event.getString("event_type"));
        assertEquals(id, event.getInt("binuapp_id"));
        assertEquals("W", event.getString("target_zero_rated"));
        // The first call only configures and downloads; no ad screen opens yet.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once configured, the next call opens the ad screen; a free mobile network is zero-rated.
        BinuProxy.connectivityStatus = BinuProxy.ConnectivityStatus.ONLINE;
        BinuProxy.networkStatus = BinuProxy.SubscriptionStatus.FREE;
        VideoAdHelper.showVideoAd(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdvActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra("VID", 0));
        // Online on a FREE subscription is stored as network type "Z".
        assertEquals("Z", AdHelper.getNetworkType(context, id));
    }

    @Test
    public void selectionPrefersDefaultSkipsCappedAdsAndKeepsAdFreeTime() throws Exception {
        PlaylistItem other = new PlaylistItem(new JSONObject(OTHER_AD));
        PlaylistItem defaultAd = storeDownloadedAd(DEFAULT_AD, 3600);
        // default_option "yes" wins over the listed order.
        assertEquals(101, AdHelper.pickAd(context, Arrays.asList(other, defaultAd), ID).playlistItemId);

        // The lower weighting wins until its exposures are used up.
        AdStorage.addDownloadedAd(context, other, ID);
        // With both downloaded, the lower weighting (1) is chosen.
        assertEquals(102, AdSelector.selectAd(context, Arrays.asList(other, defaultAd), ID).playlistItemId);
        // Clears earlier selections so they don't affect the choice below.
        AdStorage.savePriorityUsedList(context, null, ID);
        for (int i = 0; i < 5; i++) {
            // Five plays reach OTHER_AD's max_exposures of 5, leaving only the default unfinished.
            AdStorage.updateDownloadedAdState(context, other, 1, "2000-01-01 00:00:00", ID);
        }
        List<PlaylistItem> unfinished = AdHelper.getUnfinished(context, ID);
        assertEquals(1, unfinished.size());
        assertEquals(101, AdSelector.selectAd(context, AdHelper.getDownloadedAds(context, ID), ID).playlistItemId);

        // A single unplayed ad inside the ad-free time is not shown.
        context.getSharedPreferences("ADS_CLIENT_INFO_" + ID, Context.MODE_PRIVATE).edit().clear().commit();
        storeDownloadedAd(DEFAULT_AD, 3600);
        // No active network while the ad screen starts.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<AdvActivity> controller = Robolectric.buildActivity(AdvActivity.class,
                new Intent(context, AdvActivity.class).putExtra("VID", ID)).setup();
        // With 3600 s of ad-free time the screen closes itself without playing.
        assertTrue(controller.get().isFinishing());
        JSONObject report = new JSONArray(AdStorage.getStats(context, ID)).getJSONObject(0);
        assertEquals("NOT_PLAYED", report.getString("event_type"));
        assertEquals("AD_FREE_TIME", report.getString("description"));
    }

    @Test
    public void adScreenPlaysTheAdAndItsControlsWork() throws Exception {
        BaseUrlStore.setBaseUrl(context, baseUrl());
        storeDownloadedAd(DEFAULT_AD, 0);
        AdvActivity activity = Robolectric.buildActivity(AdvActivity.class,
                new Intent(context, AdvActivity.class).putExtra("VID", ID)).setup().get();

        assertTrue(shadowOf(activity.videoView).getVideoURIString().endsWith("/55.mp4"));
        // The label is shown upper-cased.
        assertEquals("LEARN MORE", ((TextView) activity.findViewById(R.id.bottom_label)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_tab).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.data_free_img).getVisibility());
        assertEquals(View.GONE, activity.closeImg.getVisibility());
        // The close button appears after the 5 s stored as the close time difference.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.closeImg.getVisibility());

        String path = new File(context.getFilesDir(), "55.mp4").getAbsolutePath();
        // A 1000 ms duration with no preparation delay, so prepare() returns at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        // Fired by hand so the activity gets a prepared player to control.
        shadowOf(activity.videoView).getOnPreparedListener().onPrepared(player);
        // The first tap unmutes (volume icon); the second mutes again.
        activity.volumeImg.performClick();
        assertEquals(R.drawable.volume, shadowOf(activity.volumeImg.getDrawable()).getCreatedFromResId());
        activity.volumeImg.performClick();
        assertEquals(R.drawable.mute, shadowOf(activity.volumeImg.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.swipe_up_img).performClick();
        assertEquals(View.VISIBLE, activity.webContainer.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, activity.webContainer.getVisibility());
        View bottomTab = activity.findViewById(R.id.bottom_tab);
        // Swiping up from y 900 to y 100 on the bottom tab opens the web view, as tapping the
        // arrow does.
        bottomTab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 900, 0));
        bottomTab.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 500, 0));
        bottomTab.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(View.VISIBLE, activity.webContainer.getVisibility());
        activity.downArrowImg.performClick();
        assertEquals(View.GONE, activity.webContainer.getVisibility());

        // loop_count 2: one automatic replay, then the replay screen.
        player.start();
        shadowOf(activity.videoView).getOnCompletionListener().onCompletion(player);
        assertEquals(View.GONE, activity.replayImg.getVisibility());
        shadowOf(activity.videoView).getOnCompletionListener().onCompletion(player);
        assertEquals(View.VISIBLE, activity.replayImg.getVisibility());
        activity.replayImg.performClick();
        assertEquals(View.GONE, activity.replayImg.getVisibility());
        assertTrue(player.isPlaying());

        activity.closeImg.performClick();
        assertTrue(activity.isFinishing());
        // Two loops and a replay still count as one exposure.
        assertEquals(1, AdStorage.getDownloadedAds(context, ID).get(0).count);
        assertEquals(101, AdStorage.getLastPlayItemId(context, ID));
        JSONObject report = postedEvents(statistics.poll(5, TimeUnit.SECONDS)).getJSONObject(0);
        assertEquals("PLAYED", report.getString("event_type"));
        assertEquals("FULLY_PLAYED", report.getString("description"));
        // "yes" because the microsite was opened during this play.
        assertEquals("yes", report.getString("action_clicked"));
    }

    @Test
    public void statisticsArePostedAndKeptWhenTheServerRefuses() throws Exception {
        BaseUrlStore.setBaseUrl(context, baseUrl());
        AdStorage.saveVasAppId(context, ID);
        AnalyticsEvent event = AdHelper.buildReport(null, context, ID);
        event.eventType = "NO_INVENTORY";
        event.description = "NO_PLAYLIST";

        statisticsStatus.set(500);
        AdHelper.storeReport(context, event, ID);
        // The refused post is still attempted once.
        assertEquals(1, postedEvents(statistics.poll(5, TimeUnit.SECONDS)).length());
        await(() -> AdStorage.getStats(context, ID) != null);
        // After a refusal the event stays in stats and no pending statistics data is left.
        assertNull(AdStorage.getStatisticsData(context, ID));

        statisticsStatus.set(200);
        AdHelper.storeReport(context, event, ID);
        JSONArray sent = postedEvents(statistics.poll(5, TimeUnit.SECONDS));
        // The earlier refused event is sent again together with the new one.
        assertEquals(2, sent.length());
        assertEquals("NO_PLAYLIST", sent.getJSONObject(1).getString("description"));
        // After a successful post both stores are emptied.
        await(() -> AdStorage.getStatisticsData(context, ID) == null);
        assertNull(AdStorage.getStats(context, ID));
    }

    @Test
    public void playlistIsFetchedWhenTheSettingsRequestFails() throws Exception {
        settingsStatus.set(500);
        BaseUrlStore.setBaseUrl(context, baseUrl());
        AdStorage.saveVasAppId(context, ID);
        AdLauncher.tracker.adId = ID;
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().startsWith("/api/playlist/setting"));
        // The playlist request follows the failed settings request asynchronously.
        await(() -> server.getRequestCount() > 1);
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().startsWith("/api/video/playlist"));
    }

    @Test
    public void eventsAndAdsWithQuotesOrLineBreaksAreStored() throws Exception {
        AnalyticsEvent event = AdHelper.buildReport(null, context, ID);
        event.eventType = "NOT_PLAYED";
        // A quote, a backslash and a line break must survive storage and come back unchanged.
        event.description = "quote \" backslash \\ and\nbreak";
        AdStorage.addStatsEntry(context, event, ID);
        assertEquals(event.description, new JSONArray(AdStorage.getStats(context, ID)).getJSONObject(0).getString("description"));

        // The Java literal puts JSON-escaped quotes into the JSON, so the parsed label holds plain
        // quotes.
        PlaylistItem ad = new PlaylistItem(new JSONObject(DEFAULT_AD.replace("Learn more", "Watch \\\"Live\\\"")));
        AdStorage.addDownloadedAd(context, ad, ID);
        assertEquals("Watch \"Live\"", AdStorage.getDownloadedAds(context, ID).get(0).clickActionLabel);
    }

    @Test
    public void refreshEndsWhenNoUnfinishedAdMayShowOnThisNetwork() throws Exception {
        // Both ads target zero-rated networks only; the user is now on a paid one.
        storeDownloadedAd(DEFAULT_AD.replace("\"Both\"", "\"Yes\""), 0);
        AdStorage.addDownloadedAd(context, new PlaylistItem(new JSONObject(OTHER_AD)), ID);
        AdStorage.saveNetworkType(context, "P", ID);
        // Runs on a daemon thread so a hang fails after 10 s instead of blocking the run.
        Thread refresh = new Thread(() -> {
            try {
                VideoDownloader.refreshVideos(context, true, ID);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        refresh.setDaemon(true);
        refresh.start();
        refresh.join(10000);
        assertFalse("refresh hangs", refresh.isAlive());
        // No ad can show on this network, so none is stored as next.
        assertNull(AdStorage.getNextAd(context, ID));
    }

    @Test
    public void volumeTappedBeforeTheVideoIsPreparedIsAppliedWhenItIs() throws Exception {
        BaseUrlStore.setBaseUrl(context, baseUrl());
        storeDownloadedAd(DEFAULT_AD, 0);
        AdvActivity activity = Robolectric.buildActivity(AdvActivity.class,
                new Intent(context, AdvActivity.class).putExtra("VID", ID)).setup().get();
        activity.volumeImg.performClick();
        String path = new File(context.getFilesDir(), "55.mp4").getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        shadowOf(activity.videoView).getOnPreparedListener().onPrepared(player);
        // The tap made before preparation is applied once the player is ready.
        assertEquals(0.75f, shadowOf(player).getLeftVolume(), 0);
    }

    @Test
    public void downloadsKeepNoPartialVideoAndExtractSiteFilesInFolders() throws Exception {
        // An empty click_action_url plus a zip makes the microsite come from the archive.
        String zipAd = DEFAULT_AD.replace("\"click_action_url\":\"/media/55.html\"",
                "\"click_action_url\":\"\",\"click_action_zip\":\"/media/55.zip\"");
        BaseUrlStore.setBaseUrl(context, baseUrl());
        AdStorage.saveVasAppId(context, ID);
        AdStorage.saveNetworkType(context, "W", ID);
        AdStorage.saveAdsData(context, "[" + zipAd + "]", ID);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        // One nested entry checks that folders inside the archive are created.
        for (String name : new String[] {"index.html", "img/logo.png"}) {
            out.putNextEntry(new ZipEntry(name));
            out.write(new byte[64]);
        }
        out.close();
        replies.put("/media/55.zip", new MockResponse().setBody(new Buffer().write(zip.toByteArray())));

        // The connection drops halfway through the video.
        replies.put("/media/videos/55.mp4", new MockResponse().setChunkedBody(new Buffer().write(new byte[65536]), 4096)
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        VideoDownloader.refreshVideos(context, false, ID);
        // A broken download leaves no partial video file behind.
        assertFalse(new File(context.getFilesDir(), "55.mp4").exists());

        // Without the override the default 2048-byte video is served.
        replies.remove("/media/videos/55.mp4");
        VideoDownloader.refreshVideos(context, false, ID);
        assertEquals(2048, new File(context.getFilesDir(), "55.mp4").length());
        // Archive entries are extracted under a folder named by the video id.
        assertTrue(new File(context.getFilesDir(), "55/index.html").exists());
        assertTrue(new File(context.getFilesDir(), "55/img/logo.png").exists());
    }
}
