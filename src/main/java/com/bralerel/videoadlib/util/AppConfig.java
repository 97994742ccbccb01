package com.bralerel.videoadlib.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Device values the library reads once per setup. Loading blocks, so it runs off the main thread.
 */
public final class AppConfig {

    public String advertisingId;

    public static AppConfig load(Context context) throws Exception {
        AppConfig appConfig = new AppConfig();
        appConfig.advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        return appConfig;
    }
}
