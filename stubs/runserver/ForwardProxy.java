// Stand-in for the proxy server that nu.bi.binuproxy sends every request through, for runs on this
// machine. As an HTTP forward proxy it sends each absolute-form http:// request on to its origin
// and hands back the origin's answer (https CONNECT tunnels are not offered). It answers its own
// endpoints itself: PUT /usage (usage reports), POST /apps (installed-apps report), PUT /client
// (keep-alive), DELETE /client (the app's session ends), and the image optimiser
// GET /img/<options>/<image URL>, which fetches the image and scales it as the w_, h_ and c_
// options say (PNG out; the other options are ignored). The X-Binu request headers stop here.
package runserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class ForwardProxy {

    /** Usage reports (PUT /usage bodies) received so far, oldest first. */
    public static final List<String> usage = Collections.synchronizedList(new ArrayList<String>());

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        start(port);
        System.out.println("Proxy on http://127.0.0.1:" + port);
    }

    /** Starts the proxy on 127.0.0.1:port. */
    public static HttpServer start(final int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            boolean own = uri.getHost() == null
                    || (uri.getPort() == port && (uri.getHost().equals("127.0.0.1") || uri.getHost().equals("localhost")));
            try {
                if (!own) {
                    forward(exchange, uri);
                } else {
                    answer(exchange, uri);
                }
            } catch (IOException e) {
                System.out.println("Proxy: " + exchange.getRequestMethod() + " " + uri + " failed: " + e);
                ContentServer.reply(exchange, 502, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        // Requests wait on their origins, so each gets its own thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, URI uri) throws IOException {
        String method = exchange.getRequestMethod();
        String path = uri.getRawPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("/usage") && method.equals("PUT")) {
            usage.add(body);
            System.out.println("Proxy: usage report " + body);
            ContentServer.reply(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/apps") && method.equals("POST")) {
            System.out.println("Proxy: installed apps " + body);
            ContentServer.reply(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/client") && (method.equals("PUT") || method.equals("DELETE"))) {
            System.out.println("Proxy: client " + (method.equals("PUT") ? "keep-alive" : "gone " + body));
            ContentServer.reply(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/img/") && path.indexOf('/', 5) > 0 && method.equals("GET")) {
            int slash = path.indexOf('/', 5);
            String query = uri.getRawQuery();
            optimise(exchange, path.substring(5, slash), path.substring(slash + 1) + (query == null ? "" : "?" + query));
        } else {
            ContentServer.reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void forward(HttpExchange exchange, URI uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection(Proxy.NO_PROXY);
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(exchange.getRequestMethod());
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            String name = header.getKey().toLowerCase();
            if (name.startsWith("x-binu") || name.startsWith("proxy-") || name.equals("host")
                    || name.equals("connection") || name.equals("content-length")) continue;
            for (String value : header.getValue()) connection.addRequestProperty(header.getKey(), value);
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (body.length > 0) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body);
        }
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        byte[] answer = in == null ? new byte[0] : in.readAllBytes();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            String name = header.getKey() == null ? "" : header.getKey().toLowerCase();
            if (name.isEmpty() || name.equals("transfer-encoding") || name.equals("content-length")
                    || name.equals("connection")) continue;
            exchange.getResponseHeaders().put(header.getKey(), header.getValue());
        }
        System.out.println("Proxy: " + exchange.getRequestMethod() + " " + uri + " -> " + status);
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    /** Fetches the image and scales it to the w_/h_ box: c_fill and c_crop cover it, c_scale stretches, others fit inside. */
    private static void optimise(HttpExchange exchange, String options, String imageUrl) throws IOException {
        Map<String, String> opts = new HashMap<>();
        for (String option : options.split(",")) {
            int underscore = option.indexOf('_');
            if (underscore > 0) opts.put(option.substring(0, underscore), option.substring(underscore + 1));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection(Proxy.NO_PROXY);
        BufferedImage image = ImageIO.read(connection.getInputStream());
        if (image == null) throw new IOException("not an image: " + imageUrl);
        int w = Integer.parseInt(opts.getOrDefault("w", "0")), h = Integer.parseInt(opts.getOrDefault("h", "0"));
        String crop = opts.getOrDefault("c", "fit");
        double sx = w > 0 ? (double) w / image.getWidth() : 0, sy = h > 0 ? (double) h / image.getHeight() : 0;
        if (sx == 0) sx = sy == 0 ? 1 : sy;
        if (sy == 0) sy = sx;
        if (!crop.equals("scale")) {
            sx = sy = crop.equals("fill") || crop.equals("crop") ? Math.max(sx, sy) : Math.min(sx, sy);
            if (crop.equals("limit")) sx = sy = Math.min(sx, 1);
        }
        int outW = w > 0 && !crop.equals("fit") && !crop.equals("limit") ? w : (int) Math.max(1, Math.round(image.getWidth() * sx));
        int outH = h > 0 && !crop.equals("fit") && !crop.equals("limit") ? h : (int) Math.max(1, Math.round(image.getHeight() * sy));
        int drawW = (int) Math.round(image.getWidth() * sx), drawH = (int) Math.round(image.getHeight() * sy);
        BufferedImage out = new BufferedImage(outW, outH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, (outW - drawW) / 2, (outH - drawH) / 2, drawW, drawH, null);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(out, "png", png);
        System.out.println("Proxy: image " + imageUrl + " " + options + " -> " + outW + "x" + outH);
        ContentServer.reply(exchange, 200, "image/png", png.toByteArray());
    }
}
