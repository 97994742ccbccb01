/*
 * Sends a PUT with a body through the shared Retrofit client when constructed. It retries when the
 * server answers 500 with reason EAGAIN and FLAG_RESET set in its proxy header. The retry is an
 * anonymous HttpPut built with fresh session headers, and its handleResponse, handleFailure and
 * onFailure delegate to this instance. The retry's response therefore goes through this instance's
 * retry check again. HttpUtil.ping uses this class for its empty client report.
 */
package nu.bi.binuproxy.http;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * A retriable Retrofit PUT command.
 */
public abstract class HttpPut extends HttpRequest {
    private String accept;
    private RequestBody body;

    public HttpPut(String url, String accept, Map<String, String> headers, RequestBody body) {
        super(url, headers, false);
        this.accept = accept == null ? "*/*" : accept;
        this.body = body;
        // The call is enqueued as soon as the object exists, so HttpManager.retrofit must already
        // be set.
        HttpManager.retrofit.create(Service.class).put(url, accept, this.headers, body).enqueue(this);
    }

    @Override
    public void handleResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        int flags = ProxyHeaders.parseFlags(response.headers().get(ProxyHeaders.HEADER_PROXY));
        HttpManager.ErrorCode errorCode = HttpManager.toErrorCode(response.message());

        // Every response but a resettable EAGAIN 500, which is resent, reaches the base handler.
        if (response.code() == 500) {
            if (errorCode == HttpManager.ErrorCode.EAGAIN && (flags & ProxyHeaders.FLAG_RESET) != 0) {
                // Stale session headers are removed so the putAll below cannot overwrite the new
                // HEADER_PROXY and context values with old ones.
                headers.remove(ProxyHeaders.HEADER_PROXY);
                headers.remove(ProxyHeaders.HEADER_PROXY_CONTEXT);

                // This local map shadows the inherited field. The server's flags are carried into
                // the new proxy header, and session JSON is requested.
                Map<String, String> headers = ProxyHeaders.buildHeaders(true,
                        ProxyHeaders.FLAG_PREVENT_QUERY_SESSION & flags | flags);
                headers.putAll(this.headers);
                // The retry reuses the body and forwards its outcome to this instance; it can repeat
                // without limit.
                new HttpPut(url, accept, headers, body) {
                    @Override
                    protected final void handleFailure(Response<ResponseBody> response, String msg) {
                        HttpPut.this.handleFailure(response, msg);
                    }

                    @Override
                    public void handleResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        HttpPut.this.handleResponse(call, response);
                    }

                    @Override
                    protected void onFailure(RequestBody request, Throwable t) {
                        HttpPut.this.onFailure(request, t);
                    }
                };
                return; // retry request sent
            }
        }
        super.handleResponse(call, response);
    }

    interface Service {
        @PUT
        Call<ResponseBody> put(@Url String url, @Header("Accept") String accept,
                               @HeaderMap Map<String, String> headers, @Body RequestBody body);

    }
}
