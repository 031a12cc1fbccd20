package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Hermes ad and push backend (under /hermes/api, the app's hermes_url setting),
 * with plain answers that let the SDK run: an install gets a new user id and getUser returns what
 * was stored for it; open, event (alive, push received, track), push open and feedback answer
 * success when they name the application; the inbox is empty. Every event taken is listed in
 * {@link #RECEIVED} as "path" or "path:event_type".
 */
public final class HermesRoutes {

    public static final String BASE = "/hermes/api";

    /** The events taken, oldest first. */
    public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();

    private static final Map<String, JsonObject> USERS = new ConcurrentHashMap<>();

    private HermesRoutes() {
    }

    static void register(HttpServer server) {
        server.createContext(BASE + "/open", e -> event(e, LocalServer.query(e), "open"));
        server.createContext(BASE + "/event", e -> {
            Map<String, String> query = LocalServer.query(e);
            event(e, query, "event:" + query.get("event_type"));
        });
        server.createContext(BASE + "/push/open", e -> event(e, LocalServer.query(e), "push/open:" + LocalServer.query(e).get("push_id")));
        server.createContext(BASE + "/feedback", e -> event(e, LocalServer.params(LocalServer.body(e)), "feedback"));
        server.createContext(BASE + "/1.1/user", HermesRoutes::user);
        server.createContext(BASE + "/1.0/user", HermesRoutes::user);
        server.createContext(BASE, e -> LocalServer.send(e, 404, null, null));
    }

    private static void event(HttpExchange exchange, Map<String, String> params, String name) throws IOException {
        boolean success = params.get("mid") != null && params.get("application_id") != null;
        if (success) {
            RECEIVED.add(name);
        }
        LocalServer.sendJson(exchange, "{\"success\":" + success + "}");
    }

    /** /1.1/user (install), /1.x/user/{id} (update, get), /1.1/user/{id}/messages (inbox). */
    private static void user(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(BASE.length() + 1).split("/");
        String method = exchange.getRequestMethod();
        if (path.length == 2 && "POST".equals(method)) {
            String id = UUID.randomUUID().toString();
            JsonObject user = json(LocalServer.body(exchange));
            user.addProperty("id", id);
            USERS.put(id, user);
            RECEIVED.add("install");
            LocalServer.sendJson(exchange, "{\"user_id\":\"" + id + "\"}");
            return;
        }
        JsonObject user = path.length > 2 ? USERS.get(path[2]) : null;
        if (user == null) {
            LocalServer.send(exchange, 404, "application/json; charset=utf-8", "{\"status_code\":1}".getBytes("UTF-8"));
        } else if (path.length == 3 && "GET".equals(method)) {
            LocalServer.sendJson(exchange, user.toString());
        } else if (path.length == 3 && "POST".equals(method)) {
            for (Map.Entry<String, JsonElement> field : json(LocalServer.body(exchange)).entrySet()) {
                user.add(field.getKey(), field.getValue());
            }
            RECEIVED.add("update");
            LocalServer.sendJson(exchange, "{\"status_code\":0}");
        } else if (path.length == 4 && "messages".equals(path[3])) {
            LocalServer.sendJson(exchange, "GET".equals(method) ? "[]" : "{\"status_code\":0}");
        } else {
            LocalServer.send(exchange, 404, null, null);
        }
    }

    private static JsonObject json(String body) {
        JsonElement element = body.isEmpty() ? null : new JsonParser().parse(body);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }
}
