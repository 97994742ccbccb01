/*
 * Sends one JSON HTTP request to a path under the stored base URL and packs the status, message,
 * headers and body into an ApiResponse. request builds the URL, gets a configured connection from
 * ConnectionFactory, adds Accept and device headers, sets the method (writeBody also sends the
 * body for PUT and POST), then reads the status and headers before picking the normal or error
 * stream. The gzip flag is read from the copied headers, so headers must be copied before either
 * read helper runs. Failures return the response as filled so far, which is statusCode -1 and a
 * null body if nothing was read.
 */
package com.bralerel.videoadlib.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bralerel.videoadlib.util.AdUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class ApiClient {
    private static final String TAG = ApiClient.class.getSimpleName();

    public enum HttpMethod {
        GET, PUT, POST
    }

    public static ApiResponse request(Context context, String urlString, HttpMethod method, String body, final int binuappId) {
        // If no base URL has been stored this yields "null" followed by the path, e.g.
        // "null/api/video/statistics", which new URL rejects with MalformedURLException, so the
        // caller gets the empty response.
        urlString = BaseUrlStore.getBaseUrl(context) + urlString;

        ApiResponse response = new ApiResponse();

        // Without a network no connection is opened and the caller sees statusCode -1 and a null
        // body.
        if (!AdUtils.isNetworkAvailable(context)) {
            return response;
        }

        // Set the URL
        URL url;
        HttpURLConnection connection = null;
        try {
            url = new URL(urlString);
            // The factory supplies the User-Agent, keep-alive, 60-second timeouts and an optional
            // HTTP proxy.
            connection = ConnectionFactory.openConnection(url, context, binuappId);

            connection.setRequestProperty("Accept", "application/json");
            // The device info JSON travels as a header value on every request, whatever the
            // method.
            connection.setRequestProperty("X-VAC-DEVICE", AdUtils.getDeviceInfoJson(context, binuappId));
            // Set the method
            switch (method) {
                case GET:
                    connection.setRequestMethod("GET");
                    break;

                case PUT:
                    // writeBody must set the method before it opens the output stream, because
                    // HttpURLConnection rejects a method change once output has started.
                    writeBody(connection, "PUT", body);
                    break;

                case POST:
                    writeBody(connection, "POST", body);
                    break;

                default:
                    Log.e(TAG, "Unrecognized method: " + method.name());
                    return response;
            }
            // Get the response code (e.g. 200, 404)
            int statusCode = connection.getResponseCode();
            // getResponseCode sends the request if it has not been sent yet, so network errors
            // tend to surface here as IOException.
            response.statusCode = statusCode;
            response.message = connection.getResponseMessage();

            StringBuilder sb = new StringBuilder("Response Status Line: ");
            sb.append(connection.getResponseMessage());

            // Copy headers
            Map<String, String> headers = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                // Each header's value list is stored in its toString form, so a single value gzip
                // becomes "[gzip]"; isGzipped relies on this bracketed form.
                headers.put(entry.getKey(), entry.getValue().toString());
            }
            response.headers = headers;


            sb = new StringBuilder();
            sb.append("HTTP : ");
            sb.append(connection.getResponseCode() + " ");
            sb.append(connection.getResponseMessage());


            // Read response from input stream.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                // Only exactly 200 reads the normal stream; any other code, 201 or 204 included,
                // falls through to the error stream below.
                response.body = readResponse(connection, response.isGzipped());

                sb = new StringBuilder("Response: ");
                sb.append(response.body);


                return response;
            }

            // For non-200 codes the status is already recorded, and the body comes from the error
            // stream.
            response.body = readErrorResponse(connection, response.isGzipped());
            sb = new StringBuilder("Response: ");
            sb.append(response.body);

        } catch (IllegalArgumentException | SocketTimeoutException | MalformedURLException e) {
            // These failures skip any stream read and return whatever fields were set before the
            // throw.
            return response;
        } catch (IOException e) {
            // Other IO failures, e.g. from getResponseCode on a 4xx reply, still try the error
            // stream; if openConnection itself threw, connection is null and readErrorResponse
            // returns null.
            try {
                response.body = readErrorResponse(connection, response.isGzipped());
                StringBuilder sb = new StringBuilder("Response: ");
                sb.append(response.body);
            } catch (IOException ex) {
                // If the error stream cannot be read either, body stays as it was, usually null.
                StringBuilder sb = new StringBuilder("Can't read error stream.");
                sb.append(ex.getMessage());
            }
        }

        return response;
    }

    /**
     * Enables output, disables caches and declares a JSON content type; the body is written as
     * UTF-8 only when non-empty, so a null or empty body sends the request without content.
     */
    private static void writeBody(HttpURLConnection connection, String method, String body) throws IOException {
        connection.setRequestMethod(method);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", "application/json");
        if (!TextUtils.isEmpty(body)) {
            BufferedWriter writer = null;
            try {
                OutputStream outputStream = connection.getOutputStream();
                writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(body);
            } finally {
                if (writer != null) {
                    // Flushing pushes the buffered characters into the connection's stream before
                    // the writer is closed.
                    writer.flush();
                    AdUtils.closeQuietly(writer);
                }
            }
        }
    }


    /**
     * Returns null for a null connection; otherwise wraps the stream in GZIPInputStream when the
     * response headers said gzip.
     */
    private static String readResponse(HttpURLConnection connection, boolean isGzipped) throws IOException {
        String json = null;
        if (connection == null) {
            return json;
        }
        // Response
        InputStream inputStream = null;
        try {
            inputStream = connection.getInputStream();
            if (inputStream != null) {
                if (isGzipped) {
                    inputStream = new GZIPInputStream(inputStream);
                }
                json = AdUtils.readStreamToString(inputStream, "UTF-8");
            }

        } finally {
            // inputStream is the outermost wrapper, so closing it also closes the gzip layer and
            // the connection stream, even when reading throws.
            AdUtils.closeQuietly(inputStream);
        }
        return json;
    }

    private static String readErrorResponse(HttpURLConnection connection, boolean isGzipped) throws IOException {
        String json = null;
        if (connection == null) {
            return json;
        }
        // Response
        InputStream inputStream = null;
        try {
            inputStream = connection.getErrorStream();
            // getErrorStream gives null when the server sent no error body, so only a real stream
            // is wrapped for gzip.
            if (inputStream != null && isGzipped) {
                inputStream = new GZIPInputStream(inputStream);
            }

            json = AdUtils.readStreamToString(inputStream, "UTF-8");
        } finally {
            AdUtils.closeQuietly(inputStream);
        }
        return json;
    }
}
