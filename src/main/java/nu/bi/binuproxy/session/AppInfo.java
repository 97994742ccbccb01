/*
 * Gathers application metadata for the session report. The constructor first gives every field a
 * fallback value, then overwrites the fields from the package manager and the proxy config params
 * when package info is available. toString emits the twelve values as a bracketed list in a fixed
 * order.
 */
package nu.bi.binuproxy.session;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.Locale;

import nu.bi.binuproxy.AppConfig;
import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.StringUtil;

final class AppInfo {
    // The application id
    private String appId;

    // The version code
    private String versionCode;

    // The version name
    private String versionName;

    // The size of the apk
    private long apkSize;

    // The update time
    private long lastUpdateTime;

    // The install time
    private long firstInstallTime;

    // The channel release that this user got the apk from
    private String channel;

    // Reserved
    private String reserved;

    // Version tag
    private String versionTag;

    // The build id
    private String buildId;

    // Referral Id
    private String referral;

    // The product code
    private String productCode;

    /**
     * Defaults are assigned before the lookup so the object is complete even when package info
     * cannot be read; in that case no config param is consulted either.
     */
    AppInfo(Context context) {
        appId = "";
        versionCode = "";
        versionName = "";
        versionTag = "1.0.27";
        apkSize = 0;
        lastUpdateTime = 0;
        firstInstallTime = 0;
        channel = "";
        reserved = "";
        buildId = "0";
        referral = "";
        productCode = "SW";

        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Throwable t) {
            pInfo = null;
        }

        if (pInfo != null) {
            AppConfig config = BinuProxy.getConfig();
            appId = Integer.toString(BinuProxy.getId());
            versionCode = Integer.toString(pInfo.versionCode);
            versionName = pInfo.versionName;
            versionTag = StringUtil.getOrDefault(config.params, "versionTag", versionTag);
            // Package timestamps are in milliseconds, and integer division turns them into whole
            // seconds, e.g. 1700000000123 becomes 1700000000.
            lastUpdateTime = pInfo.lastUpdateTime / 1000;
            firstInstallTime = pInfo.firstInstallTime / 1000;

            PackageManager manager = context.getPackageManager();
            // If the package cannot be found, apkSize stays 0.
            try {
                ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), 0);
                apkSize = new File(info.publicSourceDir).length();
            } catch (PackageManager.NameNotFoundException ignore) {
            }

            // Each value is looked up in config.params, with the current default passed along.
            buildId = StringUtil.getOrDefault(config.params, "buildId", buildId);
            referral = StringUtil.getOrDefault(config.params, "referral", referral);
            channel = StringUtil.getOrDefault(config.params, "channel", channel);
            productCode = StringUtil.getOrDefault(config.params, "productCode", productCode);
        }
    }

    @Override
    public String toString() {
        // Locale.US keeps the numbers in ASCII digits whatever the device locale; the numeric
        // fields are written as they are, while every string goes through jsonEscape.
        return String.format(Locale.US, "[%s, %s, %s, %d, %d, %d, %s, %s, %s, %s, %s, %s]", StringUtil.jsonEscape(appId), StringUtil.jsonEscape(versionCode), StringUtil.jsonEscape(versionName),
                apkSize, lastUpdateTime, firstInstallTime, StringUtil.jsonEscape(channel),
                StringUtil.jsonEscape(reserved), StringUtil.jsonEscape(versionTag), StringUtil.jsonEscape(buildId),
                StringUtil.jsonEscape(referral), StringUtil.jsonEscape(productCode));
    }
}
