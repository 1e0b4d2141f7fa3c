package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's servers (ad server, app API, install server, news API, token endpoint and
 * web pages), all under one base URL on a loopback port. State is kept in memory; seed data comes
 * from the JSON files beside this one. Each area registers its endpoints in the constructor.
 */
public class StubServer {
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** One request: method, path without the leading slash, query and form values, headers, body. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers = new HashMap<>();
        public final String body;
        /** The address the request came from, as the server saw it. */
        public final String remoteAddress;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            query = parseForm(exchange.getRequestURI().getRawQuery());
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public Map<String, String> form() {
            return parseForm(body);
        }

        public <T> T json(Class<T> type) {
            return GSON.fromJson(body, type);
        }
    }

    public static class Reply {
        final int code;
        final String contentType;
        final byte[] body;

        public Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int code, Object value) {
            return new Reply(code, "application/json",
                    (value instanceof String ? (String) value : GSON.toJson(value)).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(Object value) {
            return json(200, value);
        }

        public static Reply empty(int code) {
            return new Reply(code, null, null);
        }
    }

    public static final Gson GSON = new Gson();
    private static final Path DATA = Path.of("stubs", "stubserver");

    private final HttpServer server;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();

    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::dispatch);
        AppApiArea.register(this);
        AdServerArea.register(this);
        InstallArea.register(this);
        PromoArea.register(this);
        NewsArea.register(this);
        server.start();
    }

    /** Registers a handler for one method and path (without the leading slash). */
    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path.replaceFirst("^/+", ""), handler);
    }

    /** The base URL to hand to the app as the buzzgo.server setting, ending in a slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** A plain PNG of one colour, the colour taken from the id. */
    public static byte[] png(String id, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(Color.HSBtoRGB((id.hashCode() % 360) / 360f, 0.5f, 0.9f)));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Reads a seed data file beside this class. */
    public static String seed(String name) throws IOException {
        return Files.readString(DATA.resolve(name));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            Handler handler = routes.get(request.method + " " + request.path);
            reply = handler == null ? Reply.json(404, "{\"detail\":\"not found\"}") : handler.handle(request);
        } catch (Exception e) {
            reply = Reply.json(500, Map.of("detail", String.valueOf(e)));
        }
        if (reply.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        boolean hasBody = reply.body != null && reply.code != 204;
        exchange.sendResponseHeaders(reply.code, hasBody ? reply.body.length : -1);
        if (hasBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}
