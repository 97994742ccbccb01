/*
 * Listens for connectivity broadcasts and captures a fresh network snapshot into the shared static
 * currentNetwork, which SessionManager reads when it closes a page visit. It then passes the
 * resulting status on through BinuProxy.dispatchChange.
 */
package nu.bi.binuproxy.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.http.HttpManager;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static BinuProxy.ConnectivityStatus connectionState = BinuProxy.ConnectivityStatus.UNKNOWN;
    static ConnectionInfo currentNetwork;
    private static NetworkChangeReceiver instance;

    /**
     * The state is static, so each new instance clears the snapshot and status shared by all
     * instances.
     */
    public NetworkChangeReceiver() {
        currentNetwork = null;
        connectionState = BinuProxy.ConnectivityStatus.UNKNOWN;
    }

    public static NetworkChangeReceiver getInstance() {
        if (instance == null)
            instance = new NetworkChangeReceiver();

        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) return;

        switch (action) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
                currentNetwork = ConnectionInfo.capture(context);

                HttpManager.networkAllowed = false;
                // capture has just updated SessionManager.connectionState, so this read must
                // follow the capture call to pick up the new status.
                connectionState = SessionManager.connectionState;
                BinuProxy.dispatchChange(1, connectionState);
                break;
            default:
                return;
        }
    }
}
