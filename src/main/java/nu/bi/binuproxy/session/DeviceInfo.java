package nu.bi.binuproxy.session;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nu.bi.binuproxy.StringUtil;

/**
 * Device details reported with the session. The device id is the Android ID.
 */
final class DeviceInfo {
    final String deviceId;

    // The manufacturer
    final String manufacturer;

    // The model
    final String model;

    // The android version string
    final String osVersion;

    // The screen width of the device in pixels
    final int screenWidth;

    //  The screen height of the device in pixels
    final int screenHeight;

    // The screen density
    final float density;

    // The list of plugins available
    final List<String> pluginList;

    // The list of mime types available
    final List<String> mimeTypeList;

    //Android specific id
    final String androidId;

    DeviceInfo(Context context) {
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        density = displayMetrics.density;
        // The plugin and mime type lists are always empty but are still serialized.
        pluginList = new ArrayList<String>();
        mimeTypeList = new ArrayList<String>();
        // May be null on some devices; jsonEscape is relied on when the id is serialized.
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = androidId;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "[%s, %s, %s, %d, %d, %.2f, %s, %s]", StringUtil.jsonEscape(manufacturer), StringUtil.jsonEscape(model), StringUtil.jsonEscape(osVersion),
                screenWidth, screenHeight, density, StringUtil.toJsonArray(pluginList), StringUtil.toJsonArray(mimeTypeList));
    }
}
