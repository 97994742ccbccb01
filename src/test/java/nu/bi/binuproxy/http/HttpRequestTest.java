package nu.bi.binuproxy.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import retrofit2.Call;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpRequestTest {
    private ProxyFixture proxy;
    /**
     * Written by callbacks on the main looper and read by the test. Both run on the test thread
     * because waitFor idles that looper.
     */
    private String body, error;

    @Before
    public void setUp() throws Exception {
        proxy = new ProxyFixture().start("/");
    }

    @After
    public void tearDown() throws Exception {
        proxy.stop();
    }

    /**
     * Both fields are cleared first, so a value from an earlier call cannot end the wait.
     */
    private void get(String path) throws Exception {
        body = error = null;
        // Constructing the request sends it. Nothing keeps the object.
        new ErrorHttpGet(proxy.url(path)) {
            @Override
            protected void onSuccess(Response<ResponseBody> response, String responseBody) {
                body = responseBody;
            }

            @Override
            protected void onError(Response<ResponseBody> response, String fullResponse) {
                error = fullResponse;
            }
        };
        ProxyFixture.waitFor(() -> body != null || error != null);
    }

    @Test
    public void getGoesThroughProxyWithBinuHeadersToOnSuccess() throws Exception {
        proxy.server.enqueue(new MockResponse().setBody("<doc/>"));
        get("/page?id=7");
        assertEquals("<doc/>", body);
        RecordedRequest request = proxy.server.takeRequest();
        // Through a proxy the request line holds the absolute URL, query included.
        assertEquals("GET " + proxy.url("/page?id=7") + " HTTP/1.1", request.getRequestLine());
        assertEquals("application/xml", request.getHeader("Accept"));
        // Every request carries the X-Binu header, starting with the protocol and device id and
        // naming the app id.
        assertTrue(request.getHeader("X-Binu").startsWith("proto=3, did="));
        assertTrue(request.getHeader("X-Binu").contains("appId=" + nu.bi.binuproxy.BinuProxy.getId()));
    }

    @Test
    public void eagainWithResetIsResentWithFreshSession() throws Exception {
        // The first answer is a 500 EAGAIN carrying flags. The client sends the request again, and
        // the second answer completes it.
        proxy.server.enqueue(new MockResponse().setStatus("HTTP/1.1 500 EAGAIN").setHeader("X-Binu", "flags=0x10000"));
        proxy.server.enqueue(new MockResponse().setBody("<doc/>"));
        get("/page");
        assertEquals("<doc/>", body);
        proxy.server.takeRequest();
        RecordedRequest resent = proxy.server.takeRequest();
        // Cuts the "flags=…" token out of the resent header so parseFlags sees only it.
        int flags = ProxyHeaders.parseFlags(resent.getHeader("X-Binu").replaceAll(".*(flags=\\w+).*", "$1"));
        // Only these three bits are checked. Others may also be set.
        assertEquals(ProxyHeaders.FLAG_RESET | ProxyHeaders.FLAG_AUTO_CONNECT | ProxyHeaders.FLAG_AUTO_LOGIN,
                flags & (ProxyHeaders.FLAG_RESET | ProxyHeaders.FLAG_AUTO_CONNECT | ProxyHeaders.FLAG_AUTO_LOGIN));
        assertNotNull(resent.getHeader("X-Binu-Context"));
    }

    @Test
    public void resentPutHandsItsOutcomeBack() throws Exception {
        proxy.server.enqueue(new MockResponse().setStatus("HTTP/1.1 500 EAGAIN").setHeader("X-Binu", "flags=0x10000"));
        proxy.server.enqueue(new MockResponse().setResponseCode(404));
        // A relative path is resolved against the proxy. The resend's 404 must reach this PUT's
        // own onError.
        new HttpPut("/usage", null, null, RequestBody.create(null, "{}")) {
            @Override
            protected void onError(Call<ResponseBody> call, Response<ResponseBody> response) {
                error = call.request().method() + " " + response.code();
            }
        };
        ProxyFixture.waitFor(() -> error != null);
        assertEquals("PUT 404", error);
    }

    /** Each method's onError sees a 500 that is not a resettable EAGAIN: the error is method and reason. */
    private void expectError(String status, Runnable send) throws Exception {
        error = null;
        // No X-Binu header on this answer, so even EAGAIN is not resent and reaches onError as it
        // is.
        proxy.server.enqueue(new MockResponse().setStatus("HTTP/1.1 500 " + status));
        send.run();
        ProxyFixture.waitFor(() -> error != null);
    }

    private void failed(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Method plus the reason phrase after the status code, e.g. "POST ETIMEDOUT".
        error = call.request().method() + " " + response.message();
    }

    @Test
    public void otherServerErrorsReachOnErrorOfEachMethod() throws Exception {
        RequestBody json = RequestBody.create(null, "{}");
        expectError("EAGAIN", () -> new HttpGet(proxy.url("/page"), null, null) {
            @Override
            protected void onError(Call<ResponseBody> call, Response<ResponseBody> response) { failed(call, response); }
        });
        assertEquals("GET EAGAIN", error);
        expectError("ETIMEDOUT", () -> new HttpPost("/apps", null, null, json) {
            @Override
            protected void onError(Call<ResponseBody> call, Response<ResponseBody> response) { failed(call, response); }
        });
        assertEquals("POST ETIMEDOUT", error);
        expectError("ENOSPC", () -> new HttpPut("/usage", null, null, json) {
            @Override
            protected void onError(Call<ResponseBody> call, Response<ResponseBody> response) { failed(call, response); }
        });
        assertEquals("PUT ENOSPC", error);
        expectError("EPERM", () -> new HttpDelete("/client", null, json) {
            @Override
            protected void onError(Call<ResponseBody> call, Response<ResponseBody> response) { failed(call, response); }
        });
        assertEquals("DELETE EPERM", error);
    }

    @Test
    public void serverErrorsReachErrorPathWithTheirMessages() throws Exception {
        // EPERM gets the restricted-content message. Other reasons, and connection failures, get
        // the network error message.
        proxy.server.enqueue(new MockResponse().setStatus("HTTP/1.1 500 EPERM"));
        get("/page");
        assertEquals(String.format(HttpManager.restrictedErrorMessage, "EPERM"), error);
        assertTrue(error.contains("not available"));

        proxy.server.enqueue(new MockResponse().setStatus("HTTP/1.1 500 ETIMEDOUT"));
        get("/page");
        assertEquals(String.format(HttpManager.netErrorMessage, "ETIMEDOUT"), error);
        assertNull(body);
    }

    @Test
    public void networkFailureReachesErrorPath() throws Exception {
        // With the server down the connection fails, and the reason shown is "Network Error".
        proxy.server.shutdown();
        get("/page");
        assertEquals(String.format(HttpManager.netErrorMessage, "Network Error"), error);
        assertTrue(error.contains("could not be loaded"));
    }

    @Test
    public void offlineAndTaggedRequestsGetMaxStaleRule() throws Exception {
        // Offline, the rule allows any stale copy up to maxStale hours: maxStale × 3600 seconds.
        ProxyFixture.network(null);
        proxy.server.enqueue(new MockResponse().setBody("<doc/>"));
        get("/offline");
        assertEquals("max-stale=" + proxy.config.maxStale * 3600, proxy.server.takeRequest().getHeader("Cache-Control"));

        ProxyFixture.network("MOBILE");
        proxy.server.enqueue(new MockResponse().setBody("<doc/>"));
        get("/tagged?binuTag=3");
        RecordedRequest tagged = proxy.server.takeRequest();
        assertEquals("max-stale=" + 3 * 24 * 3600, tagged.getHeader("Cache-Control"));
        assertEquals("GET " + proxy.url("/tagged") + " HTTP/1.1", tagged.getRequestLine());
    }
}
