/*
 * Holds the page visits of the running session, its usage database, and a navigation counter
 * persisted in the "BinuProxy" shared preferences. SessionManager appends URLs to the last visit
 * and calls reset to close it.
 */
package nu.bi.binuproxy.session;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.StringUtil;

final class Session {
    final List<PageVisit> pageVisits;
    final UsageDatabase database;
    private final String deviceId;
    long focusStart;
    int navCount;
    boolean dataTest;

    Session(Context context, SessionInfo sessionInfo) {
        pageVisits = new ArrayList<PageVisit>();
        focusStart = sessionInfo.startTime;
        deviceId = sessionInfo.deviceInfo.deviceId;
        // The list starts with one zero-length connected visit, and reset always leaves exactly
        // one, so callers take the last element without an emptiness check.
        pageVisits.add(new PageVisit(focusStart, focusStart, true));
        database = new UsageDatabase(context);

        // Restore the stored page count
        SharedPreferences settings = context.getSharedPreferences("BinuProxy", Context.MODE_PRIVATE);
        navCount = settings.getInt("nav_count", 0);
    }

    final void reset(Context context, long startTime, long endTime, boolean connected) {
        for (PageVisit pageVisit : pageVisits)
            pageVisit.urls.clear();

        pageVisits.clear();
        pageVisits.add(new PageVisit(startTime, endTime, connected));

        //Store away page count
        SharedPreferences settings = context.getSharedPreferences("BinuProxy", Context.MODE_PRIVATE);
        // apply writes asynchronously; the count is saved on every reset and read back by the next
        // constructor.
        settings.edit().putInt("nav_count", navCount).apply();

    }

    @Override
    public String toString() {
        // Produces JSON members without surrounding braces, which SessionManager wraps with a
        // version member; time is taken when serialized, not when the visit ended.
        return String.format(Locale.US, "\"did\":%s,\"appId\":%s,\"time\":%d,\"focusStart\":%d,\"a\":%s,\"dataTest\":%s",
                StringUtil.jsonEscape(deviceId), StringUtil.jsonEscape(Integer.toString(BinuProxy.getId())),
                System.currentTimeMillis(), focusStart, StringUtil.toJsonArray(pageVisits), dataTest);
    }
}
