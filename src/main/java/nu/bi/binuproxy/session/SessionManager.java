/*
 * Drives usage reporting from static state. start builds the session snapshot. onNavigate records
 * URLs into the last page visit and closes it once it has lasted the configured timeout or the app
 * stops. Closing either sends the stored backlog plus the current session, or stores the current
 * session locally. sendUsage puts each report to "/usage" and writes the body back into the
 * database when the request fails or errors, so it is retried on a later connected close. Each
 * public method except resetNavCount does nothing or returns null until start has succeeded.
 */
package nu.bi.binuproxy.session;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.BinuTracker;
import nu.bi.binuproxy.NavigationEvent;
import nu.bi.binuproxy.http.ProxyHeaders;
import nu.bi.binuproxy.http.HttpDelete;
import nu.bi.binuproxy.http.HttpManager;
import nu.bi.binuproxy.http.HttpPut;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Tracks page visits and sends the usage data to the server.
 * <p>
 * While there is no connection the usage data is stored in a local database
 * and sent on a later navigation.
 */
public abstract class SessionManager {
    private static final MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json");
    /**
     * Updated by ConnectionInfo.capture and read by the lifecycle handler and the network
     * receiver.
     */
    static BinuProxy.ConnectivityStatus connectionState = BinuProxy.ConnectivityStatus.UNKNOWN;
    private static SessionInfo sessionInfo;    //stores our info
    private static Session session;
    /**
     * Set only by start, and only when HttpManager reports ready; nothing here clears it.
     */
    private static boolean enabled;

    public static void onNavigate(Context context, String url, String title) {
        if (!enabled) return;

        long timestamp = System.currentTimeMillis();

        // The session always keeps at least one visit, so the last element exists.
        PageVisit visit = session.pageVisits.get(session.pageVisits.size() - 1);
        // The count rises on every call, including the null-URL call made on stop.
        session.navCount++;

        //Add the url only if not nul
        if (url != null)
            visit.urls.add(url);

        // Track it
        NavigationEvent nav = new NavigationEvent();
        nav.url = url;
        nav.title = title;
        BinuTracker.track(BinuTracker.TrackType.VIEW, nav);

        // A visit closes when it is at least sessionTimeout old or on a null URL; e.g. with a
        // 30000 ms timeout, a visit started at 1000 closes on a navigation at 31000 or later.
        if (sessionInfo != null && (timestamp - visit.startTime >= BinuProxy.getConfig().sessionTimeout || url == null)) {
            visit.endTime = timestamp;

            boolean connected = false;

            ConnectionInfo connection = NetworkChangeReceiver.currentNetwork; // connection can be null
            // A missing snapshot, which is the case until the network receiver first fires, is
            // treated as offline.
            if (connection != null && connection.networkInfo != null && connection.networkInfo.isConnected()) {
                //Read them all back and send them
                ArrayList<String> usageJson = session.database.readAllUsage();
                for (String usage : usageJson) {
                    try {
                        JSONObject jo = new JSONObject(usage);
                        // Stored reports get the current timestamp in place of the one recorded
                        // when they were saved.
                        if (jo.has("time")) {
                            jo.remove("time");
                            jo.put("time", timestamp);
                        }

                        sendUsage(jo.toString());
                    } catch (JSONException e) {
                        Log.e("SessionManager", "onNavigate: " + usage, e);
                    }
                }

                sendUsage(getSessionJson());
            } else {
                // The flag is set before serializing, so the stored JSON already carries the
                // saved-offline flag for this visit.
                visit.savedOffline = true;
                session.database.insertUsage(getSessionJson());
            }

            if (sessionInfo != null && connection != null && connection.networkInfo != null && connection.networkInfo.isConnected())
                connected = true;

            // Prep the next visit
            session.reset(context, timestamp, timestamp, connected);
        }
    }

    public static void resetNavCount() {
        session.navCount = 0;
    }

