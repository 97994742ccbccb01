/*
 * Builds and parses the proxy headers that carry device, app and session data to the server and
 * bring flags back. buildHeaders writes HEADER_PROXY as comma-separated name=value pairs. When
 * session data is included, it also writes HEADER_PROXY_CONTEXT as Base64 of the session JSON,
 * gzipped when that JSON is over 1024 bytes. parseFlags reads the flags field from a header the
 * server sends, and the request classes test the result against FLAG_RESET. The first call in the
 * process, a disallowed network, test mode and HttpManager.sessionRequired each add to what is
 * sent.
 */
package nu.bi.binuproxy.http;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.session.SessionManager;

import okhttp3.internal.Version;

public final class ProxyHeaders {

    /**
     * Cleared on the first buildHeaders call, so only that call forces session data and adds
     * FLAG_PROVIDE_DEVICE_INFO.
     */
    static boolean firstCall = true;
    /**
     * Create HTTP header fields that are required in proxy communication.
     */
    static Map<String, String> buildHeaders(boolean includeSession, int flags) {
        if (firstCall) {
            includeSession = true;
            flags |= ProxyHeaders.FLAG_PROVIDE_DEVICE_INFO;
            firstCall = false;
        }

        if (!HttpManager.networkAllowed) {
            includeSession = true;
            flags |= ProxyHeaders.FLAG_REPORT_RESTRICTED_NETWORK;
        }

        if (BinuProxy.getConfig().testMode) {
            flags |= ProxyHeaders.FLAG_AUTO_ADJUST_QUOTA;
        }

        if (HttpManager.sessionRequired) {
            includeSession = true;
        }

        Map<String, String> headers = new HashMap<>();

        // extract bytes from global JSON strings
        byte[] sessionInfo = null;
        // Session data is attached only when it was requested or forced above and SessionManager
        // has JSON. Attaching it also sets FLAG_AUTO_CONNECT and FLAG_AUTO_LOGIN.
        if (includeSession && SessionManager.getSessionInfoJson() != null) {
            sessionInfo = SessionManager.getSessionInfoJson().getBytes();
            flags |= FLAG_AUTO_CONNECT | FLAG_AUTO_LOGIN;
            // Payloads over 1024 bytes are gzipped and FLAG_COMPRESS is set. If compression
            // throws, the uncompressed bytes are sent without that flag.
            if (sessionInfo.length > 1024) {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream(sessionInfo.length);
                    GZIPOutputStream zip = new GZIPOutputStream(out);
                    zip.write(sessionInfo);
                    zip.close();
                    sessionInfo = out.toByteArray();
                    out.close();
                    flags |= FLAG_COMPRESS;
                } catch (IOException e) {
                    Log.e("BinuHeaders", "getBinuHeaders: session data compression failed", e);
                }
            }
        }

        // %#x writes flags in hex with a 0x prefix, such as 0x306, which Integer.decode in
        // parseFlags reads back. echo and t both take the current time, and auth is always the
        // text null.
        String hv = String.format(Locale.US, "proto=%d, did=%s, appId=%s, flags=%#x, echo=%s, auth=%s, t=%d",
                3,
                SessionManager.getDeviceId(),
                BinuProxy.getId(),
                flags,
                System.currentTimeMillis(),
                null,
                System.currentTimeMillis());
        headers.put(ProxyHeaders.HEADER_PROXY, hv);
        if (sessionInfo != null) {
            headers.put(ProxyHeaders.HEADER_PROXY_CONTEXT, Base64.encodeToString(sessionInfo, Base64.NO_WRAP));
        }
        return headers;
    }

    /**
     * Parses given value and tries to find integer match for "flags"
     *
     * @return 0 for null headerX or unparsable format
     */
    static int parseFlags(String headerX) {

        // The header is split on commas with optional following spaces, then each part on an
        // equals sign with optional spaces. The first part named flags decides, so "proto=3,
        // flags=0x10000" gives 65536. A part with no equals sign is also decoded, and a value
        // Integer.decode rejects returns 0.
        if (headerX != null && !headerX.isEmpty()) {
            for (String nv : headerX.split(", *")) {
                String nameValue[] = nv.split(" *= *", 2);
                if (nameValue.length == 2 && nameValue[0].equals("flags") || nameValue.length == 1) {
                    try {
                        int index = nameValue.length == 1 ? 0 : 1;
                        return Integer.decode(nameValue[index]);
                    } catch (Exception e) {
                        Log.e("BinuHeaders", "getBinuHeaderFlags: " + nv, e);
                        return 0;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * OkHttp's own user-agent string.
     */
    public static final String USER_AGENT = Version.userAgent();

    static final String HEADER_PROXY = "X-Binu";
    static final String HEADER_PROXY_CONTEXT = "X-Binu-Context";

    /**
     * Shorthand with no extra flags; the forcing rules inside buildHeaders still apply.
     */
    public static Map<String, String> buildHeaders(boolean includeSession) {
        return buildHeaders(includeSession, 0);
    }

    public static final int FLAG_COMPRESS = 0x0001; // Compress context field

    public static final int FLAG_AUTO_CONNECT = 0x0002;
    public static final int FLAG_AUTO_LOGIN = 0x0004;
    public static final int FLAG_AUTO_ADJUST_QUOTA = 0x0008;

    /**
     * These bits are combined with | in buildHeaders and tested with & by callers; FLAG_RESET is
     * read from server responses.
     */
    public static final int FLAG_PROVIDE_DEVICE_INFO = 0x00100;
    public static final int FLAG_ZEROCONF = 0x00200;
    public static final int FLAG_TRIALMODE = 0x00400;

    public static final int FLAG_REPORT_RESTRICTED_NETWORK = 0x01000;
    public static final int FLAG_PREVENT_QUERY_SESSION = 0x20000;

    public static final int FLAG_RESET = 0x10000;

}
