package nu.bi.binuproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import nu.bi.binuproxy.http.HttpManager;
import nu.bi.binuproxy.http.ProxyFixture;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BinuProxyTest {
    /**
     * Each test gets its own fixture. stop() puts the library's statics back as a new process
     * finds them.
     */
    private final ProxyFixture proxy = new ProxyFixture();
    private ConnectivityStatusHolder status = new ConnectivityStatusHolder();

    @After
    public void tearDown() throws Exception {
        proxy.stop();
    }

    @Test
    public void initResolvesProxyAndCallsBackSuccess() throws Exception {
        proxy.start("/");
        assertTrue(proxy.initialized);
        assertTrue(HttpManager.isReady());
        assertEquals(proxy.url("/"), HttpManager.getProxyHost());
    }

    @Test
    public void initCallsBackFailureWithoutProxySetting() throws Exception {
        proxy.start(null);
        assertFalse(proxy.initialized);
        assertFalse(HttpManager.isReady());
    }

    @Test
    public void connectivityChangeReachesStatusListener() throws Exception {
        proxy.start("/");
        BinuProxy.setStatusListener(status);
        // network() broadcasts the change and idles the main looper, so status.last is already set
        // when it returns.
        ProxyFixture.network("WIFI");
        assertEquals(BinuProxy.ConnectivityStatus.WIFI, status.last);
        ProxyFixture.network(null);
        assertEquals(BinuProxy.ConnectivityStatus.OFFLINE, status.last);
    }

    @Test
    public void sameIdAgainReportsTheFailedInit() throws Exception {
        proxy.start(null);
        // Cleared so that only the callback from the second getInstance below can set it.
        // assertEquals(false, …) tells false apart from a missing callback (null).
        proxy.initialized = null;
        // The same id as the failed start must report that failure again, not start over.
        BinuProxy.getInstance(Robolectric.buildActivity(Activity.class).setup().get(), BinuProxy.getId(), proxy.config, proxy);
        assertEquals(false, proxy.initialized);
    }

    @Test
    public void sameIdInNewActivityKeepsReportingConnectivity() throws Exception {
        proxy.start("/");
        BinuProxy.setStatusListener(status);
        // The first activity is gone before a new one asks with the same id. Connectivity changes
        // must still reach the listener.
        proxy.activity.destroy();
        proxy.activity = Robolectric.buildActivity(Activity.class).setup();
        BinuProxy.getInstance(proxy.activity.get(), BinuProxy.getId(), proxy.config, proxy);
        ProxyFixture.network("WIFI");
        assertEquals(BinuProxy.ConnectivityStatus.WIFI, status.last);
    }

    /**
     * Keeps only the latest connectivity status. Subscription changes are ignored.
     */
    private static final class ConnectivityStatusHolder implements BinuProxy.StatusListener {
        BinuProxy.ConnectivityStatus last;

        @Override
        public void onConnectivityChanged(BinuProxy.ConnectivityStatus status) {
            last = status;
        }

        @Override
        public void onNetworkStatusChanged(BinuProxy.SubscriptionStatus status) {
        }
    }
}
