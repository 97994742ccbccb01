package nu.bi.binuproxy;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import nu.bi.binuproxy.http.HttpManager;
import nu.bi.binuproxy.session.NetworkChangeReceiver;
import nu.bi.binuproxy.session.SessionManager;

/**
 * Facade class for initialising & integrating the SDK.
 */
public final class BinuProxy {
    public static boolean initialized = false;
    private static BinuProxy instance;
    private static int siteId = -1;
    private static AppConfig config;
    private static BroadcastReceiver connectivityReceiver;
    private static StatusListener statusListener;
    private static InitCallback initCallback;
    private static AsyncTask initTask;
    private static ArrayList<java.util.regex.Pattern> domainPatterns;
    public static ConnectivityStatus connectivityStatus = ConnectivityStatus.UNKNOWN;
    public static SubscriptionStatus networkStatus = SubscriptionStatus.UNKNOWN;

    /**
     * Stores the configuration and registers for Activity lifecycle events.
     *  @param context     Activity context
     * @param trackingId  Tracking Id
     * @param config      Custom configuration settings for the App
     * @param initCallback  InitCallback implementation
     */
    private BinuProxy(Context context, final int trackingId, final AppConfig config, final InitCallback initCallback)
            throws IllegalArgumentException {
        // These are static fields written through the instance, so a newer instance replaces the
        // values every caller sees.
        this.siteId = trackingId;
        this.config = config;
        this.initCallback = initCallback;
        final Context appContext = context.getApplicationContext();
        // The formatted string is discarded; the call has no effect beyond building it.

        ((Activity) context).getApplication().registerActivityLifecycleCallbacks(new ActivityTracker(context));

        // unregister any previous receiver instance
        if (connectivityReceiver != null) appContext.unregisterReceiver(connectivityReceiver);

        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = NetworkChangeReceiver.getInstance();
        appContext.registerReceiver(connectivityReceiver, networkFilter);

        final SharedPreferences sharedPrefs = context.getSharedPreferences(
                "BinuProxy", Context.MODE_PRIVATE);
        // The stored value is the remaining referrer attempt count, 3 by default; at 0 or below no
        // referrer connection is opened.
        final int maxRetries = sharedPrefs.getInt("install_referrer", 3);
        if (maxRetries > 0) {
            final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
            client.startConnection(new ReferrerStateCallback( client, sharedPrefs, maxRetries ));
        }

        ProxyHelper.init(context);

        // load the domain regex patterns into a list
        domainPatterns = StringUtil.loadDatafreePatterns(context);

        // finally, kickstart the engines
        initTask = new InitTask().execute(context);
    }

