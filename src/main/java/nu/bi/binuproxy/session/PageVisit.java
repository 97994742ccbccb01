/*
 * Holds one page visit's time span, visited URLs and connection flags. toString gives the start,
 * the duration, both flags as 0/1 and the URL count, e.g. start 1000, end 4000, connected with two
 * URLs gives [1000, 3000, 1, 0, 2].
 */
package nu.bi.binuproxy.session;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class PageVisit {
    long startTime;

    long endTime;

    List<String> urls;

    boolean connected;

    boolean savedOffline;

    PageVisit(long startTime, long endTime, boolean connected) {
        this.urls = new ArrayList<String>();
        this.startTime = startTime;
        this.endTime = endTime;
        this.connected = connected;
        savedOffline = false;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "[%d, %d, %d, %d, %d]", startTime, endTime - startTime, (connected ? 1 : 0), (savedOffline ? 1 : 0), urls.size());
    }
}
