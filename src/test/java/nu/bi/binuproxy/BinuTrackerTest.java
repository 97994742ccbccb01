package nu.bi.binuproxy;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import nu.bi.binuproxy.http.ProxyFixture;
import nu.bi.binuproxy.session.SessionManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BinuTrackerTest {
    private final ProxyFixture proxy = new ProxyFixture();

    @After
    public void tearDown() throws Exception {
        proxy.stop();
    }

    /**
     * Waits up to 20 s for the next request the server receives.
     */
    private String nextHit() throws Exception {
        return proxy.server.takeRequest(20, TimeUnit.SECONDS).getPath();
    }

    @Test
    public void pageViewsAndEventsReachTracker() throws Exception {
        proxy.start("/");
        // Set before the tracker is built, so hits go out at once instead of being batched.
        proxy.config.dispatchInterval = 0;
        // The tracker is a process-wide singleton. It is cleared so that getInstance builds one
        // that sees dispatchInterval 0.
        ReflectionHelpers.setStaticField(BinuTracker.class, "tracker", null);
        BinuTracker.getInstance(proxy.activity.get());
        // The "7" comes back as idsite=7 in each hit.
        BinuTracker.enable(proxy.config, 1, "7", true);

        SessionManager.onNavigate(proxy.activity.get(), "/news", "News");
        String view = nextHit();
        assertTrue(view, view.startsWith("/piwik.php?") && view.contains("idsite=7")
                && view.contains("action_name=News") && view.contains("url=") && view.contains("news"));

        NavigationEvent event = new NavigationEvent();
        event.category = "menu";
        event.action = "click";
        event.name = "about";
        BinuTracker.track(BinuTracker.TrackType.EVENT, event);
        String hit = nextHit();
        assertTrue(hit, hit.contains("e_c=menu") && hit.contains("e_a=click") && hit.contains("e_n=about"));
    }

    @Test
    public void analyticsUrlAloneGetsPageViews() throws Exception {
        proxy.start("/");
        // The analytics URL itself is where the hits go. The page address comes back in its dl
        // parameter.
        BinuTracker.enable(proxy.config, 2, proxy.url("/collect?v=1&BINUANL"), true);
        SessionManager.onNavigate(proxy.activity.get(), "/news", "News");
        String hit = proxy.server.takeRequest(20, TimeUnit.SECONDS).getRequestLine();
        assertTrue(hit, hit.contains("/collect?") && hit.contains("dl=") && hit.contains("news"));
    }
}
