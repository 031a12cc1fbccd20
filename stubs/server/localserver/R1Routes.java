package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the R1 server of the valdedex emitter (under /r1): the device registration
 * (PUT /r1/devices/{id}) and the events (POST /r1/events). It answers plainly and keeps what it
 * received, as "METHOD path body", in {@link #RECEIVED}. Requests without basic auth are refused.
 */
public final class R1Routes {

    public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();

    private R1Routes() {
    }

    static void register(HttpServer server) {
        server.createContext("/r1/", R1Routes::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        boolean route = ("PUT".equals(method) && path.startsWith("/r1/devices/"))
                || ("POST".equals(method) && path.equals("/r1/events"));
        if (!route) {
            LocalServer.send(exchange, 404, null, null);
        } else if (auth == null || !auth.startsWith("Basic ")) {
            LocalServer.send(exchange, 401, null, null);
        } else {
            RECEIVED.add(method + " " + path + " " + LocalServer.body(exchange));
            LocalServer.sendJson(exchange, "{}");
        }
    }
}
