/*
 * Sends a DELETE with a body through the shared Retrofit client as soon as it is constructed. It
 * resends the request when the server asks for a session reset, that is, a 500 with reason EAGAIN
 * and FLAG_RESET set in its proxy header. The resend is a new anonymous HttpDelete with freshly
 * built session headers. That instance forwards its handleResponse, handleFailure and onFailure
 * calls back to the original, so the subclass that made the first request sees the final outcome.
 */
package nu.bi.binuproxy.http;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.HeaderMap;
import retrofit2.http.Path;

/**
 * A retriable Retrofit DELETE command.
 */
public abstract class HttpDelete extends HttpRequest {
    private RequestBody body;

    /**
     * The call is enqueued inside the constructor, so HttpManager.retrofit must already have been
     * built by HttpManager.init. The path is placed into the relative URL without being encoded
     * again.
     */
    public HttpDelete(String url, Map<String, String> headers, RequestBody body) {
        super(url, headers, false);
        this.body = body;
        HttpManager.retrofit.create(Service.class).delete(url, this.headers, body).enqueue(this);
    }

    @Override
    public void handleResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        int flags = ProxyHeaders.parseFlags(response.headers().get(ProxyHeaders.HEADER_PROXY));
        HttpManager.ErrorCode errorCode = HttpManager.toErrorCode(response.message());

        // A 500 that is not a resettable EAGAIN goes to the base handler like any other response.
        if (response.code() == 500) {
            if (errorCode == HttpManager.ErrorCode.EAGAIN && (flags & ProxyHeaders.FLAG_RESET) != 0) {
                // The old session headers are dropped first, so the putAll below cannot overwrite
                // the freshly built HEADER_PROXY and HEADER_PROXY_CONTEXT with stale values.
                headers.remove(ProxyHeaders.HEADER_PROXY);
                headers.remove(ProxyHeaders.HEADER_PROXY_CONTEXT);

                // The local map shadows the inherited headers field. Passing true attaches session
                // JSON when SessionManager has some, and the server's flags are echoed into the
                // new proxy header.
                Map<String, String> headers = ProxyHeaders.buildHeaders(true,
                        ProxyHeaders.FLAG_PREVENT_QUERY_SESSION & flags | flags);
                headers.putAll(this.headers);
                // The retry is a new anonymous instance whose outcome is routed back to this
                // request's handlers; there is no retry limit.
                new HttpDelete(url, headers, body) {
                    @Override
                    protected final void handleFailure(Response<ResponseBody> response, String msg) {
                        HttpDelete.this.handleFailure(response, msg);
                    }

                    @Override
                    public void handleResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        HttpDelete.this.handleResponse(call, response);
                    }

                    @Override
                    protected void onFailure(RequestBody request, Throwable t) {
                        HttpDelete.this.onFailure(request, t);
                    }
                };
                return; // retry request sent
            }
        }
        super.handleResponse(call, response);
    }

    private interface Service {
        @HTTP(path = "{path}", method = "DELETE", hasBody = true)
        Call<ResponseBody> delete(@Path(value = "path", encoded = true) String path,
                                  @HeaderMap Map<String, String> headers, @Body RequestBody body);
    }
}
