// Stand-in for the Play Install Referrer library's ReferrerDetails (not served here): the
// referrer string the install came with; with no Play service none is ever handed out.
package com.android.installreferrer.api;

public class ReferrerDetails {
    private ReferrerDetails() {
    }

    public String getInstallReferrer() {
        return null;
    }
}
