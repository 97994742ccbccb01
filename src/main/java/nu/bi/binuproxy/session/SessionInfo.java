package nu.bi.binuproxy.session;

import android.content.Context;

import java.util.Locale;

import nu.bi.binuproxy.StringUtil;

// The session related information
final class SessionInfo {
    // The account id
    final String accountId;

    // The claimed visitor id
    final String visitorId;

    // Currently focused client id
    final String trackingId;

    // Timestamp the model started
    final long startTime;

    // The connection information
    ConnectionInfo connection;

    // The locale information
    final LocaleInfo locale;

    // The application information
    final AppInfo appInfo;

    // The device information
    final DeviceInfo deviceInfo;

    /**
     * The connection is captured first because the locale takes its country ISO from it. Capturing
     * also resets SessionManager.connectionState.
     */
    SessionInfo(Context context, long startTime) {
        accountId = "";
        visitorId = "";
        trackingId = "";

        this.startTime = startTime;

        connection = ConnectionInfo.capture(context);
        locale = new LocaleInfo(context, connection.countryIso);
        appInfo = new AppInfo(context);
        deviceInfo = new DeviceInfo(context);
    }

    // The session fields as json members
    final String getFields() {
        // Bare JSON members, meant to be wrapped in braces by the caller; nested objects are
        // serialized as positional arrays.
        return (String.format(Locale.US, "\"did\":%s,\"aid\":%s,\"ux\":%s,\"c\":%s,\"a\":%s,\"d\":%s,\"l\":%s,\"mid\":%s", StringUtil.jsonEscape(deviceInfo.deviceId),
                StringUtil.jsonEscape(accountId), StringUtil.jsonEscape(visitorId), connection.toString(), appInfo.toString(), deviceInfo.toString(), locale.toString(), StringUtil.jsonEscape(trackingId)));
    }

    @Override
    public String toString() {
        return String.format("{%s}", getFields());
    }
}
