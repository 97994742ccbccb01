/*
 * Chooses the proxy server socket address at construction. The configured URL and then each
 * fallback host are parsed and probed in order, and the first that accepts a TCP connection within
 * two seconds wins. When none answers, the configured URL is used without a probe, and the
 * constructor throws only if that URL cannot be parsed either. Every parse also overwrites
 * serverUrl, so it always matches the chosen address, which toString reports.
 */
package nu.bi.binuproxy.http;

import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;

import nu.bi.binuproxy.AppConfig;
import nu.bi.binuproxy.BinuProxy;

final class ServerAddressResolver {
    InetSocketAddress address;

    private URL serverUrl;

    /**
     * Creates a new instance that picks the first reachable address of the configured hosts
     *
     * @throws IllegalArgumentException when no configured host is a URL
     */
    public ServerAddressResolver() throws IllegalArgumentException {
        // Get the list from the config
        AppConfig config = BinuProxy.getConfig();
        String hosts = config.settings.url + "," + TextUtils.join(",", config.settings.fallbackHosts);
        // With no fallback hosts the joined string ends in a comma, and split drops that trailing
        // empty entry; an empty or non-URL entry parses to null and is skipped.
        String[] hostArray = hosts.split(",");

        for (String host : hostArray) {
            InetSocketAddress serverAddress = parseAddress(host.trim());
            if (serverAddress != null && isReachable(serverAddress)) {
                address = serverAddress;
                break;
            }
        }
        /* Fall to default */
        if (address == null)
            address = parseAddress(config.settings.url);
        if (address == null)
            throw new IllegalArgumentException("No proxy URL in " + hosts);
    }

    private InetSocketAddress parseAddress(String urlStr) {
        URL url;
        try {
            url = new URL(urlStr);
            serverUrl = url;
            if (url.getPort() < 0)
                serverUrl = new URL(url.getProtocol(), url.getHost(), 80, url.getFile());
            return new InetSocketAddress(serverUrl.getHost(), serverUrl.getPort());
        } catch (MalformedURLException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return serverUrl.toString();
    }

    private static boolean isReachable(InetSocketAddress address) {
        try {
            Socket sock = new Socket();
            sock.connect(address, 2000);
            sock.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