    public static void start(Context context) {
        if (HttpManager.isReady()) {
            sessionInfo = new SessionInfo(context, System.currentTimeMillis());
            session = new Session(context, sessionInfo);

            // Overrides the status that the capture inside SessionInfo has just written.
            connectionState = BinuProxy.ConnectivityStatus.UNKNOWN;
            enabled = true;
        }
    }

    public static void onLifecycle(Context context, BinuProxy.LifecycleEvent ev) {
        if (!enabled) return;
        ev.name();

        long timestamp = System.currentTimeMillis();
        switch (ev) {
            case ON_START:
                session.focusStart = timestamp;
                // Returning to the foreground restarts focus and the open visit's timer, and
                // refreshes the snapshot that getSessionId reads.
                sessionInfo.connection = ConnectionInfo.capture(context);

                PageVisit visit = session.pageVisits.get(session.pageVisits.size() - 1);
                if (visit != null) {
                    visit.startTime = timestamp;

                    if (!visit.connected) //You can go online, but you can't go back in time....
                        visit.connected = connectionState != BinuProxy.ConnectivityStatus.OFFLINE;

                }
                break;
            case ON_STOP:
                // A null URL forces the open visit to close and be sent or stored.
                onNavigate(context, null, null);
                break;
            case ON_DESTROY:
                // The whole session JSON is the body of a delete on "/client", and both error
                // callbacks discard the outcome.
                RequestBody data = RequestBody.create(JSON_MEDIA_TYPE, getSessionJson());

                new HttpDelete("/client", ProxyHeaders.buildHeaders(false), data) {
                    @Override
                    protected void onError(Call<ResponseBody> call, Response<ResponseBody> response) {
                    }

                    @Override
                    protected void onError(Response<ResponseBody> response, String fullResponse) {
                        // Errors are ignored
                    }
                };
                break;
        }
    }

    /**
     * Sends the usage data to the server with a put
     *
     * @param usage The usage data as json
     */
    private static void sendUsage(String usage) {
        if (!enabled) return;

        RequestBody data = RequestBody.create(JSON_MEDIA_TYPE, usage);
        new HttpPut("/usage", null, ProxyHeaders.buildHeaders(false), data) {
            @Override
            protected void onFailure(RequestBody input, Throwable error) {
                // A transport failure stores the request body for the next connected close and
                // flags the open visit as saved offline.
                super.onFailure(input, error);
                PageVisit visit = session.pageVisits.get(session.pageVisits.size() - 1);
                visit.savedOffline = true;

                Buffer buffer = new Buffer();
                try {
                    input.writeTo(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String content = buffer.readUtf8();

                // Store the request body in the local database
                session.database.insertUsage(content);
            }

            @Override
            protected void onError(Call<ResponseBody> call, Response<ResponseBody> response) {
                super.onError(call, response);
                // The body is taken from the original request, so the exact report that failed is
                // saved.
                RequestBody input = call.request().body();
                // An error response stores the body and marks the visit as saved offline, so the
                // next online navigation resends it.
                PageVisit visit = session.pageVisits.get(session.pageVisits.size() - 1);
                visit.savedOffline = true;

                Buffer buffer = new Buffer();
                try {
                    input.writeTo(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String content = buffer.readUtf8();

                // Store the request body in the local database
                session.database.insertUsage(content);
            }

            @Override
            protected void onError(Response<ResponseBody> response, String fullResponse) {
                // This callback only delegates; the body is not stored here.
                super.onError(response, fullResponse);
            }
        };
    }

    public static String getSessionInfoJson() {
        if (enabled)
            return String.format("{%s,%s}", "\"v\":2", sessionInfo.getFields());

        return null;
    }

    public static String getDeviceId() {
        if (enabled)
            return sessionInfo.deviceInfo.deviceId;

        return null;
    }

    /**
     * Returns the operator code of the current network
     *
     * @return The operator code of the network as a string
     */
    public static String getSessionId() {
        if (enabled)
            return sessionInfo.connection.networkCode;

        return null;
    }

    private static String getSessionJson() {
        if (enabled)
            return String.format("{%s,%s}", "\"v\":2", session);

        return null;
    }
}
