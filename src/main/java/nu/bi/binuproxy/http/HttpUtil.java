/*
 * Provides two helpers on top of HttpManager. executeGet is a blocking GET that builds zero-config
 * proxy headers, moves the URL's query string into a map and executes calls on the calling thread.
 * It repeats the call while the server keeps asking for a session reset, so it should not run on
 * the Android main thread. ping sends at most one asynchronous PUT to /client per interval,
 * tracked in static state shared by all callers.
 */
package nu.bi.binuproxy.http;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public final class HttpUtil {

    /**
     * Eight minutes in milliseconds, the minimum gap between two pings.
     */
    private static long interval = 8 * 60 * 1000;

    /**
     * Starting at zero means the first ping after HttpManager is ready always goes out.
     */
    private static long lastPingTime = 0;

    /**
     * synchronous get
     */
    public static Response<ResponseBody> executeGet(String url, Map<String, String> headers) {
        // Returns null before HttpManager.init, and also when a call throws IOException.
        if (!HttpManager.isReady()) return null;
        int flags = ProxyHeaders.FLAG_ZEROCONF;
        Map<String, String> sessionHeaders = ProxyHeaders.buildHeaders(false, flags);
        // Caller headers are applied after the proxy headers, so they override any header with the
        // same name.
        if (headers != null && !headers.isEmpty()) sessionHeaders.putAll(headers);

        // extract query parameters for @QueryMap
        Uri parsed = Uri.parse(url).normalizeScheme();
        Map<String, String> queryParams = new HashMap<>();
        for (String name : parsed.getQueryParameterNames()) {
            queryParams.put(name, parsed.getQueryParameter(name));
        }

        GetService service = HttpManager.retrofit.create(GetService.class);
        Call<ResponseBody> call = service.get(url.replaceAll("\\?.*", ""), sessionHeaders, queryParams);
        try {
            Response<ResponseBody> result;
            // There is no retry limit: the loop repeats while each response is a 500 EAGAIN with
            // FLAG_RESET. Any other response, including other errors, is returned as is.
            while (true) {
                result = call.execute();

                flags = ProxyHeaders.parseFlags(result.headers().get(ProxyHeaders.HEADER_PROXY));
                HttpManager.ErrorCode errorCode = HttpManager.toErrorCode(result.message());
                if (result.code() == 500 && errorCode == HttpManager.ErrorCode.EAGAIN
                        && (flags & ProxyHeaders.FLAG_RESET) != 0) {
                    // The old session headers are dropped before copying, so the next map keeps
                    // HEADER_PROXY and HEADER_PROXY_CONTEXT from the new build with session.
                    sessionHeaders.remove(ProxyHeaders.HEADER_PROXY);
                    sessionHeaders.remove(ProxyHeaders.HEADER_PROXY_CONTEXT);
                    // then, try build a new session and send request again
                    flags = (flags & ProxyHeaders.FLAG_PREVENT_QUERY_SESSION) | ProxyHeaders.FLAG_ZEROCONF;
                    Map<String, String> next = ProxyHeaders.buildHeaders(true, flags);
                    next.putAll(sessionHeaders);
                    for (String sourceName : sessionHeaders.keySet()) {
                        next.put(sourceName, sessionHeaders.get(sourceName));
                    }
                    // A new Call is built because a Retrofit Call can be executed only once.
                    call = service.get(url.replaceAll("\\?.*", ""), next, queryParams);
                    continue;
                } else {
                    return result;
                }
            }
        } catch (IOException e) {
            Log.e("HttpUtil", "sGet: ", e);
        }
        return null;
    }

    /**
     * send a ping to /client at most once per interval
     */
    public static void ping() {
        long now = System.currentTimeMillis();
        if (HttpManager.isReady()) {
            // A ping goes out only when at least interval has passed. A last ping at time t and
            // now equal to t+480000 ms qualifies.
            if (lastPingTime + interval <= now) {
                RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), "");

                // The PUT is asynchronous, and lastPingTime is updated when the request is sent
                // rather than when it succeeds.
                new HttpPut("/client", null,
                        ProxyHeaders.buildHeaders(true), requestBody) {
                    @Override
                    protected final void handleFailure(Response<ResponseBody> response, String msg) {
                        super.handleFailure(response, msg);
                    }
                };
                lastPingTime = now;
            }
        }
    }


    interface GetService {
        @GET
        Call<ResponseBody> get(@Url String url, @HeaderMap Map<String, String> headers,
                               @QueryMap Map<String, String> queryParams);
    }
}
