// Stands in for the content hub server, which can't be had: the hub page at collectionUrl and its
// web API under collectionUrl/gtxapi/ (appConfig, products, pushtoken), on loopback at the hubUrl
// setting. appConfig.json, products.json and page.html beside this file are the collection's data.
package hub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.IOUtils;

public class ContentHub {
    static ContentHub running;

    /** Each request's path and query, as sent. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The registered push tokens: the pushtoken request's parameters, by phoneId. */
    public final Map<String, Map<String, String>> pushTokens = new ConcurrentHashMap<>();
    final String collectionUrl;

    ContentHub(String collectionUrl) {
        this.collectionUrl = collectionUrl;
    }

    /** Starts the hub at hubUrl once; later calls return the running one. */
    public static synchronized ContentHub start(String hubUrl, String collectionUrl) throws IOException {
        if (running == null) {
            URI uri = URI.create(hubUrl);
            HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            running = new ContentHub(collectionUrl);
            server.createContext("/", running::serve);
            server.start();
        }
        return running;
    }

    void serve(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        String api = collectionUrl + "/gtxapi/";
        requests.add(uri.toString());
        int code = 200;
        String body;
        if (path.equals(collectionUrl)) {
            body = data("page.html");
        } else if (path.equals(api + "appConfig")) {
            body = data("appConfig.json");
        } else if (path.equals(api + "products")) {
            body = data("products.json");
        } else if (path.equals(api + "pushtoken")) {
            Map<String, String> params = query(uri.getRawQuery());
            if (params.getOrDefault("phoneId", "").isEmpty() || params.getOrDefault("pushTokenId", "").isEmpty()) {
                code = 400;
                body = status("error", "phoneId and pushTokenId are required");
            } else {
                pushTokens.put(params.get("phoneId"), params);
                body = status("success", "push token registered");
            }
        } else {
            code = 404;
            body = status("error", "no such page: " + path);
        }
        System.out.println("hub: GET " + uri + " -> " + code);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (path.equals(collectionUrl) ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String data(String name) throws IOException {
        return IOUtils.toString(ContentHub.class.getResourceAsStream(name), StandardCharsets.UTF_8);
    }

    static String status(String status, String message) {
        return "{\"status\":\"" + status + "\",\"message\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }
}
