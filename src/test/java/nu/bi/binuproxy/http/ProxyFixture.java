package nu.bi.binuproxy.http;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.concurrent.Callable;

import nu.bi.binuproxy.AppConfig;
import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.BinuTracker;
import nu.bi.binuproxy.ProxyServer;
import nu.bi.binuproxy.session.SessionManager;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** A MockWebServer on 127.0.0.1 as the proxy, and the library initialised against it as an activity does. */
public final class ProxyFixture implements BinuProxy.InitCallback {
    /**
     * Static, so every start in the process uses a fresh tracking id, 1000 and up.
     */
    private static int trackingId = 1000;
    public final MockWebServer server = new MockWebServer();
    public ActivityController<Activity> activity;
    public AppConfig config;
    /**
     * null until one of the init callbacks runs, then true or false.
     */
    public Boolean initialized;

    /** A URL on the proxy stand-in. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    /** Starts with the proxy URL setting at proxyPath on the stand-in, or unset for null. */
    public ProxyFixture start(String proxyPath) throws Exception {
        // a request the test leaves unanswered gets an empty 200 at once, not a failure at stop()
        // whose callback would reach the next test's session
        QueueDispatcher answers = new QueueDispatcher();
        answers.setFailFast(new MockResponse());
        server.setDispatcher(answers);
        // Port 0 takes any free port. Every URL and host below is built from the port actually
        // bound.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // SANDBOX is shared static state. Each start rewrites its url, host and trackingUrl for
        // this server.
        ProxyServer.SANDBOX.url = proxyPath == null ? null : url(proxyPath);
        ProxyServer.SANDBOX.host = "127.0.0.1:" + server.getPort();
        ProxyServer.SANDBOX.trackingUrl = url("/piwik.php");
        // Before init, so state left by an earlier test cannot make getInstance skip
        // initialisation.
        reset();
        config = new AppConfig(ProxyServer.SANDBOX, new HashMap<String, String>());
        // The library sees a connected mobile network while it initialises.
        network("MOBILE");
        activity = Robolectric.buildActivity(Activity.class).setup();
        BinuProxy.getInstance(activity.get(), trackingId++, config, this);
        waitFor(() -> initialized != null);
        // Announced again after init, so receivers set up during init also learn the current
        // network.
        network("MOBILE");
        return this;
    }

    public void stop() throws Exception {
        // A test may already have destroyed the activity itself.
        if (!activity.get().isDestroyed()) activity.destroy();
        server.shutdown();
        reset();
    }

    /** The library initialises once per process; each test starts it, and leaves it, as a new process would. */
    private static void reset() {
        // retrofit is reachable from this package. The other statics are private and set by
        // reflection.
        HttpManager.retrofit = null;
        ReflectionHelpers.setStaticField(HttpManager.class, "proxyConfig", null);
        ReflectionHelpers.setStaticField(BinuTracker.class, "tracker", null);
        ReflectionHelpers.setStaticField(BinuTracker.class, "flags", 0);
        ReflectionHelpers.setStaticField(SessionManager.class, "enabled", false);
        ReflectionHelpers.setStaticField(BinuProxy.class, "connectivityReceiver", null);
    }

    @Override
    public void onInitSuccess() {
        initialized = true;
    }

    @Override
    public void onInitFailure() {
        initialized = false;
    }

    /** Makes the active network a connected one of this type ("MOBILE", "WIFI"), or none for null, and announces it. */
    public static void network(String typeName) {
        NetworkInfo info = null;
        if (typeName != null) {
            // Any name other than "WIFI" is made a mobile network. The type name is set by
            // reflection because newInstance takes none.
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    typeName.equals("WIFI") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", typeName);
        }
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so receivers have run when this returns.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (at most 20 s, for a loaded machine). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs callbacks that HTTP threads posted to the main looper. The 10 ms sleep
            // lets those threads progress.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
