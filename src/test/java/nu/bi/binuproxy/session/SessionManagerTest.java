package nu.bi.binuproxy.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import nu.bi.binuproxy.http.HttpManager;
import nu.bi.binuproxy.http.ProxyFixture;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SessionManagerTest {
    private ProxyFixture proxy;

    @Before
    public void setUp() throws Exception {
        proxy = new ProxyFixture().start("/");
        // Paused here so each test can go straight to stop(), and later restart().pause().stop(),
        // in lifecycle order.
        proxy.activity.pause();
    }

    @After
    public void tearDown() throws Exception {
        proxy.stop();
    }

    private RecordedRequest next() throws Exception {
        return proxy.server.takeRequest(20, TimeUnit.SECONDS);
    }

    @Test
    public void stoppedVisitIsSentAsUsage() throws Exception {
        // The navigation records a visit. Stopping the activity sends it as a PUT to /usage.
        SessionManager.onNavigate(proxy.activity.get(), proxy.url("/a"), "A");
        proxy.activity.stop();
        RecordedRequest usage = next();
        assertEquals("PUT " + proxy.url("/usage") + " HTTP/1.1", usage.getRequestLine());
        String body = usage.getBody().readUtf8();
        // Body version 2, the device id, then one visit row ending in 1, 0, 1.
        assertTrue(body, body.matches("\\{\"v\":2,\"did\":.*,\"a\":\\[\\[\\d+, \\d+, 1, 0, 1\\]\\],.*"));

        // the accepted report is not queued again: the next stop sends only its own visit
        retrofit2.Retrofit retrofit = ReflectionHelpers.getStaticField(HttpManager.class, "retrofit");
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) retrofit.callFactory()).dispatcher();
        ProxyFixture.waitFor(() -> calls.runningCallsCount() == 0);
        ShadowLooper.idleMainLooper();
        proxy.activity.restart().pause().stop();
        assertEquals(usage.getRequestLine(), next().getRequestLine());
        // Nothing else arrives within 300 ms: the first visit was not queued again.
        assertNull(proxy.server.takeRequest(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void offlineVisitIsQueuedThenSentOnline() throws Exception {
        // Offline, the stop sends nothing and keeps the visit.
        ProxyFixture.network(null);
        proxy.activity.stop();
        assertNull(proxy.server.takeRequest(300, TimeUnit.MILLISECONDS));

        ProxyFixture.network("MOBILE");
        proxy.activity.restart().pause().stop();
        // the queued visit and the current one are sent at once, so they may arrive in either order
        RecordedRequest first = next(), second = next();
        assertEquals("PUT " + proxy.url("/usage") + " HTTP/1.1", first.getRequestLine());
        assertEquals(first.getRequestLine(), second.getRequestLine());
        String bodies = first.getBody().readUtf8() + second.getBody().readUtf8();
        assertTrue(bodies, bodies.contains(",1,1,0]]")); // saved offline
    }

    @Test
    public void endOfTrackedActivityDeletesClient() throws Exception {
        // Destroying the tracked activity sends DELETE /client with the same version and device id
        // at the start of the body.
        proxy.activity.destroy();
        RecordedRequest delete = next();
        assertEquals("DELETE " + proxy.url("/client") + " HTTP/1.1", delete.getRequestLine());
        assertTrue(delete.getBody().readUtf8().startsWith("{\"v\":2,\"did\":"));
    }
}
