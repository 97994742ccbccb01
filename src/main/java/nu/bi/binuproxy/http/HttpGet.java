/*
 * Sends a GET through the shared Retrofit client when constructed, moving the URL's query string
 * into a @QueryMap. It resends the request when a 500 with reason EAGAIN carries FLAG_RESET. The
 * resend is an anonymous HttpGet built with new session headers, and its callbacks forward to this
 * instance. A response to the resend therefore passes through this same retry check, and the
 * subclass sees only the final result. Every other response goes to HttpRequest.handleResponse.
 */
package nu.bi.binuproxy.http;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * A retriable, retrofit GET command.
 * <p>
 */
public abstract class HttpGet extends HttpRequest {

    private String accept;

    public HttpGet(String url, String accept, Map<String, String> headers) {
        super(url, headers, true);
        this.accept = accept == null ? "*/*" : accept;

        // Until HttpManager.init has built both retrofit and the image loader, nothing is enqueued
        // for this instance.
        if (!HttpManager.isReady()) {
            return;
        }

        // extract query parameters for @QueryMap
        Uri parsed = Uri.parse(url).normalizeScheme();
        Map<String, String> queryParams = new HashMap<>();
        for (String name : parsed.getQueryParameterNames()) {
            queryParams.put(name, parsed.getQueryParameter(name));
        }

        // The regex removes everything from the first '?' onward, so the query is sent only once,
        // through queryParams.
        HttpManager.retrofit.create(Service.class)
                .get(url.replaceAll("\\?.*", ""), this.accept, this.headers, queryParams).enqueue(this);
    }

    @Override
    public void handleResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        int flags = ProxyHeaders.parseFlags(response.headers().get(ProxyHeaders.HEADER_PROXY));
        HttpManager.ErrorCode errorCode = HttpManager.toErrorCode(response.message());

        // A resettable EAGAIN is resent; any other response, a 500 too, goes to the base handler.
        if (response.code() == 500) {
            if (errorCode == HttpManager.ErrorCode.EAGAIN
                    && (flags & ProxyHeaders.FLAG_RESET) != 0) {
                // Old session headers are cleared before the copy loop, so the merged map keeps
                // HEADER_PROXY and HEADER_PROXY_CONTEXT from the new build, while other caller
                // headers override what buildHeaders produced.
                headers.remove(ProxyHeaders.HEADER_PROXY);
                headers.remove(ProxyHeaders.HEADER_PROXY_CONTEXT);
                // send retry with session info
                Map<String, String> merged = ProxyHeaders.buildHeaders(true,
                        ProxyHeaders.FLAG_PREVENT_QUERY_SESSION & flags | flags);
                for (String sourceName : headers.keySet()) {
                    merged.put(sourceName, headers.get(sourceName));
                }
                // Each resettable EAGAIN sends another GET; the outcome of the retry is forwarded
                // to this instance's handlers.
                new HttpGet(url, accept, merged) {
                    @Override
                    protected final void handleFailure(Response<ResponseBody> response, String msg) {
                        HttpGet.this.handleFailure(response, msg);
                    }

                    @Override
                    public void handleResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        HttpGet.this.handleResponse(call, response);
                    }

                    @Override
                    protected void onFailure(RequestBody request, Throwable t) {
                        HttpGet.this.onFailure(request, t);
                    }
                };

                return;
            }
        }
        super.handleResponse(call, response);
    }

    interface Service {
        @GET
        Call<ResponseBody> get(@Url String url, @Header("Accept") String accept,
                               @HeaderMap Map<String, String> headers,
                               @QueryMap Map<String, String> queryParams);
    }

}
