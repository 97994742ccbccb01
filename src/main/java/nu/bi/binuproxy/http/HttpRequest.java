package nu.bi.binuproxy.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the Retrofit commands. The subclass enqueues the call, so it runs off the main thread;
 * the outcome is handed to the main thread: a 2xx to onSuccess with the body, another response
 * to onError, and a transport failure to onFailure. A failure reported with a message (ErrorHttpGet's
 * error document) goes on to onSuccess; the other handlers do nothing unless overridden.
 */
public abstract class HttpRequest implements Callback<ResponseBody> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected final String url;
    protected final Map<String, String> headers;

    /**
     * @param headers        request headers, changed in place by a retry; null sends the proxy
     *                       headers
     * @param includeSession whether proxy headers built for a null headers map carry the session
     */
    protected HttpRequest(String url, Map<String, String> headers, boolean includeSession) {
        this.url = url;
        this.headers = headers != null ? headers : ProxyHeaders.buildHeaders(includeSession);
    }

    @Override
    public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handleResponse(call, response);
            }
        });
    }

    @Override
    public void onFailure(final Call<ResponseBody> call, final Throwable t) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(call.request().body(), t);
            }
        });
    }

    protected void handleResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (!response.isSuccessful()) {
            onError(call, response);
            return;
        }
        String body;
        try {
            body = response.body() == null ? "" : response.body().string();
        } catch (IOException e) {
            onFailure(call.request().body(), e);
            return;
        }
        onSuccess(response, body);
    }

    /**
     * Reports a failure described by message, e.g. a formatted error page; response is null when
     * nothing was received.
     */
    protected void handleFailure(Response<ResponseBody> response, String message) {
        onError(response, message);
    }

    protected void onSuccess(Response<ResponseBody> response, String body) {
    }

    protected void onError(Call<ResponseBody> call, Response<ResponseBody> response) {
    }

    protected void onError(Response<ResponseBody> response, String fullResponse) {
        onSuccess(response, fullResponse);
    }

    protected void onFailure(RequestBody request, Throwable t) {
    }
}
