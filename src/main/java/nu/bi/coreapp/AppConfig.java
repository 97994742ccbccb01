/*
 * Builds a snapshot of app configuration from Android resources, from the private "MainActivity"
 * shared preferences and from display metrics, and publishes it through the static settings field
 * that other classes in the package read directly. The constructor reads the dev-menu flag first.
 * Only when that flag is set can stored preferences override the start URL, the cache size and the
 * image cache indicator. It then clamps several numbers to minimums, derives the base URL from the
 * start URL and reads the remaining flags, strings and error pages. Every field except
 * disablePiwik is final, so a changed preference takes effect only in a newly constructed
 * Settings.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import nu.bi.binuproxy.StringUtil;

import java.util.Arrays;
import java.util.List;

import binumobile.binuapp.R;

public final class AppConfig {
    /**
     * Null until code assigns a new Settings(context); BannerHelper and MarkdownView dereference
     * it without a null check, so it must be set before they run.
     */
    public static Settings settings;

    public static final class Settings {
        public final String baseUrl, startUrl;
        public final String showFreeUrl;
        public final String contentErrorText;
        public final String networkErrorPage;
        public final String restrictedErrorPage;
        public final int cacheMaxAge, cacheMaxStale, cacheSize, connectTimeout, readTimeout;
        public final int buildId;
        public final String channel;
        public final String productCode;
        public final float density;
        public final boolean fullScreen;
        public final boolean imageCacheIndicator;
        public final boolean devMenuEnabled;
        public final int splashDelayMillis;
        public final int actionBarIconColor;
        public final boolean darkActionBarIcons;
        public final boolean useSplashScreen;
        public final boolean useHttpInterceptor;
        public final boolean useOptTrace;
        public final boolean showBanner;
        public final boolean firstRun;
        public final int msgNodeDate;
        public final String msgNodeId;
        public final int bookmarkLimit;
        public final boolean disableEmt;
        public final int screenWidth;
        public final int rateMsgAtCount;
        public final boolean keepOpenOnError;
        public final List<String> statusTemplates, messageTemplates;

        /**
         * The only non-final field, so this one flag can still be changed after construction.
         */
        public boolean disablePiwik;

        /**
         * Package-private, so only nu.bi.coreapp code can create it; construction also reads two
         * raw resource files fully into memory.
         */
        Settings(Context context) {

            Resources res = context.getResources();

            devMenuEnabled = res.getBoolean(R.bool.includeDevMenu);

            if (devMenuEnabled) {
                SharedPreferences preferences = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);

                // With the dev menu included, stored preferences override the resource defaults.
                startUrl = preferences.getString("sc_starturl", context.getString(R.string.startUrl));
                // A stored size still goes through the floor of 10, so a stored 0 becomes 10.
                cacheSize = Math.max(preferences.getInt("sc_cachesize", res.getInteger(R.integer.cacheSizeBytes)), 10);
                imageCacheIndicator = preferences.getBoolean("sc_imagecacheindicator", false);
                // Side effect on AppUtil that happens only in the dev-menu branch; the else branch
                // leaves the dialog setting as it was.
                AppUtil.setDialogEnabled(preferences.getBoolean("sc_showimage", true));
            } else {
                startUrl = context.getString(R.string.startUrl);
                cacheSize = Math.max(res.getInteger(R.integer.cacheSizeBytes), 10);
                imageCacheIndicator = false;
            }
            // Each floor only raises small values: a cacheMaxStaleHours of 0 gives 2 and a
            // connectTimeoutSecs of 1 gives 3, while larger values pass through unchanged.
            cacheMaxAge = Math.max(res.getInteger(R.integer.cacheMaxAgeSeconds), 10);
            cacheMaxStale = Math.max(res.getInteger(R.integer.cacheMaxStaleHours), 2);
            connectTimeout = Math.max(res.getInteger(R.integer.connectTimeoutSecs), 3);
            readTimeout = Math.max(res.getInteger(R.integer.readTimeoutSecs), 3);

            // Keeps the scheme, authority, query and fragment of the start URL and replaces only
            // its path with "/"; a start URL with path /app/home and query x=1 becomes one with
            // path / and the same query.
            baseUrl = Uri.parse(startUrl).buildUpon().path("/").build().toString();
            fullScreen = res.getBoolean(R.bool.fullScreen);
            density = res.getDisplayMetrics().density;
            // Width in pixels captured once; since the field is final, a later rotation does not
            // update it.
            screenWidth = (res.getDisplayMetrics().widthPixels);

            useSplashScreen = res.getBoolean(R.bool.useSplashScreen);

            // When AppUtil does not report a fast network the delay is 0, not the resource value.
            splashDelayMillis = AppUtil.isFastNetwork(context) ? res.getInteger(R.integer.splashScreenDelayMillis) : 0;

            darkActionBarIcons = res.getBoolean(R.bool.useDarkActionBarIcons);
            actionBarIconColor = ContextCompat.getColor(context, (darkActionBarIcons ? android.R.color.black : android.R.color.white));

            useHttpInterceptor = res.getBoolean(R.bool.useHttpInterceptor);
            useOptTrace = res.getBoolean(R.bool.useOptTrace);
            showBanner = res.getBoolean(R.bool.showBanner);

            // Read regardless of the dev-menu flag, so these keys are never gated by it.
            SharedPreferences p = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
            // Defaults to true when the key has never been written.
            firstRun = p.getBoolean("sc_firstrun", true);
            msgNodeDate = p.getInt("msg_node_date", 0);
            // An empty string when no message node id has been stored.
            msgNodeId = p.getString("msg_node_id", "");

            contentErrorText = context.getString(R.string.content_error_text);
            keepOpenOnError = res.getBoolean(R.bool.keepOpenOnError);
            // Page headers that match one of these templates are not tracked as navigation.
            statusTemplates = Arrays.asList(res.getStringArray(R.array.statusTemplates));
            messageTemplates = Arrays.asList(res.getStringArray(R.array.messageTemplates));

            networkErrorPage = StringUtil.readRawResource(context, R.raw.network_error_page);
            restrictedErrorPage = StringUtil.readRawResource(context, R.raw.restricted_error_page);

            bookmarkLimit = res.getInteger(R.integer.bookmarkLimit);

            disableEmt = res.getBoolean(R.bool.disableEMT);
            showFreeUrl = context.getString(R.string.showFreeUrl);
            disablePiwik = res.getBoolean(R.bool.disablePiwik);
            rateMsgAtCount = res.getInteger(R.integer.rateMsgAtCount);
            buildId = res.getInteger(R.integer.build_id);
            channel = context.getString(R.string.channel);
            productCode = context.getString(R.string.productCode);
        }
    }
}
