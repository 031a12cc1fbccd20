package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the WifiPass server (/wifipass: log-in, GCM id, passes nearby, create or update,
 * connect, push to friends, friends' passes), the Foursquare venue search (/foursquare) and the Yahoo
 * PlaceFinder reverse geocoder (/yahoo). It works on its own users, passes, venues and places;
 * passes uploaded while it runs join the ones it starts with.
 */
public final class WifiPassRoutes {

    /** Radius, in metres, of the passes of others that count as nearby. */
    private static final double NEARBY_METRES = 2000;
    /** Radius, in metres, of a venue search. */
    private static final double VENUE_METRES = 1000;
    /** What Pass.NO_LOCATION stands for. */
    private static final double NO_LOCATION = -9999;

    private static final Gson GSON = new Gson();

    private static final JsonParser PARSER = new JsonParser();

    /** The social ids ("TYPE:id") of each user, by uuid. */
    private static final Map<String, Set<String>> USERS = new ConcurrentHashMap<>();
    /** Passes by "mac owner_uuid", in the reply form of passes nearby. */
    private static final Map<String, JsonObject> PASSES = new ConcurrentHashMap<>();
    /** GCM registration ids by device id. */
    private static final Map<String, String> GCM_IDS = new ConcurrentHashMap<>();
    /** Connections made with each pass. */
    private static final Map<String, Integer> CONNECTIONS = new ConcurrentHashMap<>();

    private static final List<Venue> VENUES = new ArrayList<>();
    private static final List<JsonObject> PLACES = new ArrayList<>();

    static {
        String ana = "0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0";
        USERS.put(ana, ConcurrentHashMap.newKeySet());
        USERS.get(ana).add("FB:4321");
        pass("00:1a:2b:3c:4d:5e", ana, "Ana Souza", "Cafe Central", "CafeCentral", "cafe2013", "PUBLIC", -22.9050, -47.0600);
        pass("00:1a:2b:3c:4d:5f", ana, "Ana Souza", "Biblioteca", "Biblio-WiFi", "livros123", "PUBLIC", -22.9060, -47.0610);
        pass("00:1a:2b:3c:4d:60", ana, "Ana Souza", "Casa da Ana", "AnaHome", "segredo", "PRIVATE", -22.9055, -47.0605);
        VENUES.add(new Venue("Cafe Central", -22.9051, -47.0601, "Rua Barao de Jaguara, 1000", "Cafe", "food/coffeeshop_"));
        VENUES.add(new Venue("Biblioteca Municipal", -22.9062, -47.0612, "Rua Benjamin Constant, 1633", "Library", "building/library_"));
        VENUES.add(new Venue("Praca do Carmo", -22.9160, -47.0570, "Praca Bento Quirino", "Plaza", "parks_outdoors/plaza_"));
        place(-22.9053, -47.0603, "Rua Barao de Jaguara", "13015-002");
        place(-23.5505, -46.6333, "Praca da Se", "01001-000");
    }

    private WifiPassRoutes() {
    }

    /** How many connections were registered with the pass of the owner on the network. */
    public static int connections(String mac, String ownerUuid) {
        return CONNECTIONS.getOrDefault(mac + " " + ownerUuid, 0);
    }

    /** The GCM registration id the device sent, or null. */
    public static String gcmId(String deviceId) {
        return GCM_IDS.get(deviceId);
    }

    static void register(HttpServer server) {
        server.createContext("/wifipass/ping", exchange -> LocalServer.send(exchange, 200, "text/plain",
                "WifiPass server".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/wifipass/user/login", form(WifiPassRoutes::login));
        server.createContext("/wifipass/user/gcm", form(WifiPassRoutes::gcm));
        server.createContext("/wifipass/passes/nearby", form(WifiPassRoutes::nearby));
        server.createContext("/wifipass/passes/create_or_update", form(WifiPassRoutes::createOrUpdate));
        server.createContext("/wifipass/passes/connect", form(WifiPassRoutes::connect));
        server.createContext("/wifipass/passes/push", form(WifiPassRoutes::push));
        server.createContext("/wifipass/friends/info", form(WifiPassRoutes::friendsInfo));
        server.createContext("/wifipass/friends/passes", form(WifiPassRoutes::friendsPasses));
        server.createContext("/foursquare/v2/venues/search", WifiPassRoutes::venues);
        server.createContext("/yahoo/geocode", WifiPassRoutes::geocode);
    }

    private interface Route {
        JsonObject answer(Map<String, String> params);
    }

    /** Reads the query and form parameters and answers JSON; a missing or malformed one is an error. */
    private static HttpHandler form(Route route) {
        return exchange -> {
            Map<String, String> params = LocalServer.query(exchange);
            params.putAll(LocalServer.params(LocalServer.body(exchange)));
            JsonObject reply;
            try {
                reply = route.answer(params);
                reply.addProperty("success", true);
            } catch (IllegalArgumentException | JsonParseException | IllegalStateException e) {
                reply = new JsonObject();
                reply.addProperty("success", false);
                reply.addProperty("error", "INVALID_PARAMETER");
                reply.addProperty("error_description", e.getMessage());
            }
            reply.addProperty("serverClock", System.currentTimeMillis());
            LocalServer.sendJson(exchange, reply.toString());
        };
    }

    private static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name + " is missing");
        }
        return value;
    }

    private static double number(Map<String, String> params, String name) {
        try {
            return Double.parseDouble(required(params, name));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name + " is not a number");
        }
    }

    /**
     * Logs the user in: a known social id (a Facebook id logged in on another device) gives the
     * uuid the server already has for it; else the user keeps the uuid it sent.
     */
    private static JsonObject login(Map<String, String> params) {
        String uuid = required(params, "user_uuid");
        Set<String> ids = new LinkedHashSet<>();
        for (JsonElement id : PARSER.parse(required(params, "user_social_id")).getAsJsonArray()) {
            JsonObject social = id.getAsJsonObject();
            if (!"WP".equals(social.get("type").getAsString())) {
                ids.add(social.get("type").getAsString() + ":" + social.get("id").getAsString());
            }
        }
        String known = uuid;
        for (Map.Entry<String, Set<String>> user : USERS.entrySet()) {
            for (String id : ids) {
                if (id.startsWith("FB:") && user.getValue().contains(id)) {
                    known = user.getKey();
                }
            }
        }
        USERS.computeIfAbsent(known, k -> ConcurrentHashMap.newKeySet()).addAll(ids);
        JsonObject reply = new JsonObject();
        reply.addProperty("userUUID", known);
        return reply;
    }

    private static JsonObject gcm(Map<String, String> params) {
        GCM_IDS.put(required(params, "android_id"), required(params, "regid"));
        return new JsonObject();
    }

    /** The user's own passes, and the public passes of others within NEARBY_METRES. */
    private static JsonObject nearby(Map<String, String> params) {
        String uuid = required(params, "user_uuid");
        double lat = number(params, "lat");
        double lon = number(params, "lon");
        JsonArray passes = new JsonArray();
        for (JsonObject pass : PASSES.values()) {
            boolean own = uuid.equals(pass.get("owner_uuid").getAsString());
            boolean near = lat != NO_LOCATION && lon != NO_LOCATION
                    && metres(lat, lon, pass.get("lat").getAsDouble(), pass.get("lon").getAsDouble()) <= NEARBY_METRES;
            if (own || (near && "PUBLIC".equals(pass.get("shared_type").getAsString()) && !pass.get("removed").getAsBoolean())) {
                passes.add(pass);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("passes", passes);
        return reply;
    }

    /** Stores the user's passes as sent; a pass of another owner is refused. */
    private static JsonObject createOrUpdate(Map<String, String> params) {
        String uuid = required(params, "user_uuid");
        JsonArray passes = PARSER.parse(required(params, "passes")).getAsJsonArray();
        for (JsonElement element : passes) {
            if (!uuid.equals(element.getAsJsonObject().get("owner_id").getAsString())) {
                throw new IllegalArgumentException("a pass of another user");
            }
        }
        for (JsonElement element : passes) {
            JsonObject sent = element.getAsJsonObject();
            JsonObject pass = new JsonObject();
            pass.addProperty("mac", sent.get("mac").getAsString());
            pass.addProperty("owner_uuid", uuid);
            pass.add("owner_name", sent.get("owner_name"));
            pass.add("group_id", sent.get("group_id"));
            pass.add("network_name", sent.get("name"));
            pass.add("network_ssid", sent.get("ssid"));
            pass.add("encoded_password", sent.get("encoded_password"));
            pass.add("shared_type", sent.get("shared_as"));
            pass.add("icon", sent.get("iconUrl"));
            pass.add("address", sent.get("address"));
            pass.add("hide_password", sent.get("hidePassword"));
            pass.addProperty("lat", sent.has("lat") ? sent.get("lat").getAsDouble() : NO_LOCATION);
            pass.addProperty("lon", sent.has("lon") ? sent.get("lon").getAsDouble() : NO_LOCATION);
            pass.addProperty("removed", sent.has("is_removed") && sent.get("is_removed").getAsBoolean());
            pass.addProperty("last_update", System.currentTimeMillis());
            PASSES.put(pass.get("mac").getAsString() + " " + uuid, pass);
        }
        return new JsonObject();
    }

    private static JsonObject connect(Map<String, String> params) {
        String key = required(params, "mac") + " " + required(params, "owner_uuid");
        required(params, "user_uuid");
        if (!PASSES.containsKey(key)) {
            throw new IllegalArgumentException("no such pass");
        }
        CONNECTIONS.merge(key, 1, Integer::sum);
        JsonObject reply = new JsonObject();
        reply.addProperty("connections", CONNECTIONS.get(key));
        return reply;
    }

    /** Tells how many of the friends would get the push: those logged in with a GCM id. */
    private static JsonObject push(Map<String, String> params) {
        JsonArray friends = PARSER.parse(required(params, "friends")).getAsJsonArray();
        PARSER.parse(required(params, "macs_new_passes")).getAsJsonArray();
        required(params, "network_name");
        required(params, "fbid_user");
        if (!"CREATED".equals(params.get("action")) && !"UPDATED".equals(params.get("action"))) {
            throw new IllegalArgumentException("action is not CREATED or UPDATED");
        }
        int reached = 0;
        for (JsonElement friend : friends) {
            for (Set<String> ids : USERS.values()) {
                if (ids.contains("FB:" + friend.getAsString())) {
                    for (String id : ids) {
                        if (id.startsWith("ANDROID:") && GCM_IDS.containsKey(id.substring("ANDROID:".length()))) {
                            reached++;
                        }
                    }
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("reached", reached);
        return reply;
    }

    /** The passes that a friend (a Facebook id) shares: not private and not removed. */
    private static List<JsonObject> sharedPasses(String fbId) {
        List<JsonObject> shared = new ArrayList<>();
        for (JsonObject pass : PASSES.values()) {
            Set<String> ids = USERS.get(pass.get("owner_uuid").getAsString());
            if (ids != null && ids.contains("FB:" + fbId) && !"PRIVATE".equals(pass.get("shared_type").getAsString())
                    && !pass.get("removed").getAsBoolean()) {
                shared.add(pass);
            }
        }
        return shared;
    }

    /** How many passes each friend shares, in the order sent, and their total. */
    private static JsonObject friendsInfo(Map<String, String> params) {
        required(params, "fbid");
        JsonArray counts = new JsonArray();
        long total = 0;
        for (JsonElement friend : PARSER.parse(required(params, "friends")).getAsJsonArray()) {
            int count = sharedPasses(friend.getAsString()).size();
            counts.add(new com.google.gson.JsonPrimitive(count));
            total += count;
        }
        JsonObject reply = new JsonObject();
        reply.add("passesOfEachFriend", counts);
        reply.addProperty("totalPasses", total);
        return reply;
    }

    /** The passes that the friends share, in the app's pass form. */
    private static JsonObject friendsPasses(Map<String, String> params) {
        required(params, "fbid");
        JsonArray passes = new JsonArray();
        for (JsonElement friend : PARSER.parse(required(params, "friends")).getAsJsonArray()) {
            for (JsonObject stored : sharedPasses(friend.getAsString())) {
                JsonObject pass = new JsonObject();
                pass.add("mac", stored.get("mac"));
                pass.add("owner_id", stored.get("owner_uuid"));
                pass.addProperty("owner_social_type", "WP");
                pass.add("owner_name", stored.get("owner_name"));
                pass.add("group_id", stored.get("group_id"));
                pass.add("name", stored.get("network_name"));
                pass.add("ssid", stored.get("network_ssid"));
                pass.add("encoded_password", stored.get("encoded_password"));
                pass.add("shared_as", stored.get("shared_type"));
                pass.add("lat", stored.get("lat"));
                pass.add("lon", stored.get("lon"));
                pass.add("last_update", stored.get("last_update"));
                passes.add(pass);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("passes", passes);
        return reply;
    }

    /** Foursquare venues/search: the venues within VENUE_METRES of ll, nearest first. */
    private static void venues(HttpExchange exchange) throws IOException {
        Map<String, String> params = LocalServer.query(exchange);
        String[] ll = params.getOrDefault("ll", "").split(",");
        if (params.getOrDefault("oauth_token", "").isEmpty() || ll.length != 2) {
            JsonObject meta = new JsonObject();
            meta.addProperty("code", 400);
            meta.addProperty("errorType", "param_error");
            JsonObject reply = new JsonObject();
            reply.add("meta", meta);
            LocalServer.send(exchange, 400, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        double lat = Double.parseDouble(ll[0]);
        double lon = Double.parseDouble(ll[1]);
        List<JsonObject> found = new ArrayList<>();
        for (Venue venue : VENUES) {
            long distance = Math.round(metres(lat, lon, venue.lat, venue.lng));
            if (distance <= VENUE_METRES) {
                found.add(venue.toJson(distance));
            }
        }
        found.sort(Comparator.comparingLong(v -> v.getAsJsonObject("location").get("distance").getAsLong()));
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        JsonObject response = new JsonObject();
        response.add("venues", list);
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 200);
        JsonObject reply = new JsonObject();
        reply.add("meta", meta);
        reply.add("response", response);
        LocalServer.sendJson(exchange, reply.toString());
    }

    /** Yahoo PlaceFinder reverse geocoding (q=lat,lon, gflags=R): the nearest place within 5 km. */
    private static void geocode(HttpExchange exchange) throws IOException {
        Map<String, String> params = LocalServer.query(exchange);
        String[] q = params.getOrDefault("q", "").split(",");
        JsonArray results = new JsonArray();
        if (q.length == 2 && params.getOrDefault("gflags", "").contains("R")) {
            double lat = Double.parseDouble(q[0]);
            double lon = Double.parseDouble(q[1]);
            PLACES.stream()
                    .filter(p -> metres(lat, lon, p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble()) <= 5000)
                    .min(Comparator.comparingDouble(p -> metres(lat, lon, p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble())))
                    .ifPresent(results::add);
        }
        JsonObject set = new JsonObject();
        set.addProperty("version", "1.0");
        set.addProperty("Error", 0);
        set.addProperty("ErrorMessage", "No error");
        set.addProperty("Found", results.size());
        set.add("Results", results);
        JsonObject reply = new JsonObject();
        reply.add("ResultSet", set);
        LocalServer.sendJson(exchange, reply.toString());
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static void pass(String mac, String owner, String ownerName, String name, String ssid, String password,
            String shared, double lat, double lon) {
        JsonObject pass = new JsonObject();
        pass.addProperty("mac", mac);
        pass.addProperty("owner_uuid", owner);
        pass.addProperty("owner_name", ownerName);
        pass.addProperty("group_id", mac);
        pass.addProperty("network_name", name);
        pass.addProperty("network_ssid", ssid);
        pass.addProperty("encoded_password", encode(password));
        pass.addProperty("shared_type", shared);
        pass.addProperty("hide_password", false);
        pass.addProperty("lat", lat);
        pass.addProperty("lon", lon);
        pass.addProperty("removed", false);
        pass.addProperty("last_update", System.currentTimeMillis());
        PASSES.put(mac + " " + owner, pass);
    }

    /** The app's password encoding: a three-character key, the text XORed with it, in Base64. */
    private static String encode(String password) {
        char[] key = {5, 11, 17};
        StringBuilder encoded = new StringBuilder(new String(key));
        for (int i = 0; i < password.length(); i++) {
            encoded.append((char) (password.charAt(i) ^ key[i % key.length]));
        }
        return Base64.getEncoder().encodeToString(encoded.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void place(double lat, double lon, String street, String postal) {
        boolean campinas = lat > -23.0;
        JsonObject place = new JsonObject();
        place.addProperty("quality", 87);
        place.addProperty("latitude", lat);
        place.addProperty("longitude", lon);
        place.addProperty("street", street);
        place.addProperty("postal", postal);
        place.addProperty("city", campinas ? "Campinas" : "Sao Paulo");
        place.addProperty("state", "Sao Paulo");
        place.addProperty("statecode", "SP");
        place.addProperty("country", "Brazil");
        place.addProperty("countrycode", "BR");
        place.addProperty("line1", street);
        place.addProperty("line2", place.get("city").getAsString() + " - SP, " + postal);
        place.addProperty("line4", "Brazil");
        PLACES.add(place);
    }

    private static final class Venue {
        final String name;
        final double lat;
        final double lng;
        final String address;
        final String category;
        final String icon;

        Venue(String name, double lat, double lng, String address, String category, String icon) {
            this.name = name;
            this.lat = lat;
            this.lng = lng;
            this.address = address;
            this.category = category;
            this.icon = icon;
        }

        /** The venue in the form of Foursquare's venue search. */
        JsonObject toJson(long distance) {
            JsonObject location = new JsonObject();
            location.addProperty("address", address);
            location.addProperty("city", "Campinas");
            location.addProperty("state", "SP");
            location.addProperty("country", "Brazil");
            location.addProperty("lat", lat);
            location.addProperty("lng", lng);
            location.addProperty("distance", distance);
            JsonObject iconObject = new JsonObject();
            iconObject.addProperty("prefix", LocalServer.URL + "/foursquare/img/categories/" + icon);
            iconObject.add("sizes", GSON.toJsonTree(new int[] {32, 44, 64, 88, 256}));
            iconObject.addProperty("name", ".png");
            JsonObject categoryObject = new JsonObject();
            categoryObject.addProperty("name", category);
            categoryObject.add("icon", iconObject);
            JsonArray categories = new JsonArray();
            categories.add(categoryObject);
            JsonObject venue = new JsonObject();
            venue.addProperty("name", name);
            venue.add("location", location);
            venue.add("categories", categories);
            return venue;
        }
    }
}
