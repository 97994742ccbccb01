package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app in its host: Robolectric has created the Application that the manifest names; this
 * starts the manifest's launcher activity, waits until its screen has loaded and prints it. On a
 * first start the app shows its walkthrough: that screen is printed and skipped, as a user would.
 * Started by StartApp through JUnitCore; not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /**
     * TIMEOUT_MS bounds each settle call; STABLE_MS is how long a ready screen must stay
     * unchanged.
     */
    private static final long TIMEOUT_MS = 60000, STABLE_MS = 2000;

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // A device id, as every phone has one (the host's default has none).
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new Random().nextLong()));
        // Connected over Wi-Fi, named as a phone names it (the host's default network has no name).
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(network, "mTypeName", "WIFI");
        // Set before the activity is built, so the app sees Wi-Fi from its first check.
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        // The manifest must name a launcher activity; otherwise launch is null here.
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        System.out.println("Application " + application.getClass().getName() + "; launching "
                + launch.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        Activity activity = controller.get();
        // The system keeps the last connectivity change as a sticky broadcast and hands it to each
        // receiver that registers, after the registering call has returned.
        application.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // On this first wait the walkthrough counts as ready; after Skip, only the drawer or a
        // finished activity does.
        String screen = settle(activity, true);
        View skip = activity.findViewById(binumobile.binuapp.R.id.welcome_skip);
        if (skip != null && skip.isShown()) {
            System.out.println("\n=== First start: walkthrough ===\n" + screen);
            skip.performClick();
            screen = settle(activity, false);
        }
        System.out.println("\n=== App page ===\n" + screen);
        // An empty drawer fails the run, which JUnitCore then reports.
        if (drawerItems(activity).isEmpty()) throw new AssertionError("the app page did not load");

        System.out.println("\n=== The user leaves the app ===");
        controller.pause().stop().destroy();
        // About 2 s of looper time and real time, so posted work and the app's threads can finish
        // after destroy.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Runs the main looper and waits on the app's threads until the screen is ready and stays the same. */
    private static String settle(Activity activity, boolean walkthroughCounts) throws InterruptedException {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS, stableSince = 0;
        // No description is empty, since each starts with "Title: ", so the first pass always
        // starts the stability clock.
        String last = "";
        while (System.currentTimeMillis() < deadline) {
            // idleFor advances the paused main looper's clock and runs what is due; the sleep lets
            // real background threads, such as network calls, progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            String screen = describe(activity);
            View skip = activity.findViewById(binumobile.binuapp.R.id.welcome_skip);
            // A finishing activity counts as ready, so a page closed on a network error ends the
            // wait.
            boolean ready = activity.isFinishing() || !drawerItems(activity).isEmpty()
                    || (walkthroughCounts && skip != null && skip.isShown());
            if (!screen.equals(last)) {
                last = screen;
                stableSince = System.currentTimeMillis();
            } else if (ready && System.currentTimeMillis() - stableSince >= STABLE_MS) {
                return screen;
            }
        }
        // A timeout returns the last screen with a note rather than throwing; run decides by the
        // drawer check.
        return last + "(not settled after " + TIMEOUT_MS / 1000 + " s)\n";
    }

    private static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("Title: " + activity.getTitle() + "\n");
        if (activity.isFinishing()) out.append("(the activity has finished)\n");
        out.append("Drawer: ").append(String.join(" | ", drawerItems(activity))).append('\n');
        BottomNavigationView bottom = find(activity.getWindow().getDecorView(), BottomNavigationView.class);
        if (bottom != null && bottom.isShown()) out.append("Bottom navigation: ").append(String.join(" | ", titles(bottom.getMenu()))).append('\n');
        RoboMenu options = new RoboMenu(activity);
        // Panel 0 is the options panel; the menu is built fresh on every call, as the system would
        // build it.
        activity.onCreatePanelMenu(0, options);
        activity.onPreparePanel(0, null, options);
        out.append("Options menu: ").append(String.join(" | ", titles(options))).append('\n');
        List<String> texts = new ArrayList<>(), rows = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts, rows);
        out.append("Texts:\n");
        for (String text : texts) out.append("  ").append(text.replace("\n", "\n  ")).append('\n');
        out.append("List rows:\n");
        for (String row : rows) out.append("  - ").append(row.replace("\n", " ")).append('\n');
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, hence the isShowing check.
        if (dialog != null && dialog.isShowing()) {
            List<String> dialogTexts = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), dialogTexts, dialogTexts);
            out.append("Dialog: ").append(String.join(" | ", dialogTexts)).append('\n');
        }
        Toast toast = ShadowToast.getLatestToast();
        // ShadowToast keeps the latest toast, so once shown it appears in every later description.
        if (toast != null) out.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        return out.toString();
    }

    private static List<String> drawerItems(Activity activity) {
        NavigationView drawer = find(activity.getWindow().getDecorView(), NavigationView.class);
        // No NavigationView counts as an empty drawer, that is, not loaded.
        return drawer == null ? new ArrayList<String>() : titles(drawer.getMenu());
    }

    private static List<String> titles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) titles.add(item.getTitle() + (item.isChecked() ? " (selected)" : ""));
        }
        return titles;
    }

    /**
     * Depth-first; the first match in child order wins.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Visible texts, images and web views in view order; each list row's texts joined as one row. */
    private static void collect(View view, List<String> texts, List<String> rows) {
        // Navigation views are printed on their own lines, so they are skipped here.
        if (!view.isShown() || view instanceof NavigationView || view instanceof BottomNavigationView) return;
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Beside the screen, as a pager's other pages are; what is below it shows on scrolling. (The
        // host measures a web view as 0 x 0.)
        if (view.getWidth() > 0 && (at[0] >= view.getRootView().getWidth() || at[0] + view.getWidth() <= 0)) return;
        if (view instanceof RecyclerView) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                List<String> row = new ArrayList<>();
                // A row collects into one list, so texts of nested views merge into that row.
                collect(((ViewGroup) view).getChildAt(i), row, row);
                if (!row.isEmpty()) rows.add(String.join(" | ", row));
            }
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable image = (BitmapDrawable) ((ImageView) view).getDrawable();
            texts.add("[image " + image.getBitmap().getWidth() + "x" + image.getBitmap().getHeight() + "]");
        } else if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            texts.add("[web view: " + (web.getLastLoadDataWithBaseURL() != null
                    ? web.getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", " ").trim().replaceAll("\\s+", " ")
                    : web.getLastLoadedUrl()) + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, rows);
            }
        }
    }
}
