package nu.bi.coreapp;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.bralerel.videoadlib.ads.AdLauncher;
import com.bralerel.videoadlib.receiver.NetworkConnectivityReceiver;
import com.bralerel.videoadlib.util.AdType;

import java.net.InetSocketAddress;

import binumobile.binuapp.R;
import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.http.HttpManager;

/**
 * Joins the app to the video-ad library: set-up once per process, and an ad on pages that ask for
 * one.
 */
public final class VideoAdHelper {

    /**
     * Registers the library's activity tracker and its connectivity receiver; from API 24 the
     * manifest entry no longer gets connectivity broadcasts.
     */
    public static void initVideoAds(Context context) {
        AdLauncher.registerLifecycle(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.registerReceiver(new NetworkConnectivityReceiver(),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * The first call only sets the library up and downloads; later calls open the ad screen. The
     * ad API base URL is the vacBaseUrl string unless the sc_vacbaseurl preference overrides it.
     */
    public static void showVideoAd(Activity activity) {
        // This is the same "MainActivity" preferences file that holds sc_firstrun; without the
        // sc_vacbaseurl key the bundled string is used.
        String baseUrl = activity.getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .getString("sc_vacbaseurl", activity.getString(R.string.vacBaseUrl));
        // With no proxy address the library gets an empty host string, never null.
        InetSocketAddress proxy = HttpManager.getProxyAddress();
        AdLauncher.playAd(activity, activity.getResources().getInteger(R.integer.binuAppId), baseUrl,
                proxy == null ? "" : proxy.getHostString(), getAdType());
    }

    /** W on wifi, Z on a free (zero-rated) mobile network, P on a paid one, O offline, else U. */
    static AdType getAdType() {
        switch (BinuProxy.connectivityStatus) {
            case WIFI:
                return AdType.W;
            case OFFLINE:
                return AdType.O;
            case ONLINE:
                // ONLINE with any other subscription status falls out of the switch to U.
                if (BinuProxy.networkStatus == BinuProxy.SubscriptionStatus.FREE) return AdType.Z;
                if (BinuProxy.networkStatus == BinuProxy.SubscriptionStatus.PAID) return AdType.P;
        }
        return AdType.U;
    }
}
