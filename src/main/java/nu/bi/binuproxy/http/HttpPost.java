/*
 * Sends a POST with a body and an Accept header through the shared Retrofit client when
 * constructed. It resends the request when a 500 with reason EAGAIN carries FLAG_RESET. The resend
 * is an anonymous HttpPost with freshly built session headers, whose handleFailure, onSuccess,
 * onError and onFailure forward to this instance. Because handleResponse is final here, the copy
 * runs this same retry check on its own responses, so a chain of resets produces a chain of
 * copies. Other responses go to HttpRequest.handleResponse.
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
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * A retriable Retrofit POST command.
 */
public abstract class HttpPost extends HttpRequest {
    private String accept;
    private RequestBody body;

    public HttpPost(String url, String accept, Map<String, String> headers, RequestBody body) {
        super(url, headers, true);
        this.accept = accept == null ? "*/*" : accept;
        this.body = body;

        // The call is enqueued inside the constructor, so HttpManager.retrofit must already exist.
        HttpManager.retrofit.create(Service.class).post(url, accept, this.headers, body).enqueue(this);
    }

    @Override
    protected final void handleResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        int flags = ProxyHeaders.parseFlags(response.headers().get(ProxyHeaders.HEADER_PROXY));
        HttpManager.ErrorCode errorCode = HttpManager.toErrorCode(response.message());

        // A 500 that is not a resettable EAGAIN is not retried; it goes to the base handler.
        if (response.code() == 500) {
            if (errorCode == HttpManager.ErrorCode.EAGAIN
                    && (flags & ProxyHeaders.FLAG_RESET) != 0) {
                // Removing the old session headers keeps the putAll below from replacing the
                // freshly built HEADER_PROXY and HEADER_PROXY_CONTEXT.
                headers.remove(ProxyHeaders.HEADER_PROXY);
                headers.remove(ProxyHeaders.HEADER_PROXY_CONTEXT);
                // send retry with session info
                Map<String, String> headers = ProxyHeaders.buildHeaders(true,
                        ProxyHeaders.FLAG_PREVENT_QUERY_SESSION & flags | flags);
                headers.putAll(this.headers);
                // The retry reuses the same RequestBody, and its outcome goes to this request's
                // handlers.
                new HttpPost(url, accept, headers, body) {
                    @Override
                    protected final void handleFailure(Response<ResponseBody> response, String msg) {
                        HttpPost.this.handleFailure(response, msg);
                    }

                    @Override
                    protected void onSuccess(Response<ResponseBody> response, String body) {
                        HttpPost.this.onSuccess(response, body);
                    }

                    @Override
                    protected void onError(Call<ResponseBody> call, Response<ResponseBody> response) {
                        HttpPost.this.onError(call, response);
                    }

                    @Override
                    protected void onFailure(RequestBody request, Throwable t) {
                        HttpPost.this.onFailure(request, t);
                    }
                };
                return; // retry request sent
            }
        }
        super.handleResponse(call, response);
    }


    interface Service {
        @POST
        Call<ResponseBody> post(@Url String url, @Header("Accept") String accept,
                                @HeaderMap Map<String, String> headers, @Body RequestBody body);
    }
}
