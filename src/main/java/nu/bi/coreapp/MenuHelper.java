package nu.bi.coreapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import binumobile.binuapp.R;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nu.bi.coreapp.nodes.BookmarkNode;
import nu.bi.coreapp.nodes.ShareNode;

/**
 * Runs the actions of the menu, the drawer and the prompt dialogs.
 */
public final class MenuHelper {

    /**
     * Opens the app's store page and records in the "MainActivity" prefs that the app was rated,
     * so the rate prompt stops.
     */
    public static void rateApp(Context context) {
        context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putBoolean("rated_app", true).apply();
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    /**
     * Starts the share node's intent, with its extras, through a chooser with its title.
     */
    public static void share(Context context, MenuItem item, ShareNode share) {
        Intent intent = new Intent(share.intentAction).setType("text/plain");
        for (Map.Entry<String, String> extra : share.extras.entrySet()) {
            intent.putExtra(extra.getKey(), extra.getValue());
        }
        context.startActivity(Intent.createChooser(intent, share.chooserTitle));
    }

    // App screens: the menu, drawer and page actions.

    /**
     * The dev config menu: edits the start URL (pref sc_starturl, read when the dev menu is
     * included) and restarts the screen with it.
     */
    public static void showDevMenu(final Activity activity) {
        final EditText startUrl = new EditText(activity);
        startUrl.setText(AppConfig.settings.startUrl);
        new AlertDialog.Builder(activity)
                .setTitle("Config")
                .setView(startUrl)
                .setPositiveButton("Restart", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                                .putString("sc_starturl", startUrl.getText().toString()).apply();
                        activity.recreate();
                    }
                })
                .setNegativeButton("Close", null)
                .show();
    }

    /**
     * Shows this app's data usage. The phone-state permission (which the session's connection
     * info reads) is asked for first, with request code 0; the answer shows the usage.
     */
    public static void showUsage(Activity activity, MenuItem item, int uid) {
        if (Build.VERSION.SDK_INT >= 23 && activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
            return;
        }
        showUsageDialog(activity, item.getTitle(), uid);
    }

    public static void handlePermissionGranted(Activity activity) {
        showUsageDialog(activity, activity.getString(MenuAction.USAGE.titleRes), activity.getApplicationInfo().uid);
    }

    private static void showUsageDialog(Activity activity, CharSequence title, int uid) {
        long received = Math.max(0, TrafficStats.getUidRxBytes(uid));
        long sent = Math.max(0, TrafficStats.getUidTxBytes(uid));
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage("Received: " + Formatter.formatShortFileSize(activity, received)
                        + "\nSent: " + Formatter.formatShortFileSize(activity, sent))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Opens a page (the about item's msg URL) in the app.
     */
    public static void openUrl(Activity activity, MenuItem item, String url) {
        ContentFragment fragment = ContentFragment.newInstance(url);
        ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).addToBackStack(null).commit();
    }

    /**
     * Adds a share item for the page's share node.
     */
    public static void addShareItem(final Context context, Menu menu, final ShareNode share) {
        if (share == null) return;
        menu.add(0, Menu.NONE, 30, share.chooserTitle)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        share(context, item, share);
                        return true;
                    }
                });
    }

    /**
     * Toggles the page's bookmark: the URL is stored with its title, thumbnail and days, or
     * removed; at most settings.bookmarkLimit bookmarks are kept. The menu is then rebuilt.
     */
    public static MenuItem.OnMenuItemClickListener handler(final boolean bookmarked, final SharedPreferences prefs, final String url, final Context context, final MenuAction fav, final BookmarkNode node) {
        return new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (bookmarked) {
                    prefs.edit().remove(url).apply();
                } else if (prefs.getAll().size() >= AppConfig.settings.bookmarkLimit) {
                    Toast.makeText(context, "Too many bookmarks", Toast.LENGTH_SHORT).show();
                } else {
                    Set<String> values = new HashSet<>();
                    values.add("title=" + node.title);
                    values.add("days=" + node.days);
                    if (node.thumbUrl != null) values.add("thumbUrl=" + node.thumbUrl);
                    prefs.edit().putStringSet(url, values).apply();
                }
                ((Activity) context).invalidateOptionsMenu();
                return true;
            }
        };
    }

    /**
     * Shows the bundled network error page.
     */
    public static void showNetworkError(Activity activity) {
        WebView view = new WebView(activity);
        view.loadDataWithBaseURL(null, AppConfig.settings.networkErrorPage, "text/html", "utf-8", null);
        new AlertDialog.Builder(activity).setView(view).setPositiveButton(android.R.string.ok, null).show();
    }
}
