package nu.bi.binuproxy;

import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

final class ReferrerStateCallback implements InstallReferrerStateListener {
    final InstallReferrerClient client;

    final SharedPreferences preferences;

    final int retries;

    @Override
    public final void onInstallReferrerSetupFinished(int responseCode) {
        String description;
        AppConfig config = BinuProxy.getConfig();
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                try {
                    ReferrerDetails result = client.getInstallReferrer();
                    config.params.put("referral", result.getInstallReferrer());
                    // A stored count of 0 marks success, -1 marks unsupported, and a transient
                    // failure stores one less than the current count.
                    preferences.edit().putInt("install_referrer", 0).apply();
                } catch (RemoteException e) {
                    Log.e("Util", "onInstallReferrerSetupFinished: ", e);
                }
                // Also reached after a RemoteException, leaving the referral unchanged.
                client.endConnection();
                return;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                description = "SERVICE UNAVAILABLE";
                config.params.put("referral", description);
                preferences.edit().putInt("install_referrer", retries - 1).apply();
                return;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                description = "UNSUPPORTED";
                config.params.put("referral", description);
                preferences.edit().putInt("install_referrer", -1).apply();
                return;
            default:
                description = "ERROR " + responseCode;
        }
        config.params.put("referral", description);
        preferences.edit().putInt("install_referrer", retries - 1).apply();
    }

    @Override
    public final void onInstallReferrerServiceDisconnected() {
    }

    ReferrerStateCallback(InstallReferrerClient referrerClient, SharedPreferences sharedPreferences, int retryCount) {
        client = referrerClient;
        preferences = sharedPreferences;
        retries = retryCount;
    }
}
