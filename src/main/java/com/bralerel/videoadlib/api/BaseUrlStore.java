/*
 * Keeps the API base URL in a private SharedPreferences file so ApiClient can prefix every request
 * path with it. getBaseUrl returns null until setBaseUrl has stored a value, and a later call
 * replaces the earlier one.
 */
package com.bralerel.videoadlib.api;

import android.content.Context;
import android.content.SharedPreferences;

public class BaseUrlStore {
    private final static String TAG = BaseUrlStore.class.getName();

    public static void setBaseUrl(Context context, String baseUrl) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("VAC_ADS_API_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("VAC_BASE_URL", baseUrl);
        // commit writes to disk before returning, so the new URL is persisted by the time
        // setBaseUrl ends.
        editor.commit();
    }


    public static String getBaseUrl(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("VAC_ADS_API_INFO", Context.MODE_PRIVATE);

        return sharedPreferences.getString("VAC_BASE_URL", null);
    }


}
