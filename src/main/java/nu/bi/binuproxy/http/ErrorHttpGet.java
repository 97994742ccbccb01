/*
 * Issues a GET that asks for XML, using headers built without a forced session, and turns server
 * 500 responses into user-facing messages. A 500 whose reason phrase is not EAGAIN is mapped
 * through HttpManager.toErrorCode. EPERM and ENOSPC are formatted with the restricted template,
 * and any other code with the network-error template. The resulting text goes to handleFailure. An
 * EAGAIN 500 and every other response go on to HttpGet, which may resend the request. Both
 * templates are copied from HttpManager when the object is constructed, so HttpManager.init should
 * have run first.
 */
package nu.bi.binuproxy.http;

import nu.bi.binuproxy.BinuProxy;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Retriable, retrofit GET command with default error handling.
 * <p>
 */
public abstract class ErrorHttpGet extends HttpGet {
    private static final MediaType MEDIA_TYPE_XML = MediaType.parse("application/xml");

    private int retryCount = 0;
    private final String errorFormat;
    private final String restrictedFormat;

    public ErrorHttpGet(String url) {
        // The XML media type becomes the Accept value. Passing false leaves session context out
        // unless buildHeaders forces it in.
        super(url, MEDIA_TYPE_XML.toString(), ProxyHeaders.buildHeaders(false));
        errorFormat = HttpManager.netErrorMessage;
        restrictedFormat = HttpManager.restrictedErrorMessage;
    }

    @Override
    public void onFailure(RequestBody request, Throwable t) {
        // A transport failure has no response, so handleFailure gets null and skips flag parsing;
        // the template receives the fixed text "Network Error".
        handleFailure(null, String.format(errorFormat, "Network Error"));

    }

    @Override
    public void handleResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        BinuProxy.getConfig();
        // A reason phrase that names no enum constant, such as "Internal Server Error", maps to
        // UNKNOWN, and the default branch then puts that raw phrase into the message.
        HttpManager.ErrorCode errorCode = HttpManager.toErrorCode(response.message());
        if (response.code() == 500
                && errorCode != HttpManager.ErrorCode.EAGAIN) {
            String msg;
            switch (errorCode) {
                case EPERM: {
                    msg = String.format(restrictedFormat, response.message());
                    break;
                }
                case ENOSPC: {
                    msg = String.format(restrictedFormat, response.message());
                    break;
                }
                default: {
                    msg = String.format(errorFormat, errorCode == HttpManager.ErrorCode.UNKNOWN ? response.message() : errorCode.toString());
                }
            }

            // handle it with the default error handler
            handleFailure(response, msg);
        } else {
            super.handleResponse(call, response);
        }
    }

    /**
     * Passes the failure to the base handler and reads the response flags.
     */
    @Override
    public void handleFailure(Response<ResponseBody> response, String message) {
        super.handleFailure(response, message);
        if (response != null) {
            // Flags are read from the proxy header only when a response exists; a network failure
            // passes null and skips this step.
            ProxyHeaders.parseFlags(response.headers().get(ProxyHeaders.HEADER_PROXY));
        }
    }

}
