package nu.bi.coreapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import java.util.Map;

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
}
