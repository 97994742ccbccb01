package nu.bi.binuproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import nu.bi.binuproxy.http.ProxyFixture;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "xhdpi")
public class ProxyHelperTest {
    private final ProxyFixture proxy = new ProxyFixture();
    private String base;

    @Before
    public void setUp() throws Exception {
        proxy.start("/");
        // The optimiser prefix on the proxy's host, with webp as the default format.
        base = "http://127.0.0.1:" + proxy.server.getPort() + "/img/f_webp,";
    }

    @After
    public void tearDown() throws Exception {
        proxy.stop();
    }

    @Test
    public void mergesOptionsIntoOptimiserUrl() throws Exception {
        String image = "http://images.test/a.jpg?binuImgOpt=c_crop,g_north,dw_300";
        HashMap<String, Integer> out = new HashMap<>();
        String url = ProxyHelper.optimizeUrl(600, 400, image, "w_800,c_fit", null, out);
        assertTrue(url, url.startsWith(base) && url.endsWith("/" + image));
        // The comma-separated options between the prefix and the "/" before the source URL.
        String opts = url.substring(base.length(), url.length() - image.length() - 1);
        // sizes are in dp at density 2; the query's crop wins over the argument's fit
        assertEquals(new HashSet<>(Arrays.asList("w_400", "c_crop", "g_north")), new HashSet<>(Arrays.asList(opts.split(","))));
        // dw comes from the query's dw_300. dh falls back to the given height of 400.
        assertEquals(300, (int) out.get("dw"));
        assertEquals(400, (int) out.get("dh"));

        String svg = ProxyHelper.optimizeUrl(100, 0, "http://images.test/i.svg", "g_north", null, null);
        // An .svg source gets f_svg in place of f_webp, and the argument's g_north is not in the
        // result.
        assertEquals(base.replace("f_webp,", "f_svg,") + "w_1/http://images.test/i.svg", svg);
    }

    @Test
    public void fractionAndWordSizesGiveOutputDimensions() throws Exception {
        HashMap<String, Integer> out = new HashMap<>();
        // dw_0.5 is a fraction of the given width: 0.5 × 600 = 300. The URL asks for w_300.
        String url = ProxyHelper.optimizeUrl(600, 400, "http://images.test/a.jpg", "dw_0.5,dh_auto", null, out);
        assertEquals(300, (int) out.get("dw"));
        assertEquals(400, (int) out.get("dh")); // a word counts as not given
        assertTrue(url, url.startsWith(base) && url.contains("w_300"));
    }

    @Test
    public void leavesUrlWhenOptedOutOrOnProxy() throws Exception {
        // "false" as the options returns the source URL unchanged.
        assertEquals("http://images.test/a.jpg", ProxyHelper.optimizeUrl(100, 100, "http://images.test/a.jpg", "false", null, null));
        String onProxy = "http://127.0.0.1:" + proxy.server.getPort() + "/img/x.jpg";
        // A URL already on the proxy host is not wrapped again.
        assertEquals(onProxy, ProxyHelper.optimizeUrl(100, 100, onProxy, null));
    }
}
