package nu.bi.coreapp.nodes;

import static org.junit.Assert.assertEquals;

import nu.bi.binuproxy.http.ProxyFixture;
import nu.bi.coreapp.style.StyleSheet;
import okhttp3.mockwebserver.MockResponse;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StyleLoaderTest {
    private ProxyFixture proxy;
    private int completed;

    @Before
    public void setUp() throws Exception {
        proxy = new ProxyFixture().start("/");
    }

    @After
    public void tearDown() throws Exception {
        proxy.stop();
    }

    private void load(MockResponse response) throws Exception {
        // The count only ever rises, so waiting for it to pass this value works the same whether a
        // load succeeds or fails.
        final int before = completed;
        if (response != null) proxy.server.enqueue(response);
        new StyleLoader(null, proxy.url("/style.css"), new AppConfig.OnComplete() {
            @Override
            public void onComplete() {
                completed++;
            }
        });
        ProxyFixture.waitFor(() -> completed > before);
    }

    @Test
    public void styleUrlLoadsRawOrXmlStylesheetAndAlwaysCompletes() throws Exception {
        load(new MockResponse().setBody(".md loadedraw { font-size: 17; }"));
        assertEquals("17", StyleSheet.getValue("md.loadedraw.font-size"));
        load(new MockResponse().setBody("<style><![CDATA[ .md loadedxml { font-size: 19; } ]]></style>"));
        assertEquals("19", StyleSheet.getValue("md.loadedxml.font-size"));
        load(new MockResponse().setResponseCode(404));
        load(new MockResponse().setStatus("HTTP/1.1 500 EPERM"));
        load(new MockResponse().setBody("<style/>"));
        load(new MockResponse().setBody("\n"));
        // With the server shut down the connection is refused, so the last load checks that
        // completion is still reported when no response arrives.
        proxy.server.shutdown();
        load(null);
        // Seven loads, including two HTTP errors, an empty style element, a blank body and a
        // refused connection: each must complete exactly once.
        assertEquals(7, completed);
    }
}
