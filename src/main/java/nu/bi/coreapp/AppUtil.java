package nu.bi.coreapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import binumobile.binuapp.R;

/**
 * Static helpers shared by the page model and the screens.
 */
public final class AppUtil {
    private static int lastId;
    private static boolean dialogEnabled = true;

    /**
     * The site root of a page URL, e.g. https://example.com/app/index.xml gives
     * https://example.com/; a URL without scheme and host gives "".
     */
    public static String getBaseUrl(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() == null || uri.getAuthority() == null ? "" : uri.getScheme() + "://" + uri.getAuthority() + "/";
    }

    /**
     * A number that differs on every call in this process.
     */
    public static synchronized int nextId() {
        return ++lastId;
    }

    /**
     * Converts dp to pixels with the display density in the settings.
     */
    public static int toPixels(int dp) {
        return Math.round(dp * AppConfig.settings.density);
    }

    /**
     * Turns the image dialog on or off (dev menu setting sc_showimage).
     */
    public static void setDialogEnabled(boolean enabled) {
        dialogEnabled = enabled;
    }

    /**
     * Wi-Fi, or a connected mobile network faster than 2G.
     */
    public static boolean isFastNetwork(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return false;
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return true;
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return true;
        }
    }

    /**
     * Asks before a link leaves the app, then opens it in the browser.
     */
    public static void showExternalLinkDialog(final Context context, final String url) {
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.external_link_message, url))
                .setPositiveButton(R.string.external_link_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
