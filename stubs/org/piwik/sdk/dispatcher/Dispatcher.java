// Stand-in for the Piwik (Matomo) Android SDK's Dispatcher (org.piwik.sdk.dispatcher, not served
// here): queues hit URLs and sends them with HTTP GET from a background thread, each batch after
// the dispatch interval.
package org.piwik.sdk.dispatcher;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;

public class Dispatcher {
    private static final int TIMEOUT_MS = 5000;

    private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
    private Thread thread;
    /** The dispatch interval in ms; 0 sends at once, -1 leaves the hits queued. */
    private volatile long dispatchInterval;

    /**
     * Nothing goes out before setDispatchInterval; the library's default interval is two minutes.
     */
    public Dispatcher() {
    }

    /** Sets the dispatch interval and, unless it is -1, starts the dispatcher. */
    public void setDispatchInterval(long dispatchInterval) {
        this.dispatchInterval = dispatchInterval;
        if (this.dispatchInterval != -1) launch();
    }

    /** Queues one hit; it goes out once the dispatcher has been started. */
    public void submit(String hitUrl) {
        queue.add(hitUrl);
    }

    /** Starts the sending thread once. */
    private synchronized void launch() {
        if (thread != null) return;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                dispatchLoop();
            }
        }, "Piwik-Dispatcher");
        thread.setDaemon(true);
        thread.start();
    }

    private void dispatchLoop() {
        try {
            while (true) {
                String hit = queue.take();
                // Hits that arrive within one interval go out together.
                if (dispatchInterval > 0) Thread.sleep(dispatchInterval);
                do {
                    send(hit);
                } while ((hit = queue.poll()) != null);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void send(String hitUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(hitUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code / 100 != 2) Log.w("Dispatcher", "send: HTTP " + code + " for " + hitUrl);
        } catch (IOException e) {
            Log.w("Dispatcher", "send: " + hitUrl, e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
