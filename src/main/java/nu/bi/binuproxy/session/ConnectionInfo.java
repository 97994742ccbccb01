/*
 * Takes a snapshot of the carrier and the active network. capture reads the telephony service and,
 * where the API level and permission allow, prefers the active SIM subscription's carrier name and
 * MCC/MNC. It then adds the active network's type and subtype. As a side effect it updates the
 * static dataState and SessionManager.connectionState, and the returned instance itself is
 * immutable.
 */
package nu.bi.binuproxy.session;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.Locale;

import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.StringUtil;

final class ConnectionInfo {
    /**
     * Written by every capture call and read by the subscription lookup within the same call.
     */
    public static int dataState = -1;
    final String operatorName;
    final String simOperatorName;
    final String networkType;
    final String networkCode;
    final String countryIso;
    final String simCode;
    /**
     * May be null when no network is active; consumers check it before calling isConnected.
     */
    final NetworkInfo networkInfo;

    private ConnectionInfo(String operator, String simOperator, String network, NetworkInfo netInfo, String code, String iso, String simCode) {
        operatorName = operator;
        simOperatorName = simOperator;
        networkType = network;
        networkInfo = netInfo;
        networkCode = code;
        countryIso = iso;
        this.simCode = simCode;
    }

    static ConnectionInfo capture(Context context) {
        TelephonyManager phoneInfo = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String operatorName = phoneInfo.getNetworkOperatorName();
        String simOperatorName = phoneInfo.getSimOperatorName();
        String operatorCode = phoneInfo.getNetworkOperator();
        String countryIso = phoneInfo.getNetworkCountryIso();
        String simCode = phoneInfo.getSimOperator();

        // 1 when mobile data is neither connecting nor connected, else 0; used as the sim slot index below
        dataState = (phoneInfo.getDataState() != TelephonyManager.DATA_CONNECTING &&
                phoneInfo.getDataState() != TelephonyManager.DATA_CONNECTED) ? 1 : 0;

        // The subscription lookup runs on API 22 and later, and from Marshmallow on only if
        // READ_PHONE_STATE has been granted at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED))) {
            SubscriptionManager pSubManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            SubscriptionInfo subInfo = pSubManager.getActiveSubscriptionInfoForSimSlotIndex(dataState);
            if (subInfo != null) {
                // MCC and MNC are joined with the MNC padded to two digits, e.g. 310 and 4 give
                // "31004"; both names then take the subscription's carrier name.
                operatorCode = String.format("%d%02d", subInfo.getMcc(), subInfo.getMnc());
                operatorName = subInfo.getCarrierName().toString();
                simOperatorName = subInfo.getCarrierName().toString();
            }
        }

        //Set current network information
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the device has no active network; networkType then stays empty.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // A blocked network is queried a second time
        if (networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.BLOCKED)
            networkInfo = cm.getActiveNetworkInfo();

        String networkType = "";
        if (networkInfo != null) {
            networkType = networkInfo.getTypeName();
            String subTypeName = networkInfo.getSubtypeName();
            // Type and subtype are joined with a dash, e.g. "MOBILE-LTE"; a null or empty subtype
            // leaves only the type name.
            if (subTypeName != null && !subTypeName.isEmpty())
                networkType += "-" + subTypeName;

        }

        ConnectionInfo netInfo = new ConnectionInfo(operatorName, simOperatorName, networkType, networkInfo, operatorCode, countryIso, simCode);
        // A connected or blocked network counts as up. It becomes WIFI only when networkType
        // equals "wifi" ignoring case, otherwise ONLINE, so "MOBILE-LTE" gives ONLINE. A null
        // network gives OFFLINE.
        SessionManager.connectionState = (netInfo.networkInfo != null && netInfo.networkInfo.isConnected() ||
                (netInfo.networkInfo != null && netInfo.networkInfo.getDetailedState() == NetworkInfo.DetailedState.BLOCKED))
                ? netInfo.networkType.equalsIgnoreCase("wifi") ? BinuProxy.ConnectivityStatus.WIFI : BinuProxy.ConnectivityStatus.ONLINE : BinuProxy.ConnectivityStatus.OFFLINE;
        return netInfo;
    }

    @Override
    public String toString() {
        // The country code and network info are not among the five serialized entries.
        return String.format(Locale.US, "[%s, %s, %s, %s, %s]", StringUtil.jsonEscape(operatorName), StringUtil.jsonEscape(simOperatorName),
                StringUtil.jsonEscape(networkType), StringUtil.jsonEscape(networkCode), StringUtil.jsonEscape(simCode));
    }
}
