// Stand-in for the Play Install Referrer library's InstallReferrerClient (a Play Store service,
// not served here). There is no Play Store service on this host, so a connection always ends
// with FEATURE_NOT_SUPPORTED, posted to the main thread as the service's answer would be, and
// there is never a referrer to read.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {
    /** The codes a connection ends with. */
    public @interface InstallReferrerResponse {
        int OK = 0;
        int SERVICE_UNAVAILABLE = 1;
        int FEATURE_NOT_SUPPORTED = 2;
    }

    InstallReferrerClient() {
    }

    /**
     * The context is unused; the library binds the Play service through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final InstallReferrerStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInstallReferrerSetupFinished(InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
            }
        });
    }

    public void endConnection() {
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        throw new RemoteException("Install referrer service not connected");
    }

    public static final class Builder {
        Builder() {
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }
}
