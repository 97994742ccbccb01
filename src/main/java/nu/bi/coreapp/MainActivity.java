/*
 * Hosts the app shell. It shows a splash screen, starts the proxy, downloads an XML app page from
 * the start URL and turns it into the toolbar, navigation drawer, bottom navigation, options menu
 * and content fragments. Control runs from onCreate to the proxy init callback, then to either a
 * first-run walkthrough or loadIndex. From there it goes to the parsed AppConfig, an optional
 * style load, applyAppConfig, and finally either setupBottomNav or the default drawer action. The
 * steps share state through fields: appData holds the parsed page, menuData and menuNode hold the
 * current options and bottom menus, and selectedMenuItemOrder holds the drawer choice kept across
 * recreation. Menu item orders double as indexes into the node lists, so the selection handlers
 * look nodes up by order.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.design.internal.SnackbarContentLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.SnackbarManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import binumobile.binuapp.R;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.BinuTracker;
import nu.bi.binuproxy.ProxyServer;
import nu.bi.binuproxy.ProxyHelper;
import nu.bi.binuproxy.http.ErrorHttpGet;
import nu.bi.binuproxy.http.HttpManager;

import nu.bi.coreapp.nodes.AnalyticsNode;
import nu.bi.coreapp.nodes.AppConfig;
import nu.bi.coreapp.nodes.Article;
import nu.bi.coreapp.nodes.BottomNav;
import nu.bi.coreapp.nodes.MarkdownNode;
import nu.bi.coreapp.nodes.MenuItemNode;
import nu.bi.coreapp.nodes.MenuNode;
import nu.bi.coreapp.nodes.MessageDialog;
import nu.bi.coreapp.nodes.NavDrawer;
import nu.bi.coreapp.nodes.ScriptNode;
import nu.bi.coreapp.nodes.ShareNode;
import nu.bi.coreapp.nodes.StyleLoader;

import nu.bi.coreapp.style.StyleSheet;

import nu.bi.coreapp.xml.Element;
import nu.bi.coreapp.xml.XmlParser;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.xmlpull.v1.XmlPullParserException;

import retrofit2.Call;
import retrofit2.Response;

import static nu.bi.coreapp.AppConfig.settings;

public class MainActivity extends AppCompatActivity {

    /**
     * Static, so it outlives a single activity instance. It is assigned from BinuProxy.getInstance
     * on every onCreate.
     */
    private static BinuProxy proxy = null;

    /**
     * A value of -1 means the stored version code has not been read yet. Once isNewVersion reads
     * it, the cached value stays for the life of the process, so every later call in that process
     * gives the same answer even after the new code is stored.
     */
    private static int previousVersionCode = -1;
    /**
     * Order of the last drawer item picked. onSaveInstanceState saves it under "menuItemId", and
     * applyAppConfig reads it back as the drawer index to select.
     */
    int selectedMenuItemOrder;
    /**
     * Stays null until the start page parses to an APP element. setupBottomNav treats null as the
     * sign that the page has not been loaded yet.
     */
    AppConfig appData;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    BottomNavigationView bottomNav;
    ViewGroup mainContent;
    private ProgressBar progressBar;
    AppBarLayout appBar;
    private Toolbar toolbar;
    ApplicationInfo appInfo;
    /**
     * Holds an icon loader for each drawer or bottom-navigation item that uses a remote icon URL,
     * keeping a reference after bind.
     */
    final List<MenuItemIcon> navItems = new ArrayList<>();
    /**
     * Bottom-navigation node currently shown. The bottom selection listener reads it to map an
     * item id back to its node.
     */
    private BottomNav menuNode;
    /**
     * Options-menu node taken from appData in onCreateOptionsMenu. The ABOUT case of
     * onOptionsItemSelected reads it to find the tapped node.
     */
    private MenuNode menuData;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is fixed to portrait before the layout is set, so the activity always
        // inflates the portrait layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        appBar = (AppBarLayout)findViewById(R.id.appBar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        Toolbar mActionBarToolbar = toolbar;
        getDelegate().setSupportActionBar(mActionBarToolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The toolbar stays hidden through the splash phase. applyAppConfig makes it visible once
        // the page is loaded.
        toolbar.setVisibility(View.GONE);
        // Settings must be built here, before any code below reads settings for colors, proxy
        // extras or flags.
        settings = new nu.bi.coreapp.AppConfig.Settings(this);

        // Filter preferences are cleared on each creation, so no filter choice carries over into a
        // new activity instance.
        AppUtil.clearFilterPreferences(this);

        StyleSheet.loadStylesheet(this);
        // The banner helper needs its context set before showBanner runs. The banner stays hidden
        // until applyAppConfig decides from the page whether to show it.
        BannerHelper.appContext = this;
        BannerHelper.showBanner(MainActivity.this, null, null, null);
        BannerHelper.bannerView.setVisibility(View.GONE);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        // The click handler queues a snackbar by working on the snackbar manager's state directly
        // under its lock.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar snackbar = Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG);
                // The snackbar has no action, so its action view is hidden
                TextView actionView = ((SnackbarContentLayout) snackbar.mView.getChildAt(0)).getActionView();
                TextUtils.isEmpty("Action");
                actionView.setVisibility(View.GONE);
                actionView.setOnClickListener(null);
                // Queue the snackbar with the snackbar manager
                SnackbarManager manager = SnackbarManager.getInstance();
                int duration = snackbar.mDuration;
                SnackbarManager.Callback callback = snackbar.mManagerCallback;
                synchronized (manager.mLock) {
                    // If this snackbar is already the current one, only its duration is updated
                    // and its timeout restarted, and nothing new is queued.
                    if (manager.isCurrentSnackbarLocked(callback)) {
                        manager.mCurrentSnackbar.duration = duration;
                        manager.mHandler.removeCallbacksAndMessages(manager.mCurrentSnackbar);
                        manager.scheduleTimeoutLocked(manager.mCurrentSnackbar);
                        return;
                    }
                    // If it is already queued next, only its duration changes. Otherwise a new
                    // record replaces whatever was next.
                    if (manager.isNextSnackbarLocked(callback)) {
                        manager.mNextSnackbar.duration = duration;
                    } else {
                        manager.mNextSnackbar = new SnackbarManager.SnackbarRecord(duration, callback);
                    }
                    // When a current snackbar exists and cancelling it succeeds, the method
                    // returns and the queued one waits for that dismissal. Only with no current
                    // snackbar (or a failed cancel) is the next one shown at once.
                    if (manager.mCurrentSnackbar != null && manager.cancelSnackbarLocked(manager.mCurrentSnackbar, 4)) {
                        return;
                    }
                    manager.mCurrentSnackbar = null;
                    manager.showNextSnackbarLocked();
                }
            }
        });
        // The button is wired up and then hidden immediately, so it is not visible on start.
        fab.hide(null, true);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's navigation button. syncState sets the icon
        // to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar
        );
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        // Replace vector drawables with tinted drawables using our specified color
        toolbar.setNavigationIcon(AppUtil.tintDrawable(this, R.drawable.ic_menu_black_24dp, settings.actionBarIconColor));
        toolbar.setOverflowIcon(AppUtil.tintDrawable(this, R.drawable.ic_more_vert_black_24dp, settings.actionBarIconColor));
        toolbar.setTitleTextColor(settings.actionBarIconColor);


        progressBar = (ProgressBar) findViewById(R.id.content_progressbar);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        mainContent = (ViewGroup) findViewById(R.id.main_content);
        appInfo = getApplicationInfo();


        // The splash is inflated into mainContent itself. removeSplashContent later removes it by
        // its id, leaving the rest of mainContent in place.
        getLayoutInflater().inflate(R.layout.splash_screen, mainContent);
        findViewById(R.id.splash_progress);

        // The mode name is upper-cased to match an enum constant name. A name with no matching
        // constant makes valueOf throw, and the mode falls back to SANDBOX.
        ProxyServer mode;
        try {
            mode = ProxyServer.valueOf("production_h2".toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException iae) {
            mode = ProxyServer.SANDBOX;
        }
        // These extras go into the proxy configuration together with the mode.
        Map<String, String> extras = new HashMap<>();
        extras.put("versionTag", "3.1.8");
        extras.put("buildId", Integer.toString(settings.buildId));
        extras.put("channel", settings.channel);
        extras.put("productCode", settings.productCode);
        // The proxy config is a process-wide singleton, created only on the first onCreate. A
        // recreated activity reuses the first mode and extras, while useHttpInterceptor is
        // reassigned each time.
        if (nu.bi.binuproxy.AppConfig.instance == null) {
            nu.bi.binuproxy.AppConfig.instance = new nu.bi.binuproxy.AppConfig(mode, extras);
        }
        nu.bi.binuproxy.AppConfig proxyConfig = nu.bi.binuproxy.AppConfig.instance;
        proxyConfig.useHttpInterceptor = settings.useHttpInterceptor;
        proxy = BinuProxy.getInstance(this, getResources().getInteger(R.integer.binuAppId), proxyConfig, new BinuProxy.InitCallback() {
            @Override
            public final void onInitSuccess() {
                final String onBoardingUrl = getResources().getString(R.string.onBoardingUrl);
                // On the first run with a non-empty onboarding URL, the walkthrough replaces the
                // splash and the app page is not fetched yet; setupBottomNav loads it later when
                // appData is still null. Otherwise the page is fetched right away.
                if (settings.firstRun && !onBoardingUrl.isEmpty()) {
                    removeSplashContent();
                    WalkthroughFragment fragment = WalkthroughFragment.newInstance(onBoardingUrl, false);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // Popping back to the first entry with flag 0 keeps that entry and drops the
                    // rest before the walkthrough replaces the content.
                    if (fragmentManager.getBackStackEntryCount() > 0) {
                        fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), 0);
                    }
                    fragmentManager.beginTransaction().replace(R.id.main_content, fragment).commit();
                } else {
                    loadIndex(savedInstanceState);
                }
            }

            @Override
            public final void onInitFailure() {
                Toast.makeText(MainActivity.this, "Network Config Error", Toast.LENGTH_LONG).show();
              	if (settings.devMenuEnabled) {
					MenuHelper.showDevMenu(MainActivity.this);
				}
				finish();
            }
        });
        // Each status change updates the stored license or connection type before the banner is
        // redrawn, so the banner reflects the new value.
        BinuProxy.setStatusListener(new BinuProxy.StatusListener(){
            @Override
            public final void onNetworkStatusChanged(BinuProxy.SubscriptionStatus status) {
				AppUtil.setLicense(status);
                BannerHelper.refresh();
            }

            @Override
            public final void onConnectivityChanged(BinuProxy.ConnectivityStatus status) {
				AppUtil.setConnectionType(status);
            	BannerHelper.refresh();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are reapplied on every focus gain while fullScreen is set, and the
        // support action bar is hidden along with them.
        if (hasFocus && settings.fullScreen) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE);
            getDelegate().getSupportActionBar().hide();
        }
    }

    @Override
    public void onBackPressed() {
        // With fewer than two back-stack entries, the first back press opens a closed drawer that
        // has items and shows a hint toast. A back press with the drawer already open, or with an
        // empty drawer, finishes the activity. With two or more entries the default pop applies.
        if (getSupportFragmentManager().getBackStackEntryCount()<2) {
            if (!drawerLayout.isDrawerOpen(Gravity.START) && navigationView.getMenu().size()>0) {
                        if (navigationView.getMenu().size()>0) {
                            drawerLayout.openDrawer(Gravity.START);
                            Toast.makeText(this, R.string.nav_drawer_exit, Toast.LENGTH_SHORT).show();
                            return;
                        }
            }
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The options menu is built only after the page has loaded. Before that, only the
        // developer item can be added.
        if (appData != null) {
            menuData = appData.menu;
            if (menuData != null) {
                // Nothing is added when the menu passed in is the drawer's own menu.
                if (navigationView.getMenu() != menu) {
                    MenuNode menuNode = menuData;
                    int i = 0;
                    // A menu node with no items adds nothing.
                    for (MenuItemNode item : menuNode.items == null || menuNode.items.isEmpty() ? new ArrayList<MenuItemNode>() : menuNode.items) {
                        MenuAction action = item.action;
                        // Items with no action or an UNKNOWN action are skipped, but i still
                        // advances, which keeps each order equal to the node's list index.
                        if (action != null && action != MenuAction.UNKNOWN) {
                            // The order is the item's index in menuData.items, skipped items
                            // included, so onOptionsItemSelected finds the node by it.
                            menu.add(0, action.id, i, item.text.trim())
                                    .setIcon(AppUtil.tintDrawable(this, action.iconRes, settings.actionBarIconColor));
                        }
                        i++;
                    }
                }
            }
        }
        // Devmode menu is always added ...
        if (settings.devMenuEnabled) {
            MenuAction action = MenuAction.CONFIG;
            menu.add(0, action.id, 33, action.titleRes);
        }
        // Always returns true, so the menu is shown even when it has no items.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Dispatches on the action decoded from the item id. Every case falls through to the
        // superclass call, and its result is returned.
        switch (MenuAction.fromId(id)) {
            case USAGE:
                MenuHelper.showUsage(this, item, appInfo.uid);
                break;
            case ABOUT:
                MenuNode menuNode = menuData;
                // The item order is the item's index into the menu node list.
                int index = item.getOrder();
                // The node is looked up only when the order is a valid index into menuData.items;
                // any other order gives null.
                MenuItemNode menuItemNode =
                        menuNode.items != null && !menuNode.items.isEmpty() && index < menuNode.items.size()
                                ? menuNode.items.get(index) : null;
                MenuHelper.openUrl(this, item, menuItemNode.message);
                break;
            case RATE:
                MenuHelper.rateApp(this);
                break;
            case SHARE:
                // Sharing uses the share node from the loaded page.
                MenuHelper.share(this, item, appData.share);
                break;
            case CONFIG:
                MenuHelper.showDevMenu(this);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The banner is refreshed on every start, so license or connection changes made while the
        // activity was stopped are shown.
        BannerHelper.refresh();
        if (CustomWebView.usingExternalMode) { // Check if we need to exit after returning from external mode
            // The flag is reset before the back press so the exit step runs only once after
            // returning from external mode.
            CustomWebView.usingExternalMode = false;
            onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Stores the drawer order under the key that applyAppConfig reads back as the selected
        // index.
        outState.putInt("menuItemId", selectedMenuItemOrder);
        super.onSaveInstanceState(outState);
    }


    final void loadIndex(final Bundle savedInstanceState) {

        // The HTTP cache is cleared when the stored version code is older than this build, so
        // cached pages from an older version are not reused.
        if (isNewVersion()) {
            HttpManager.clearCache();
        }
        // The anonymous ErrorHttpGet handles the start-URL response in one of three callbacks:
        // success, failure or error.
        new ErrorHttpGet(settings.startUrl) {
            @Override
            public final void onSuccess(Response<ResponseBody> response, String responseString) {
                XmlParser parser = new XmlParser();
                try {
                    Element element = (Element) parser.parse(new StringReader(responseString));

                     // Only a root element of kind APP is used. Any other parsed root changes
                     // nothing and leaves the splash in place.
                     if (element != null && element.kind==Element.ElementType.APP) {
                        // url is the request URL held by the ErrorHttpGet. It is passed with the
                        // parsed element to build the page config.
                        appData = new AppConfig(element, url);
                         removeSplashContent();
                        final String logoUrl = appData.logo;
                        ImageView logoView = (ImageView)toolbar.findViewById(R.id.toolbar_image);
                        // With a logo, the text title is turned off and the logo is loaded.
                        // optimizeUrl takes the view's layout width and fills map, and its "dw"
                        // entry gives the width the image is resized to, with height 0.
                        if (logoUrl != null && !logoUrl.isEmpty()) {
                            getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(false);
                            ViewGroup.LayoutParams params = logoView.getLayoutParams();
                            HashMap<String, Integer> map = new HashMap<>();
                            final String uri = ProxyHelper.optimizeUrl(params.width, 0, logoUrl, map);
                            new ImageRequest();
                            ImageRequest req = ImageRequest.load(uri).resize(map.get("dw").intValue(), 0);
                            req.priority = Picasso.Priority.LOW;
                            req.into(logoView);
                        } else {
                            logoView.setVisibility(View.GONE);
                        }
                        final AppConfig finalAppData = appData;
                        // Tracking is enabled once per analytics node, using that node's platform
                        // code, site id and navigate flag. The shared tracker instance is assigned
                        // to the proxy config on each pass.
                        Iterator it = finalAppData.analytics.values().iterator();
                        while (it.hasNext()) {
                            final AnalyticsNode node = (AnalyticsNode)it.next();
                            final nu.bi.binuproxy.AppConfig proxyConfig = BinuProxy.getConfig();
                            final Context context = getApplicationContext();
                            final int pn = node.platform.code;
                            final String siteId = node.siteId;
                            final boolean navigate = node.navigate;
                            proxyConfig.tracker = BinuTracker.getInstance(context);
                            BinuTracker.enable(proxyConfig, pn, siteId, navigate);
                        }


                        final ScriptNode style = finalAppData.style;
                        final ArrayList dialogs = finalAppData.dialogs;
                        final ShareNode share = finalAppData.share;
                        // The stylesheet is fetched from styleUrl when the page has no inline
                        // style node or that node's text is non-empty, and only if styleUrl is
                        // set. The callback then runs the same steps as the else branch, but only
                        // after the style has loaded.
                        if ((style == null || !style.text.isEmpty()) && finalAppData.styleUrl != null) {
                            AppConfig.OnComplete callback = new AppConfig.OnComplete() {
                                @Override
                                public final 
                                void onComplete() {
                                    if (dialogs != null) {
                                        for (Iterator iterator = dialogs.iterator(); iterator.hasNext(); ) {
                                            ((MessageDialog) iterator.next()).show(MainActivity.this, share);
                                        }
                                    }
                                    // Config is applied before the title is set.
                                    // invalidateOptionsMenu then makes onCreateOptionsMenu rebuild
                                    // the menu from the newly loaded appData.
                                    applyAppConfig(savedInstanceState);

                                    final String title = appData.title;
                                    setTitle(title == null ? "" : title);
                                    invalidateOptionsMenu();
                                }
                            };
                            new StyleLoader(finalAppData, finalAppData.styleUrl, callback);
                        } else {
                            if (dialogs != null) {
                                for (Iterator iterator = dialogs.iterator(); iterator.hasNext(); ) {
                                    ((MessageDialog)iterator.next()).show(MainActivity.this, share);
                                }
                            }
                            applyAppConfig(savedInstanceState);

                            final String title = appData.title;
                            setTitle(title == null ? "" : title);
                            invalidateOptionsMenu();
                        }
                        // isNewVersion keeps its cached answer, so this is still true on the first
                        // load after an update even though the new code was already stored.
                        if (isNewVersion() && appData.sendApps) {
                            new AppUtil.ReportAppsTask().execute(new Context[]{getApplicationContext()});
                        }
                    } // if appData
                } catch (IOException e) {
                    // A read error is only logged, and the splash stays on screen.
                    Log.e("MainActivity", "onSuccess: IOException " + url, e);
                } catch (XmlPullParserException | ClassCastException e) {
                    if (e instanceof XmlPullParserException) {
                        AppUtil.logXmlPullError((XmlPullParserException) e, url);
                    } else {
                        // Logs at most the first 100 characters.
                        Log.e("MainActivity", "onSuccess: " + responseString.substring(0, Math.min(100, responseString.length())), e);
                    }
                    removeSplashContent();
                    Toast.makeText(getApplicationContext(), "Invalid App page", Toast.LENGTH_SHORT).show();
                    if (settings.devMenuEnabled) {
                        MenuHelper.showDevMenu(MainActivity.this);
                    } else {
                        finish();
                    }
                }
            }

            @Override
            public final void onFailure(final RequestBody request, final Throwable error) {
                // The splash is removed only when the splash screen setting is on. The base
                // handler runs before the toast and the exit step.
                if (settings.useSplashScreen) {
                    removeSplashContent();
                }
                super.onFailure(request, error);
                Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
                if (settings.devMenuEnabled) {
                    MenuHelper.showDevMenu(MainActivity.this);
                } else {
                    finish();
                }
            }
            @Override
            public final void onError(final Call<ResponseBody> call, final Response<ResponseBody> response) {
                // Handles an error response the same way as a failure: optional splash removal,
                // the base handler, a toast, then the developer menu or finish.
                if (settings.useSplashScreen) {
                    removeSplashContent();
                }
                super.onError(call, response);
                Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
                if (settings.devMenuEnabled) {
                    MenuHelper.showDevMenu(MainActivity.this);
                } else {
                    finish();
                }
            }
        };

    }
    /**
     * Builds the bottom navigation for the named set in appData.bottomNavs. Each item's id is its
     * index in the node list, so the selection listener can use the id as a position.
     */
    void setupBottomNav(String menuId) {
        // The first-run walkthrough ends here before the app page was loaded: load it now.
        if (appData == null) {
            loadIndex(null);
            return;
        }
        bottomNav = (BottomNavigationView) findViewById(R.id.bottom_nav);
        // Nodes past the view's maximum item count are dropped. For example, with a maximum of 5
        // and 7 nodes, i reaches 5 after the fifth item and the loop stops.
        final int maxVisibleItems = bottomNav.getMaxItemCount();
        ((CoordinatorLayout.LayoutParams) bottomNav.getLayoutParams())
                .setBehavior(new BottomNavigationViewBehavior());
        int i = 0;
        menuNode = appData.bottomNavs.get(menuId);
        final Menu menu = bottomNav.getMenu();
        menu.clear();
        // The segment-to-item-id map is cleared so it holds only the segments of the set being
        // built now.
        AppUtil.valueCounts.clear();
        // As in the options menu, an empty item list adds no item.
        for (MenuItemNode menuItemNode : menuNode.menuItems == null || menuNode.menuItems.isEmpty() ? new ArrayList<MenuItemNode>() : menuNode.menuItems) {
            MenuItem menuItem = menu.add(1, i, 0, menuItemNode.text.trim());
            String segmentId = menuItemNode.segmentId;
            if (segmentId != null) {
                // Records which bottom item id belongs to each segment id.
                AppUtil.valueCounts.put(segmentId, menuItem.getItemId());
            }
            MenuItemIcon icon = new MenuItemIcon(MainActivity.this, menuItem, menuItemNode.iconUrl);
            navItems.add(icon);
            icon.bind();
            if (++i >= maxVisibleItems) break;
        }
        bottomNav.setVisibility(View.VISIBLE);

        bottomNav.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // The item id equals the node's index, because items were added with id i.
                        int position = item.getItemId();
                        if (menuNode.getItem(position)!=null) {
                            String url = menuNode.getItem(position).clickUrl;
                            Fragment newFragment = ContentFragment.newInstance(url);
                            Bundle args = newFragment.getArguments();
                            args.putBoolean("showDefault", true);
                            args.putBoolean("overrideTitle", true);
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            // The stack is popped back to its first entry without removing that
                            // entry. The new content is then added on top, and
                            // commitAllowingStateLoss lets this run even after state has been
                            // saved.
                            if (fragmentManager.getBackStackEntryCount() > 0) {
                                fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), 0);
                            }
                            fragmentManager.beginTransaction().replace(R.id.main_content, newFragment).addToBackStack(null).commitAllowingStateLoss();
                            return true;
                        } else {
                            Log.e("MainActivity", "onNavigationItemSelected: Can't find the menuItemNode id:" + position);
                            return false;
                        }
                    }
                });
        // The default index is searched over all nodes, including those past the visible limit.
        int selectedItemIndex = -1;
        if (menuNode.menuItems != null && !menuNode.menuItems.isEmpty()) {
            for (MenuItemNode n : menuNode.menuItems) {
                if (n.isDefault) {
                    selectedItemIndex = menuNode.menuItems.indexOf(n);
                    break;
                }
            }
        }
        // With no default item the first tab is selected; a menu without that item selects none.
        selectedItemIndex = Math.max(selectedItemIndex, 0);
        // The selection is applied only when that index has a visible item. For example, a default
        // node at index 6 with 5 visible items leaves nothing selected. setSelectedItemId works
        // with the index because ids equal indexes.
        if (selectedItemIndex < menu.size()) {
            bottomNav.getMenu().getItem(selectedItemIndex).setChecked(true);
            bottomNav.setSelectedItemId(selectedItemIndex);
        }
    }

    /**
     * Applies the loaded page to the UI. It sets the banner, then handles pages without drawer
     * items (an article becomes a one-item drawer; markdown is shown directly and the method
     * returns), then builds the drawer, and then either selects the default drawer item or hands
     * over to bottom navigation.
     */
    private void applyAppConfig(final Bundle savedInstanceState) {
        toolbar.setVisibility(View.VISIBLE);

        // Show or hide banner
        final boolean showFreeVersion = appData.showFree && true;
        final int bannerVisibility = showFreeVersion ? View.VISIBLE : View.GONE;
        // The page's showFree flag sets the banner's visibility, but only when the banner setting
        // is on.
        if (settings.showBanner) {
            BannerHelper.bannerView.setVisibility(bannerVisibility);
        }

        // Update Banner info button
        final String infoUrl = settings.showFreeUrl;
        if (settings.showBanner) {
            BannerHelper.infoUrl = infoUrl;
            // The banner click listener is set only for a non-empty info URL.
            if (infoUrl != null && !BannerHelper.infoUrl.isEmpty()) {
                BannerHelper.setBannerOnClickListener();
            }
        }



        NavDrawer navDrawer = appData.drawer;

        // Menu for index page
        if (!appData.hasDrawerItems()) {
            toolbar.setNavigationIcon(null);
            if (appData.menu != null && !appData.menu.items.isEmpty()) {
                toolbar.setNavigationIcon(null);
            } else {
                if (settings.devMenuEnabled) {
                    ((View)toolbar.getParent()).setVisibility(View.GONE);
                }
            }
            // Default content is either an article or a markdown page
            Article article = appData.doc;
            MarkdownNode markdownNode = appData.markdown;
            // An article page is turned into a one-item drawer with that item marked default, and
            // appData.drawer is replaced with it for the drawer steps below.
            if (article != null) {
                ArrayList<MenuItemNode> items = new ArrayList<>();
                MenuItemNode node = new MenuItemNode(article);
                node.isDefault = true;
                items.add(node);
                navDrawer = new NavDrawer(items);
                appData.drawer = navDrawer;
            } else if (markdownNode != null) {
                // Markdown is drawn into a view already inside mainContent, with the node's style
                // applied. The return skips all drawer and bottom-navigation setup.
                MarkdownView md = (MarkdownView)mainContent.findViewById(R.id.markdown_main);
                md.setStyle(markdownNode.getStyle());
                md.getStyle().apply(md);
                md.setText(markdownNode.text);
                final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swiperefresh_widget);
                // Setup refresh listener which triggers new data loading
                swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh () {
                        // Pull-to-refresh reloads the whole start page rather than only the
                        // markdown.
                        loadIndex(savedInstanceState);
                        swipeContainer.setRefreshing(false);
                    }
                });
                return;
            }

        }


        if (appData.hasDrawerItems()) {
            // Clearing the tint keeps the remote icons in their own colors.
            navigationView.setItemIconTintList(null);
            final Menu menu = navigationView.getMenu();
            menu.clear();
            int i = 0;
            for (MenuItemNode menuItemNode : navDrawer.items == null || navDrawer.items.isEmpty() ? null : navDrawer.items) {
                MenuAction action = menuItemNode.action;
                // Unknown actions are skipped but still advance i, so an item's order is its index
                // in navDrawer.items.
                if (action != null && action == MenuAction.UNKNOWN) { i++; continue; }
                // Items without an action get id i + 33 and items with an action get the action's
                // id, and the order is i in both cases. For example, the third node (i = 2)
                // without an action gets id 35 and order 2.
                MenuItem menuItem = menu.add(menuItemNode.groupId, action==null ? i + 33 : action.id, i, menuItemNode.text.trim()).setCheckable(true);
                if (action == null) {
                    MenuItemIcon icon = new MenuItemIcon(this, menuItem, menuItemNode.iconUrl);
                    navItems.add(icon);
                    icon.bind();
                } else {
                    // Action items use a built-in icon tinted black. Plain items load their icon
                    // from iconUrl.
                    menuItem.setIcon(AppUtil.tintDrawable(this, action.iconRes, getResources().getColor(android.R.color.black)));
                }
                i++;
            }
            // The bookmark item is added only when the drawer has at least one item. It goes in a
            // group of its own and is enabled and shown only while the bookmark preferences hold
            // at least one entry.
            if (menu.size()>0) {
                MenuAction action = MenuAction.BOOKMARK;
                SharedPreferences prefs = getSharedPreferences(action.prefsName, Context.MODE_PRIVATE);
                MenuItem menuItem = menu.add(2147483646, action.id, Menu.CATEGORY_SECONDARY, R.string.menu_bookmark_title);
                boolean isEnabled = prefs.getAll().size()>0;
                menuItem.setIcon(AppUtil.tintDrawable(this, action.iconRes, getResources().getColor(android.R.color.black)))
                        .setCheckable(true)
                        .setEnabled(isEnabled)
                        .setVisible(isEnabled);
            }
            navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // Kept so onSaveInstanceState can store the last drawer choice.
                        selectedMenuItemOrder = item.getOrder();
                        NavDrawer navDrawer = appData.drawer;
                        // Item order doubles as the index into the drawer list; the bookmark item's
                        // order is beyond the list and yields a null node.
                        int index = item.getOrder();
                        MenuItemNode node =
                                navDrawer.items != null && !navDrawer.items.isEmpty() && index < navDrawer.items.size()
                                        ? navDrawer.items.get(index) : null;
                        int id = item.getItemId();

                        boolean checkable=true;
                        // Ids up to 32, other than the bookmark, are built-in actions: they run a
                        // helper and return false, so the item is not shown as checked. Higher ids
                        // and the bookmark load content into a fragment.
                        if (id <= 32 && id != MenuAction.BOOKMARK.id) {
                            final MainActivity activity = MainActivity.this;
                            MenuAction action = MenuAction.fromId(id);
                            switch(action) {
                                case USAGE:
                                    MenuHelper.showUsage(activity, item, appInfo.uid);
                                    break;
                                case ABOUT: {
							        String url = node.message;
                                    String title = node.title;
							    	MenuHelper.openUrl(activity,item, url);
                                } break;
                                case RATE:
                                    MenuHelper.rateApp(activity);
                                    break;
                                case SHARE:
                                    MenuHelper.share(activity, item, appData.share);
                                    break;
							}
                            checkable=false;
                        } else {
                            // Bottom navigation is built lazily on the first content choice when
                            // the page defines bottom sets and none is shown yet. It uses the
                            // node's bnId, or "default" when bnId is null.
                            if (appData.bottomNavCount() > 0 && bottomNav == null) {
                                setupBottomNav(node.bnId == null ? "default" : node.bnId);
                            }
                            Fragment newFragment = ContentFragment.newInstance(
                                    id > 32 ? node.clickUrl : MenuAction.BOOKMARK.url);
                            Bundle args = newFragment.getArguments();
                            args.putBoolean("showDefault", true);
                            args.putBoolean("overrideTitle", true);
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            if (fragmentManager.getBackStackEntryCount() > 0) {
                                // Unlike the bottom-navigation path, this pop is inclusive and
                                // clears the whole stack. After the add, one entry remains, so a
                                // back press reaches the drawer-or-exit branch of onBackPressed.
                                fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            }
                            fragmentManager.beginTransaction().replace(R.id.main_content, newFragment).addToBackStack(null).commitAllowingStateLoss();
                            // The app bar is expanded so the toolbar is visible when new content
                            // opens.
                            appBar.setExpanded(true);
                        }

                        drawerLayout.closeDrawer(Gravity.START);
                        return checkable; // true to highlight item as checked
                    }
                });

            int selectedItemIndex = navDrawer.getSelectedIndex();
            if (savedInstanceState != null) {
                // A restored state overrides the drawer's default: the saved order is used as the
                // index.
                selectedItemIndex = savedInstanceState.getInt("menuItemId");
            }
            drawerLayout.addDrawerListener(
                new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerClosed(View drawerView) {
                    }

                    @Override
                    public void onDrawerSlide(View drawerView, final float slideOffset) {
                    }
                    @Override
                    public void onDrawerStateChanged(int newState) { }

                    // Bookmark visibility is rechecked each time the drawer opens, because
                    // bookmarks can be added or removed while it is closed.
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        // Show the bookmark item only when bookmarks exist
                        MenuAction action = MenuAction.BOOKMARK;
                        SharedPreferences prefs = getSharedPreferences(action.prefsName, Context.MODE_PRIVATE);
                        MenuItem menuItem = navigationView.getMenu().findItem(action.id);
                        if (menuItem != null) {
                            boolean isEnabled = prefs.getAll().size()>0;
                            menuItem.setEnabled(isEnabled).setVisible(isEnabled);
                        }
                    }
                });

            if (appData.bottomNavCount() <= 0) {
                // With no bottom sets, the selected drawer item is checked and then run as if
                // tapped, which loads its content through the listener above. A negative index
                // opens the drawer instead.
                if (selectedItemIndex >= 0) {
                    // The index (or restored order) is one into navDrawer.items; the item's id is
                    // made as in the loop above.
                    MenuAction selectedAction = navDrawer.items.get(selectedItemIndex).action;
                    // The id is rebuilt the same way as in the loop. For example, index 1 with no
                    // action gives id 34.
                    int id = selectedAction == null ? selectedItemIndex + 33 : selectedAction.id;
                    navigationView.setCheckedItem(id);
                    // Perform click to get default item action ...
                    Menu navMenu = navigationView.getMenu();
                    navMenu.performIdentifierAction(id, 0);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            } else {
                // When bottom sets exist, the default set drives the first content, and no drawer
                // item is run.
                setupBottomNav("default");
            }
        } else { // has no menu items
            // A page with no drawer items can still show bottom navigation.
            if (appData.bottomNavCount() > 0) {
                setupBottomNav("default");
            }
        }

    }

    /**
     * Reports whether this build's version code is newer than the one stored. The stored value is
     * read only once per process and replaced by the current code when it is older. For example, a
     * stored 54 caches 54, writes 55 and returns true for the rest of the process; the next launch
     * reads 55 and returns false. A fresh install reads the default 0 and returns true.
     */
    private boolean isNewVersion() {
        int current = 55; // version code of this build
        if (previousVersionCode < 0) {
            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            previousVersionCode = prefs.getInt("versionCode", 0);
            if (previousVersionCode < current) {
                prefs.edit().putInt("versionCode", current).apply();
            }
        }
        return previousVersionCode < current;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Request code 0 is passed to the handler no matter what the grant results are.
        if (0 == requestCode) {
            MenuHelper.handlePermissionGranted(this);
        }
    }
    private void removeSplashContent() {
        // Removes only the splash view that onCreate inflated into mainContent.
        mainContent.removeView(findViewById(R.id.splash_content));
    }
}
