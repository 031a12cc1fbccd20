package localserver;

import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the AdDrabeza ad and push server (com.drabeza.admovilesdk.api.Hermes), under
 * /addrabeza/api: install, open, update, the push events (/event, /push/open). Plain answers that let
 * the SDK run: install gives a new user id, the others succeed. Each request is kept, with its path
 * under "path", so a test can see what the app sent.
 */
public final class AdDrabezaRoutes {

    public static final List<Map<String, String>> REQUESTS = new CopyOnWriteArrayList<>();

    private AdDrabezaRoutes() {
    }

    static void register(HttpServer server) {
        server.createContext("/addrabeza/api/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring("/addrabeza/api".length());
            Map<String, String> params = LocalServer.query(exchange);
            params.put("path", path);
            REQUESTS.add(params);
            switch (path) {
                case "/install":
                    LocalServer.sendJson(exchange, "{\"success\":true,\"userId\":\"" + UUID.randomUUID() + "\"}");
                    break;
                case "/open":
                    LocalServer.sendJson(exchange, "{\"success\":true,\"eventStatus\":\"OPEN\"}");
                    break;
                case "/update":
                case "/event":
                case "/push/open":
                    LocalServer.sendJson(exchange, "{\"success\":true}");
                    break;
                default:
                    LocalServer.send(exchange, 404, null, null);
            }
        });
    }

    /** The requests kept for {@code path}. */
    public static List<Map<String, String>> requests(String path) {
        List<Map<String, String>> found = new CopyOnWriteArrayList<>();
        for (Map<String, String> request : REQUESTS) {
            if (path.equals(request.get("path"))) {
                found.add(request);
            }
        }
        return found;
    }
}
