/*
 * A GET request for one tracking URL, built from the path alone with null for the other two
 * arguments, and passing failures and responses straight to HttpGet.
 */
package nu.bi.binuproxy;

import nu.bi.binuproxy.http.HttpGet;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

final class TrackingRequest extends HttpGet {

    TrackingRequest(final String path) {
        super(path, null, null);
    }

    @Override
    public void onFailure(final RequestBody body, final Throwable t) {
        super.onFailure(body, t);
    }

    @Override
    public void handleResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
        super.handleResponse(call, response);
    }
}
