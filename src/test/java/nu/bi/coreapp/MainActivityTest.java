package nu.bi.coreapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import binumobile.binuapp.R;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bralerel.videoadlib.api.BaseUrlStore;

import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.BinuTracker;
import nu.bi.binuproxy.ProxyServer;
import nu.bi.binuproxy.config.ProxyMode;
import nu.bi.binuproxy.http.HttpManager;
import nu.bi.coreapp.style.StyleSheet;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's jobs through MainActivity, with every address reached through a proxy on 127.0.0.1
 * that serves the pages below by path.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static MockWebServer proxy;
    /**
     * Concurrent collections, because dispatch runs on server threads while the test thread reads
     * and clears them.
     */
    private static final Map<String, String> pages = new ConcurrentHashMap<>();
    private static final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * volatile because the server thread reads it.
     */
    private static volatile boolean cacheable;

    private static final String DRAWER_APP = "<app title=\"Demo\" logo=\"http://127.0.0.1:8080/logo.png\">"
            + "<menu><menuitem action=\"share\">Share</menuitem><menuitem action=\"about\" msg=\"http://127.0.0.1:8080/about.xml\">About</menuitem>"
            + "<menuitem action=\"rate\">Rate</menuitem><menuitem action=\"usage\">Usage</menuitem></menu>"
            + "<share action=\"send\" subject=\"Try Demo\" text=\"http://demo\">Share via</share>"
            + "<drawer><menuitem href=\"home.xml\" default=\"true\">Home</menuitem><menuitem href=\"news.xml\">News</menuitem></drawer></app>";

    @Before
    public void serve() throws Exception {
        if (proxy == null) {
            proxy = new MockWebServer();
            proxy.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    // The request line holds the absolute URL a proxy receives. Cutting the scheme
                    // and host leaves the path with its query.
                    String path = request.getRequestLine().split(" ")[1].replaceFirst("^https?://[^/]+", "");
                    requests.add(request.getMethod() + " " + path);
                    // Pages are looked up without the query, e.g. "/video.xml?binuvid=1" serves
                    // "/video.xml".
                    String page = pages.get(path.replaceFirst("\\?.*", ""));
                    // A page that starts with "HTTP/" is sent as that status line. An empty page
                    // drops the connection after the request is read.
                    if (page == null) return new MockResponse().setResponseCode(404);
                    if (page.startsWith("HTTP/")) return new MockResponse().setStatus(page);
                    if (page.isEmpty()) return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
                    // cacheable picks between a 10 minute max-age and no-store for every page.
                    return new MockResponse().setBody(page).setHeader("Cache-Control", cacheable ? "max-age=600" : "no-store");
                }
            });
            proxy.start(InetAddress.getByName("127.0.0.1"), 0);
        }
        // Each test points the production proxy setting at this server again.
        ProxyServer.PRODUCTION_H2.url = "http://127.0.0.1:" + proxy.getPort();
        ProxyServer.PRODUCTION_H2.host = "127.0.0.1:" + proxy.getPort();
        pages.clear();
        requests.clear();
        cacheable = false;
        pages.put("/home.xml", "<doc title=\"Home\"><md>Welcome home</md></doc>");
        pages.put("/news.xml", "<doc title=\"News\"><md>News today</md></doc>");
        // Marks onboarding as done. Tests that want it clear these preferences.
        prefs("MainActivity").edit().putBoolean("sc_firstrun", false).commit();
        // a connected mobile network, named as on a phone
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(network, "mTypeName", "MOBILE");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /** The stylesheet and the tracker are set up once per process: leave them as a new process finds them. */
    @After
    public void leave() throws Exception {
        // Requests a test leaves running answer here, not in the next test's main looper.
        retrofit2.Retrofit retrofit = ReflectionHelpers.getStaticField(HttpManager.class, "retrofit");
        if (retrofit != null) {
            final okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) retrofit.callFactory()).dispatcher();
            // Waits until no HTTP call runs and the main looper is idle.
            waitFor(() -> calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        }
        // Cleared so the next test builds the stylesheet and tracker again.
        ReflectionHelpers.setStaticField(StyleSheet.class, "root", null);
        ReflectionHelpers.setStaticField(StyleSheet.class, "styleCache", new HashMap<String, Object>());
        ReflectionHelpers.setStaticField(BinuTracker.class, "tracker", null);
        ReflectionHelpers.setStaticField(BinuTracker.class, "flags", 0);
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Idles before each check, so posted work runs before the condition is read. The error
        // lists the requests seen, to help when a wait fails.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
        }
        throw new AssertionError("timed out; requests: " + requests);
    }

    /** A visible text on screen that contains the given text, or null. */
    private static TextView find(View view, String text) {
        // Only visible views are searched, so a hidden parent hides all its children.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void waitForText(final MainActivity activity, final String text) throws Exception {
        waitFor(() -> find(activity.getWindow().getDecorView(), text) != null);
    }

    private static MainActivity start(String app) throws Exception {
        pages.put("/app.xml", app);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // appData is set once the app page loaded. A bad or failed app page finishes the activity
        // instead.
        waitFor(() -> activity.appData != null || activity.isFinishing());
        return activity;
    }

    @Test
    public void startLoadsTheAppPageAndItsDefaultItem() throws Exception {
        MainActivity activity = start(DRAWER_APP);
        waitForText(activity, "Welcome home");
        assertEquals("Home", activity.getTitle().toString());
        assertNull(activity.findViewById(R.id.splash_content));
        Menu drawer = activity.navigationView.getMenu();
        assertEquals("News", drawer.getItem(1).getTitle().toString());
        assertNotNull(options(activity).findItem(MenuAction.SHARE.id));
        waitFor(() -> requests.stream().anyMatch(r -> r.endsWith("/logo.png")));
    }

    @Test
    public void markdownIndexShowsInlineAndRefreshReloadsIt() throws Exception {
        MainActivity activity = start("<app title=\"Md\"><md>Index text</md></app>");
        waitForText(activity, "Index text");
        // Pulling down from y 20 to 400 on the refresh widget reloads the app page, so /app.xml is
        // requested twice.
        drag(activity.findViewById(R.id.swiperefresh_widget), 50, 20, 50, 400);
        waitFor(() -> requests.stream().filter(r -> r.equals("GET /app.xml")).count() == 2);
    }

    @Test
    public void networkErrorAndInvalidPageCloseTheApp() throws Exception {
        // Malformed app XML gives "Invalid App page". Below, a 404 for the app page gives "Network
        // Error". Both finish the activity.
        MainActivity activity = start("<app></menu>");
        assertEquals("Invalid App page", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        pages.remove("/app.xml");
        final MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(second::isFinishing);
        assertEquals("Network Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onboardingPagesSkipNextAndFinish() throws Exception {
        prefs("MainActivity").edit().clear().commit();
        pages.put("/app.xml", DRAWER_APP);
        pages.put("/welcome.xml", "<doc><tabs><menuitem href=\"w1.xml\">One</menuitem><menuitem href=\"w2.xml\">Two</menuitem></tabs></doc>");
        pages.put("/w1.xml", "<doc><md>First page</md></doc>");
        pages.put("/w2.xml", "<doc><md>Second page</md></doc>");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForText(activity, "First page");
        final Button next = activity.findViewById(R.id.welcome_next);
        next.performClick();
        // On the last onboarding page Next reads "FINISH" and Skip is hidden.
        waitFor(() -> next.getText().toString().equals("FINISH"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.welcome_skip).getVisibility());
        next.performClick();
        waitForText(activity, "Welcome home");
        assertFalse(prefs("MainActivity").getBoolean("sc_firstrun", true));
    }

    @Test
    public void drawerItemsOpenPagesAndBookmarksShowWhenSaved() throws Exception {
        final MainActivity activity = start(DRAWER_APP);
        waitForText(activity, "Welcome home");
        MenuItem bookmarks = activity.navigationView.getMenu().findItem(MenuAction.BOOKMARK.id);
        assertFalse(bookmarks.isVisible());
        activity.navigationView.getMenu().performIdentifierAction(34, 0);
        waitForText(activity, "News today");
        // Saved straight into preferences while the drawer is closed. Opening the drawer must show
        // the bookmarks item.
        prefs(MenuAction.BOOKMARK.prefsName).edit().putStringSet("http://x/?binuTag=2", java.util.Collections.singleton("title=X")).commit();
        activity.drawerLayout.openDrawer(Gravity.START);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bookmarks.isVisible());
    }

    @Test
    public void bottomNavigationItemsOpenPages() throws Exception {
        final MainActivity activity = start("<app title=\"Tabs\"><bottom_nav><menuitem href=\"home.xml\" default=\"true\">Home</menuitem>"
                + "<menuitem href=\"news.xml\">News</menuitem></bottom_nav></app>");
        waitForText(activity, "Welcome home");
        BottomNavigationView bottomNav = activity.findViewById(R.id.bottom_nav);
        assertEquals(View.VISIBLE, bottomNav.getVisibility());
        // Bottom navigation item ids are their positions, so 1 is the second item, News.
        bottomNav.setSelectedItemId(1);
        waitForText(activity, "News today");
    }

    private static Menu options(MainActivity activity) {
        // Idling first lets the toolbar menu be built before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static MenuItem titled(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) return menu.getItem(i);
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // One event with equal down and event times and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A finger moved over the view from one point to another. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        // Ten evenly spaced moves between the ends. Equal ends, as further down, give a tap.
        for (int i = 1; i <= 10; i++) touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long count(String request) {
        return requests.stream().filter(request::equals).count();
    }

    @Test
    public void contentPageShowsEachKind() throws Exception {
        pages.put("/home.xml", "<doc title=\"Kinds\"><list id=\"favs\" action=\"fav\" autotab=\"show\"><filter id=\"cat\" prompt=\"Pick\">"
                + "<option value=\"\" default=\"true\">All</option><option value=\"b\">Only B</option></filter>"
                + "<item href=\"a.xml\" id=\"a\" tags=\"a\"><md>Item A</md></item><item href=\"b.xml\" id=\"b\" tags=\"b\"><md>Item B [more](c.xml)</md></item>"
                + "<item id=\"c\" action=\"info\"><md>Item C</md></item></list>"
                + "<md>Some text</md><img src=\"pic.png\" mode=\"onclick\"/><cards><item><md>Card one</md></item></cards>"
                + "<button href=\"news.xml\" type=\"nav\">Next</button><button type=\"refresh\">Reload</button>"
                + "<analysis category=\"page\" action=\"open\" name=\"kinds\"/></doc>");
        pages.put("/b.xml", "<doc><md>Bee page</md><cards><item><img src=\"card.png\"/></item></cards></doc>");
        // events go to the Piwik tracker at once
        if (nu.bi.binuproxy.AppConfig.instance == null) {
            nu.bi.binuproxy.AppConfig.instance = new nu.bi.binuproxy.AppConfig(ProxyServer.PRODUCTION_H2, new HashMap<String, String>());
        }
        nu.bi.binuproxy.AppConfig.instance.dispatchInterval = 0;
        // Tracker hits go to this server and show up in requests.
        ProxyServer.PRODUCTION_H2.trackingUrl = "http://127.0.0.1:" + proxy.getPort() + "/piwik.php";
        ReflectionHelpers.setStaticField(BinuTracker.class, "tracker", null);
        final MainActivity activity = start(DRAWER_APP.replace("</app>", "<analysis platform=\"piwik\" siteid=\"7\"/></app>"));
        final View screen = activity.getWindow().getDecorView();
        waitForText(activity, "Card one");
        waitForText(activity, "Some text");
        waitFor(() -> requests.stream().anyMatch(r -> r.contains("e_c=page") && r.contains("e_a=open") && r.contains("e_n=kinds")));
        // The picture is the third child of the text's parent.
        ImageView image = (ImageView) ((ViewGroup) find(screen, "Some text").getParent()).getChildAt(2);
        // With mode="onclick" the picture is only fetched once it is tapped.
        assertFalse(requests.stream().anyMatch(r -> r.endsWith("/pic.png")));
        image.performClick();
        waitFor(() -> requests.stream().anyMatch(r -> r.endsWith("/pic.png")));
        ((Spinner) activity.findViewById(R.id.filter_spinner)).setSelection(1);
        // Option "b" keeps only items tagged b.
        waitFor(() -> find(screen, "Item A") == null && find(screen, "Item B") != null);
        final TextView itemB = find(screen, "Item B");
        final CheckBox toggle = ((View) itemB.getParent()).findViewById(R.id.fav_toggle);
        // Waits for layout, so the text ends left of the favourite toggle.
        waitFor(() -> itemB.getWidth() > 0 && itemB.getRight() <= toggle.getLeft());
        // Item C has its own action, so it shows no favourite toggle.
        assertEquals(View.GONE, ((View) find(screen, "Item C").getParent()).findViewById(R.id.fav_toggle).getVisibility());
        toggle.performClick();
        assertTrue(prefs("favs").contains("b"));
        // A drag without movement is a tap on Item B's row, which opens b.xml.
        drag((View) itemB.getParent(), itemB.getLeft() + 2, itemB.getTop() + 2, itemB.getLeft() + 2, itemB.getTop() + 2);
        waitForText(activity, "Bee page");
        waitFor(() -> requests.stream().anyMatch(r -> r.endsWith("/card.png"))); // the tap paused list images
        assertNotNull(activity.findViewById(R.id.tab_content));
        // Back returns to the content page. "Next" is held so the wait can tell the reloaded
        // button from the old one.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        final View next = find(screen, "Next");
        find(screen, "Reload").performClick();
        // The refresh button fetches home.xml again and rebuilds the views.
        waitFor(() -> count("GET /home.xml") == 2 && find(screen, "Next") != null && find(screen, "Next") != next);
        find(screen, "Next").performClick();
        waitForText(activity, "News today");
    }

    @Test
    public void badPageShowsTheErrorDocumentAndPullRefreshes() throws Exception {
        // A page that is not a doc shows the error document.
        pages.put("/home.xml", "<html/>");
        MainActivity activity = start(DRAWER_APP);
        waitForText(activity, "could not be shown");
        pages.put("/home.xml", "HTTP/1.1 500 EPERM");
        drag(activity.findViewById(R.id.swiperefresh_widget), 50, 20, 50, 400);
        waitForText(activity, "not available on your current network or plan: EPERM");
        assertEquals("Not available", activity.getTitle().toString());
        pages.put("/news.xml", ""); // the connection drops
        activity.navigationView.getMenu().performIdentifierAction(34, 0);
        waitForText(activity, "could not be loaded: Network Error");
        pages.put("/news.xml", "<doc><md>Fixed now</md></doc>");
        drag(activity.findViewById(R.id.swiperefresh_widget), 50, 20, 50, 400);
        waitForText(activity, "Fixed now");
    }

    @Test
    public void bookmarksAreAddedListedAndSwipedAway() throws Exception {
        pages.put("/home.xml", "<doc title=\"Home\"><md>Welcome home</md><bookmark title=\"Saved home\" days=\"7\"/></doc>");
        final MainActivity activity = start(DRAWER_APP);
        waitForText(activity, "Welcome home");
        options(activity).performIdentifierAction(MenuAction.BOOKMARK.id, 0);
        // The bookmark key is the page URL with the bookmark's days as binuTag.
        assertTrue(prefs(MenuAction.BOOKMARK.prefsName).contains("http://127.0.0.1:8080/home.xml?binuTag=7"));
        activity.drawerLayout.openDrawer(Gravity.START);
        activity.navigationView.getMenu().performIdentifierAction(MenuAction.BOOKMARK.id, 0);
        waitForText(activity, "Saved home");
        RecyclerView list = activity.findViewById(R.id.recyclerview_fragment);
        View row = list.getChildAt(0);
        // A horizontal drag across the row swipes it away and removes the bookmark.
        drag(list, 10, row.getTop() + 5, row.getWidth() - 10, row.getTop() + 5);
        assertTrue(prefs(MenuAction.BOOKMARK.prefsName).getAll().isEmpty());
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void shareItemsOpenAChooserWithTheExtras() throws Exception {
        pages.put("/home.xml", "<doc title=\"Home\"><md>Welcome home</md><share action=\"send\" subject=\"Page\" text=\"http://page\">Share page</share></doc>");
        MainActivity activity = start(DRAWER_APP);
        waitForText(activity, "Welcome home");
        Menu menu = options(activity);
        // The page's own share item is the one with id Menu.NONE.
        menu.performIdentifierAction(Menu.NONE, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Page", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
        activity.onOptionsItemSelected(titled(menu, "Share"));
        chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Try Demo", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void optionsMenuRunsUsageAboutAndRate() throws Exception {
        pages.put("/about.xml", "<doc><md>About us</md></doc>");
        MainActivity activity = start(DRAWER_APP);
        waitForText(activity, "Welcome home");
        Menu menu = options(activity);
        assertNull(menu.findItem(MenuAction.CONFIG.id));
        activity.onOptionsItemSelected(menu.findItem(MenuAction.USAGE.id));
        // Usage asks for a permission with request code 0. Even an empty answer leads to the
        // "Received…" dialog.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Received"));
        activity.onOptionsItemSelected(menu.findItem(MenuAction.RATE.id));
        // Rate opens the store page for this package.
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onOptionsItemSelected(menu.findItem(MenuAction.ABOUT.id));
        waitForText(activity, "About us");
    }

    @Test
    public void appDialogsFollowTheirModeAndCount() throws Exception {
        String app = "<app title=\"D\"><md>x</md><dialog id=\"w1\" mode=\"once\" title=\"Hi\">Welcome aboard</dialog></app>";
        start(app);
        // mode="once": the second start shows no dialog.
        assertEquals("Welcome aboard", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.reset();
        start(app);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        app = "<app title=\"D\"><md>x</md><dialog action=\"rate\" atcount=\"5\">Rate us</dialog></app>";
        // atcount="5" is compared with nav_count in the library's preferences. At 3 there is no
        // dialog, at 9 it shows.
        prefs("BinuProxy").edit().putInt("nav_count", 3).commit();
        start(app);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        prefs("BinuProxy").edit().putInt("nav_count", 9).commit();
        start(app);
        assertEquals("Rate us", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void bannerFollowsStatusAndOpensItsInfoPage() throws Exception {
        pages.put("/free.xml", "<doc><md>Free info</md></doc>");
        MainActivity activity = start("<app title=\"B\" showfree=\"true\"><md>x</md></app>");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner).getVisibility());
        BinuProxy.dispatchChange(1, BinuProxy.ConnectivityStatus.OFFLINE);
        waitForText(activity, activity.getString(R.string.banner_title_offline));
        BinuProxy.dispatchChange(1, BinuProxy.ConnectivityStatus.ONLINE);
        BinuProxy.dispatchChange(2, BinuProxy.SubscriptionStatus.FREE);
        waitForText(activity, activity.getString(R.string.banner_title_freedata));
        activity.findViewById(R.id.banner_info).performClick();
        waitForText(activity, "Free info");
    }

    @Test
    public void pageWithTheVideoParameterAsksForAnAd() throws Exception {
        pages.put("/video.xml", "<doc><md>Video page</md></doc>");
        MainActivity activity = start("<app title=\"V\"><drawer><menuitem href=\"video.xml?binuvid=1\" default=\"true\">Video</menuitem></drawer></app>");
        waitForText(activity, "Video page");
        assertNull(BaseUrlStore.getBaseUrl(activity)); // no ad on a network of unknown price
        // On Wi-Fi, opening the video page again asks for an ad.
        BinuProxy.dispatchChange(1, BinuProxy.ConnectivityStatus.WIFI);
        activity.drawerLayout.openDrawer(Gravity.START);
        activity.navigationView.getMenu().performIdentifierAction(activity.navigationView.getMenu().getItem(0).getItemId(), 0);
        waitFor(() -> BaseUrlStore.getBaseUrl(activity) != null);
        assertEquals(activity.getString(R.string.vacBaseUrl), BaseUrlStore.getBaseUrl(activity));
    }

    @Test
    public void webPageLoadsThroughTheProxyModeItAsksFor() throws Exception {
        // proxymode="native" sets the JVM proxy properties while the web page is shown. Leaving
        // the page clears them.
        pages.put("/home.xml", "<doc title=\"Web\"><webview href=\"http://127.0.0.1:8080/page.html\" proxymode=\"native\"/></doc>");
        final MainActivity activity = start(DRAWER_APP);
        waitFor(() -> activity.findViewById(R.id.webview_content) != null);
        CustomWebView web = activity.findViewById(R.id.webview_content);
        assertEquals(ProxyMode.NATIVE, web.getProxyMode());
        assertEquals("http://127.0.0.1:8080/page.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar_content).getVisibility());
        activity.navigationView.getMenu().performIdentifierAction(34, 0);
        waitForText(activity, "News today");
        assertNull(System.getProperty("http.proxyHost"));
    }

    @Test
    public void newVersionClearsTheHttpCacheAndReportsInstalledApps() throws Exception {
        cacheable = true;
        // With this previous version the cache is kept. The second start reads /app.xml from its
        // 10 minute cached copy, so it is fetched once.
        ReflectionHelpers.setStaticField(MainActivity.class, "previousVersionCode", 55);
        String app = "<app title=\"A\" sendapps=\"true\"><md>x</md></app>";
        start(app);
        start(app);
        assertEquals(1, count("GET /app.xml"));
        // With -1 the HTTP cache is cleared: /app.xml is fetched again, and sendapps posts /apps
        // once.
        ReflectionHelpers.setStaticField(MainActivity.class, "previousVersionCode", -1);
        start(app);
        assertEquals(2, count("GET /app.xml"));
        waitFor(() -> count("POST /apps") == 1);
    }

    @Test
    public void menusWithNoItemsOrWithSkippedItemsOpenTheRightPages() throws Exception {
        // Empty menus give no options items and do not finish the activity.
        final MainActivity bare = start("<app title=\"Bare\"><menu></menu><bottom_nav></bottom_nav></app>");
        waitFor(() -> "Bare".equals(bare.getTitle().toString()));
        assertEquals(0, options(bare).size());
        assertFalse(bare.isFinishing());
        // an options item with no action and a drawer item with an unknown one are not shown
        pages.put("/about.xml", "<doc><md>About us</md></doc>");
        MainActivity activity = start("<app title=\"Skips\"><menu><menuitem href=\"home.xml\">Home</menuitem>"
                + "<menuitem action=\"about\" msg=\"http://127.0.0.1:8080/about.xml\">About</menuitem></menu>"
                + "<drawer><menuitem action=\"later\">Later</menuitem><menuitem href=\"home.xml\" default=\"true\">Home</menuitem>"
                + "<menuitem href=\"news.xml\">News</menuitem></drawer></app>");
        waitForText(activity, "Welcome home");
        Menu drawer = activity.navigationView.getMenu();
        drawer.performIdentifierAction(titled(drawer, "News").getItemId(), 0);
        waitForText(activity, "News today");
        activity.onOptionsItemSelected(options(activity).findItem(MenuAction.ABOUT.id));
        waitForText(activity, "About us");
    }

    @Test
    public void pictureLinkOpensItsPageWithTitleAndEmptyCardsAndAFilterChoiceTheNextListLacksAreShown() throws Exception {
        pages.put("/home.xml", "<doc title=\"Home\"><md>Tap the picture</md><img src=\"pic.png\" href=\"picked.xml\"/><cards></cards>"
                + "<list action=\"fav\"><filter id=\"cat\"><option value=\"\">All</option><option value=\"#SELECTED\">Picked</option></filter>"
                + "<item id=\"a\"><md>Item A</md></item></list></doc>");
        // the same filter on a list without favourites, which has no "#SELECTED" option
        pages.put("/picked.xml", "<doc title=\"Picked\"><list><filter id=\"cat\"><option value=\"\">All</option>"
                + "<option value=\"#SELECTED\">Picked</option></filter><item><md>Picked item</md></item></list></doc>");
        final MainActivity activity = start(DRAWER_APP);
        final View screen = activity.getWindow().getDecorView();
        waitForText(activity, "Item A");
        ((Spinner) activity.findViewById(R.id.filter_spinner)).setSelection(1);
        waitFor(() -> find(screen, "Item A") == null);
        final ImageView picture = (ImageView) ((ViewGroup) find(screen, "Tap the picture").getParent()).getChildAt(1);
        waitFor(() -> picture.getWidth() > 0);
        // The picture's href opens picked.xml. Its list has no "#SELECTED" option, and the page
        // still shows with its title.
        picture.performClick();
        waitForText(activity, "Picked item");
        assertEquals("Picked", activity.getTitle().toString());
    }

    @Test
    public void walkthroughPicturesFillTheirPageAndPagesKeepAnswersThatComeLate() throws Exception {
        prefs("MainActivity").edit().clear().commit();
        pages.put("/app.xml", DRAWER_APP);
        pages.put("/welcome.xml", "<doc><tabs><menuitem href=\"w1.xml\">One</menuitem><menuitem href=\"w2.xml\">Two</menuitem>"
                + "<menuitem href=\"w3.xml\">Three</menuitem><menuitem href=\"w4.xml\">Four</menuitem></tabs></doc>");
        pages.put("/w1.xml", "<doc><md>First page</md><img src=\"pic.bmp\" binuimgopt=\"false\"/></doc>");
        pages.put("/w2.xml", "<doc><md>Second page</md></doc>");
        pages.put("/w3.xml", "<doc><md>Third page</md></doc>");
        pages.put("/w4.xml", ""); // the connection drops
        // a black picture 4 pixels wide and 2 high, in a BMP file whose bytes are all below 0x80
        byte[] bmp = java.nio.ByteBuffer.allocate(78).order(java.nio.ByteOrder.LITTLE_ENDIAN).put("BM".getBytes()).putInt(78).putInt(0)
                .putInt(54).putInt(40).putInt(4).putInt(2).putShort((short) 1).putShort((short) 24).putInt(0).putInt(24).array();
        // ISO-8859-1 maps each byte to one char. With every byte below 0x80, the UTF-8 body sent
        // has the same bytes.
        pages.put("/pic.bmp", new String(bmp, java.nio.charset.StandardCharsets.ISO_8859_1));
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        final View screen = activity.getWindow().getDecorView();
        waitForText(activity, "First page");
        waitForText(activity, "Second page");
        final ImageView picture = (ImageView) ((ViewGroup) find(screen, "First page").getParent()).getChildAt(1);
        waitFor(() -> {
            // Advances the clock 100 ms each time, so delayed tasks such as the image load can
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                    && ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == picture.getWidth();
        });
        // The picture fills its page: its bitmap is as wide as the view and as high as the page.
        assertEquals(((View) picture.getParent().getParent()).getHeight(), ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap().getHeight());
        retrofit2.Retrofit retrofit = ReflectionHelpers.getStaticField(HttpManager.class, "retrofit");
        final okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) retrofit.callFactory()).dispatcher();
        // the third page is asked for and let go before its answer comes; it shows when the user comes back
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.welcome_viewpager);
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        // The third page's request finishes while its page is off screen.
        waitFor(() -> count("GET /w3.xml") == 1 && calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        pager.setCurrentItem(1);
        waitForText(activity, "Third page");
        // the fourth page's request fails after the user left the app
        pager.setCurrentItem(2);
        // the proxy library registered its receiver with an earlier test's Application, so it has none to unregister here
        Object receiver = ReflectionHelpers.getStaticField(BinuProxy.class, "connectivityReceiver");
        ReflectionHelpers.setStaticField(BinuProxy.class, "connectivityReceiver", null);
        // The fourth page's request is still pending when the activity is destroyed. Its failure
        // must show no toast.
        controller.pause().stop().destroy();
        ReflectionHelpers.setStaticField(BinuProxy.class, "connectivityReceiver", receiver);
        waitFor(() -> count("GET /w4.xml") > 0 && calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhoneInTurkishUsesTheProductionProxy() throws Exception {
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(new java.util.Locale("tr", "TR"));
        try {
            nu.bi.binuproxy.AppConfig.instance = null;
            start(DRAWER_APP);
            assertEquals(ProxyServer.PRODUCTION_H2, nu.bi.binuproxy.AppConfig.instance.settings);
        } finally {
            java.util.Locale.setDefault(locale);
            // Restored, so later tests find the configuration the library holds.
            nu.bi.binuproxy.AppConfig.instance = BinuProxy.getConfig(); // as the other tests find it
        }
    }
}
