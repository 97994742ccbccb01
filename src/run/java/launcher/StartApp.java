package launcher;

import adserver.AdServer;

import java.io.File;
import java.io.IOException;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import runserver.ContentServer;
import runserver.ForwardProxy;
import runserver.TrackingServer;

/**
 * The README's start command: starts the stand-in servers from stubs/ on 127.0.0.1, points the
 * proxy settings at them (unless given as system properties), then lets Robolectric start the app
 * as a phone would (AppHost) and prints its screen.
 */
public final class StartApp {

    /**
     * Starts every server before the app test runs, and exits with status 1 when any AppHost test
     * fails.
     */
    public static void main(String[] args) throws Exception {
        ContentServer.start(8080, new File("stubs/site"));
        ForwardProxy.start(8081);
        try {
            // the video-ad library sends its requests through the proxy's host on port 80
            ForwardProxy.start(80);
        } catch (IOException e) {
            System.out.println("Proxy: port 80 can't be bound (" + e.getMessage() + "), so video ads don't reach the ad server");
        }
        TrackingServer.start(8082);
        AdServer.start(8090, new File("stubs/adserver/data"));
        System.out.println("Servers: content http://127.0.0.1:8080 (stubs/site), proxy 127.0.0.1:8081 and :80,"
                + " tracking http://127.0.0.1:8082/piwik.php, ad API http://127.0.0.1:8090");
        // A value already given with -D is kept. These must be set before JUnitCore runs so the
        // app reads the local addresses.
        setDefault("binuproxy.production_h2.url", "http://127.0.0.1:8081");
        setDefault("binuproxy.production_h2.host", "127.0.0.1:8081");
        setDefault("binuproxy.production_h2.trackingUrl", "http://127.0.0.1:8082/piwik.php");

        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The counts are read after the run, so they cover everything the app sent while AppHost
        // ran.
        System.out.println("Usage reports: " + ForwardProxy.usage.size() + ", tracking hits: "
                + TrackingServer.hits.size() + ", ad statistics: " + AdServer.statistics.size());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static void setDefault(String name, String value) {
        if (System.getProperty(name) == null) System.setProperty(name, value);
    }
}
