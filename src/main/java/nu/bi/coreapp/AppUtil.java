package nu.bi.coreapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import binumobile.binuapp.R;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.http.HttpPost;
import nu.bi.binuproxy.http.ProxyHeaders;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParserException;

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

    // App screens: the rest of the helpers the screens call.

    private static BinuProxy.SubscriptionStatus license = BinuProxy.SubscriptionStatus.UNKNOWN;
    private static BinuProxy.ConnectivityStatus connectionType = BinuProxy.ConnectivityStatus.UNKNOWN;

    /**
     * Bottom-navigation item id by segment id.
     */
    public static final Map<String, Integer> valueCounts = new HashMap<>();

    public static Drawable tintDrawable(Context context, int drawableRes, int color) {
        Drawable drawable = context.getResources().getDrawable(drawableRes).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * Drops the list-filter choices ("filter.<id>") that the filter spinners saved.
     */
    public static void clearFilterPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("filter.")) editor.remove(key);
        }
        editor.apply();
    }

    public static void setLicense(BinuProxy.SubscriptionStatus status) {
        license = status;
    }

    public static BinuProxy.SubscriptionStatus getLicense() {
        return license;
    }

    public static void setConnectionType(BinuProxy.ConnectivityStatus status) {
        connectionType = status;
    }

    public static BinuProxy.ConnectivityStatus getConnectionType() {
        return connectionType;
    }

    /**
     * A URL with a list_id parameter gets the ids of that list's selected items (saved in the
     * preferences named by the list id) as the list_values parameter.
     */
    public static Uri appendListValues(Context context, String url) {
        Uri uri = Uri.parse(url);
        String listId = uri.getQueryParameter("list_id");
        if (listId == null || listId.isEmpty()) return uri;
        TreeSet<String> ids = new TreeSet<>(context.getSharedPreferences(listId, Context.MODE_PRIVATE).getAll().keySet());
        return uri.buildUpon().appendQueryParameter("list_values", TextUtils.join(",", ids)).build();
    }

    public static void logXmlPullError(XmlPullParserException e, String url) {
        Log.e("AppUtil", "XML error at line " + e.getLineNumber() + " of " + url + ": " + e.getMessage());
    }

    /**
     * A dialog button: its label and what a click does.
     */
    public static final class DialogButton {
        final String label;
        final DialogInterface.OnClickListener listener;

        public DialogButton(String label, DialogInterface.OnClickListener listener) {
            this.label = label;
            this.listener = listener;
        }
    }

    /**
     * Shows an alert with the given buttons, keyed by DialogInterface.BUTTON_POSITIVE and the like.
     */
    public static void showDialog(Context context, Map<Integer, DialogButton> buttons, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message).create();
        for (Map.Entry<Integer, DialogButton> entry : buttons.entrySet()) {
            dialog.setButton(entry.getKey(), entry.getValue().label, entry.getValue().listener);
        }
        dialog.show();
    }

    /**
     * Reports the installed (non-system) apps to the proxy with POST /apps.
     */
    public static final class ReportAppsTask extends AsyncTask<Context, Void, Void> {
        @Override
        protected Void doInBackground(Context... contexts) {
            JSONArray apps = new JSONArray();
            for (ApplicationInfo info : contexts[0].getPackageManager().getInstalledApplications(0)) {
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) apps.put(info.packageName);
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), apps.toString());
            new HttpPost("/apps", null, ProxyHeaders.buildHeaders(false), body) {
            };
            return null;
        }
    }
}