    /**
     * Factory method for getting an instance of the SDK.
     * <p/>
     * This method provides synchronisation for multi-threaded environments.
     *  @param context    {@link Activity} context which is required to pick up the current
     *                    {@link Application} and register the {@link nu.bi.binuproxy.BinuProxy.ActivityTracker}
     * @param trackingId Tracking Id
     * @param config     Custom configuration parameters
     * @return the SDK instance
     */
    public static synchronized BinuProxy getInstance(Context context, final int trackingId, final AppConfig config, final InitCallback initCallback) {
        // A new instance is built on first use or when the tracking id changes; the same id reuses
        // the instance and reports the result of its init, or has the running init report it.
        if (instance == null || siteId != trackingId) {
            instance = new BinuProxy(context, trackingId, config, initCallback);
        } else {
            BinuProxy.initCallback = initCallback;

            ((Activity) context).getApplication().registerActivityLifecycleCallbacks(new ActivityTracker(context));

            // The destroy of the tracked Activity unregistered the receiver.
            if (connectivityReceiver == null) {
                connectivityReceiver = NetworkChangeReceiver.getInstance();
                context.getApplicationContext().registerReceiver(connectivityReceiver,
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }

            if (initTask.getStatus() == AsyncTask.Status.FINISHED) {
                if (initialized) BinuProxy.initCallback.onInitSuccess();
                else BinuProxy.initCallback.onInitFailure();
            }
        }
        return instance;
    }

    public static AppConfig getConfig() {
        return config;
    }

    /**
     * Returns the id/tracking id of the current SDK instance
     *
     * @return the tracking id
     */
    public static int getId() {
        return siteId;
    }

    /**
     * Returns the version of the current SDK build
     *
     * @return the version string
     */
    public static String getVersion() {
        return "1.0.27";
    }

    /**
     * change 1 carries a ConnectivityStatus, change 2 a SubscriptionStatus; any other value is
     * ignored. A wrong status type throws ClassCastException.
     */
    public static void dispatchChange(final int change, final Object status) {
        switch (change) {
            case 1:
                connectivityStatus = (ConnectivityStatus) status;
                if (statusListener != null) statusListener.onConnectivityChanged(connectivityStatus);
                break;

            case 2:
                // A null subscription status keeps the previous value but still notifies the
                // listener.
                if (status != null) networkStatus = (SubscriptionStatus) status;
                if (statusListener != null) statusListener.onNetworkStatusChanged(networkStatus);
                break;
        }
    }

    /**
     * Inject a {@link StatusListener} for receiving network status update events.
     */
    public static void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    /**
     * Checks whether the domain of the given string matches any of the loaded patterns.
     * @param domain    Domain string being parsed.
     * @return          true if a pattern matches
     */
    static boolean matchesDomain(String domain) {
        final Iterator<Pattern> iterator = domainPatterns.iterator();
        while (iterator.hasNext()) {
            final Pattern pattern = iterator.next();
            // The host does not depend on the pattern, yet is extracted again on every iteration;
            // an empty pattern list returns false.
            final String host = StringUtil.extractHost(domain);
            if (pattern.matcher(host).matches()) {
                return true;
            }
        }
        return false;
    }

    public interface StatusListener {
        void onConnectivityChanged(ConnectivityStatus status);
        void onNetworkStatusChanged(SubscriptionStatus status);
    }

    public enum LifecycleEvent {
        ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY
    }

    public enum ConnectivityStatus {
        OFFLINE, ONLINE, WIFI, UNKNOWN
    }

    public enum SubscriptionStatus {
        FREE, PAID, UNKNOWN
    }

    public interface InitCallback {
        void onInitSuccess();
        void onInitFailure();
    }

    private static final class InitTask extends AsyncTask {

        @Override
        protected Object doInBackground(final Object[] params) {
            final Context context = (Context) params[0];
            try {
                HttpManager.init(context);
                SessionManager.start(context);
            } catch (IllegalArgumentException ex) {
                Log.e("BinuProxy", "Initialisation failed", ex);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Object obj) {
            final boolean success = (boolean) obj;
            // initialized is set before the callback runs, so the callback already sees the final
            // state.
            initialized = success;
            if (success) {
                initCallback.onInitSuccess();
            } else {
                initCallback.onInitFailure();
            }
        }
    }

    /**
     * Listener implementation for Activity lifecycle
     */
    private static final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        Activity trackedActivity;

        ActivityTracker(Context trackedContext) {
            trackedActivity = (Activity) trackedContext;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Start, stop and destroy are forwarded only for the Activity that created the
            // tracker, while resume is forwarded for every Activity.
            if (activity == trackedActivity) {
                SessionManager.onLifecycle(activity, LifecycleEvent.ON_START);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            SessionManager.onLifecycle(activity, LifecycleEvent.ON_RESUME);
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity == trackedActivity) {
                SessionManager.onLifecycle(activity, LifecycleEvent.ON_STOP);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == trackedActivity) {
                SessionManager.onLifecycle(activity, LifecycleEvent.ON_DESTROY);
                // The receiver is nulled after unregistering, so the constructor does not try to
                // unregister it a second time.
                if (connectivityReceiver != null) {
                    activity.getApplicationContext().unregisterReceiver(connectivityReceiver);
                    connectivityReceiver = null;
                }
                // Removing the callbacks after the tracked Activity is destroyed stops this
                // tracker from holding on to it.
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
    }
}
