package localserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the FreeZone server (its /api routes), its S3 bucket "zonagratis" (the connection-test
 * file and the hotspot packages), the 204 check, the static map images and the speed-test files.
 * It works on its own hotspots, read from stubs/server/hotspots.json; saved hotspots join them while
 * it runs. Request fields are read in camelCase or snake_case.
 */
public final class FreeZoneRoutes {

    /** Body of zonagratis/conn2.txt; the app's aws_s3_panda_test setting holds the same text. */
    static final String CONNECTION_TEST = "panda";

    /** How far the nearby calls look. */
    private static final double NEARBY_RADIUS_KM = 20;

    /** Half side, in degrees, of the area a package covers when the request gives no quadrant. */
    private static final double PACKAGE_HALF_SIDE = 0.5;

    private static final Gson SNAKE = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    private static final List<JsonObject> HOTSPOTS = new ArrayList<>();
    private static final Map<String, String> STATUS = new ConcurrentHashMap<>();
    /** Objects of the bucket by key, e.g. map_cache/&lt;uuid&gt;.pkg. */
    private static final Map<String, byte[]> BUCKET = new ConcurrentHashMap<>();
    private static final ExecutorService BUILDER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "package-builder");
        t.setDaemon(true);
        return t;
    });

    /** While set, the API answers every call with success=false, SERVER_TEMPORARY_DOWN. */
    private static volatile boolean temporarilyDown;

    private FreeZoneRoutes() {
    }

    public static void setTemporarilyDown(boolean down) {
        temporarilyDown = down;
    }

    static void register(HttpServer server) throws IOException {
        synchronized (HOTSPOTS) {
            HOTSPOTS.clear();
            try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/hotspots.json"))) {
                for (JsonElement e : new JsonParser().parse(in).getAsJsonArray()) {
                    HOTSPOTS.add(e.getAsJsonObject());
                }
            }
        }
        server.createContext("/api/hotspot/", e -> api(e, FreeZoneRoutes::hotspot));
        server.createContext("/api/action/hotspot/report_conn_attempts", e -> api(e, FreeZoneRoutes::connectionLog));
        server.createContext("/api/generate204", e -> LocalServer.send(e, 204, null, null));
        server.createContext("/generate_204", e -> LocalServer.send(e, 204, null, null));
        server.createContext("/zonagratis/", FreeZoneRoutes::bucket);
        server.createContext("/maps/api/staticmap", FreeZoneRoutes::staticMap);
        server.createContext("/speedtest/", FreeZoneRoutes::speedTestFile);
    }

    private static void api(HttpExchange e, HttpHandler route) throws IOException {
        if (temporarilyDown) {
            reply(e, failure("SERVER_TEMPORARY_DOWN"));
        } else {
            route.handle(e);
        }
    }

    private static void hotspot(HttpExchange e) throws IOException {
        String path = e.getRequestURI().getPath().substring("/api/hotspot/".length());
        if (path.equals("download/check")) {
            String status = STATUS.get(String.valueOf(LocalServer.query(e).get("uuid")));
            JsonObject answer = status == null ? failure("NOT_FOUND") : success();
            answer.addProperty("status", status);
            reply(e, answer);
            return;
        }
        JsonObject req = new JsonParser().parse(LocalServer.body(e)).getAsJsonObject();
        switch (path) {
            case "security/nearby":
            case "geo/nearby":
                reply(e, nearby(req, path.startsWith("security")));
                break;
            case "smart_area":
                reply(e, smartArea(req));
                break;
            case "download":
                reply(e, download(req));
                break;
            case "save":
                reply(e, save(req));
                break;
            case "signin/log":
                String udid = text(req, "openUdid");
                JsonElement reports = get(req, "openNoFreezoneBeanRequests");
                boolean valid = udid != null && !udid.trim().isEmpty() && reports != null && reports.isJsonArray()
                        && reports.getAsJsonArray().size() > 0;
                reply(e, valid ? success() : failure("INVALID_CALL"));
                break;
            default:
                LocalServer.send(e, 404, null, null);
        }
    }

    /**
     * The hotspots within NEARBY_RADIUS_KM of lat/lon, nearest first, at most maxResult; the
     * security form gives only their passwords.
     */
    private static JsonObject nearby(JsonObject req, boolean security) {
        final double lat = number(req, "lat");
        final double lon = number(req, "lon");
        int max = (int) number(req, "maxResult");
        if (!validPosition(lat, lon) || max <= 0) {
            return failure("INVALID_CALL");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject h : hotspots()) {
            if ((!security || h.has("password"))
                    && distanceKm(lat, lon, number(h, "lat"), number(h, "lon")) <= NEARBY_RADIUS_KM) {
                found.add(h);
            }
        }
        found.sort(Comparator.comparingDouble(h -> distanceKm(lat, lon, number(h, "lat"), number(h, "lon"))));
        JsonArray list = new JsonArray();
        for (JsonObject h : found.subList(0, Math.min(max, found.size()))) {
            list.add(security ? secret(h) : place(h));
        }
        JsonObject answer = success();
        answer.add("hotspots", list);
        answer.addProperty("total", list.size());
        return answer;
    }

    private static JsonObject smartArea(JsonObject req) {
        double swLat = number(req, "lowerLeftLat"), swLon = number(req, "lowerLeftLon");
        double neLat = number(req, "upperRightLat"), neLon = number(req, "upperRightLon");
        if (!validPosition(swLat, swLon) || !validPosition(neLat, neLon) || swLat > neLat || swLon > neLon) {
            return failure("INVALID_CALL");
        }
        JsonArray list = new JsonArray();
        for (JsonObject h : inBox(swLat, swLon, neLat, neLon)) {
            list.add(place(h));
        }
        JsonObject answer = success();
        answer.addProperty("neLat", neLat);
        answer.addProperty("neLon", neLon);
        answer.addProperty("swLat", swLat);
        answer.addProperty("swLon", swLon);
        answer.add("smartHotspots", list);
        return answer;
    }

    /**
     * Starts building the package of the requested area; its status goes START, IN_PROGRESS, then
     * DONE with the file in the bucket, or FAIL when the position is not on the globe.
     */
    private static JsonObject download(JsonObject req) {
        final double lat = number(req, "lat");
        final double lon = number(req, "lon");
        final JsonObject quadrant = req;
        final String uuid = UUID.randomUUID().toString();
        STATUS.put(uuid, "START");
        BUILDER.submit(() -> {
            STATUS.put(uuid, "IN_PROGRESS");
            if (!validPosition(lat, lon)) {
                STATUS.put(uuid, "FAIL");
                return;
            }
            boolean given = get(quadrant, "upperRightLat") != null && !get(quadrant, "upperRightLat").isJsonNull();
            List<JsonObject> area = given
                    ? inBox(number(quadrant, "lowerLeftLat"), number(quadrant, "lowerLeftLon"),
                            number(quadrant, "upperRightLat"), number(quadrant, "upperRightLon"))
                    : inBox(lat - PACKAGE_HALF_SIDE, lon - PACKAGE_HALF_SIDE, lat + PACKAGE_HALF_SIDE,
                            lon + PACKAGE_HALF_SIDE);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    zip.putNextEntry(new ZipEntry(uuid + ".txt"));
                    for (JsonObject h : area) {
                        if (h.has("password")) {
                            zip.write((SNAKE.toJson(secret(h)) + "\n").getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    zip.closeEntry();
                }
                BUCKET.put("map_cache/" + uuid + ".pkg", bytes.toByteArray());
                STATUS.put(uuid, "DONE");
            } catch (IOException ex) {
                STATUS.put(uuid, "FAIL");
            }
        });
        JsonObject answer = success();
        answer.addProperty("uuid", uuid);
        return answer;
    }

    /** Adds or replaces, by MAC, every hotspot of the request; refused whole when one has no MAC. */
    private static JsonObject save(JsonObject req) {
        JsonElement list = get(req, "saveHotspotBeanRequests");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return failure("INVALID_CALL");
        }
        for (JsonElement e : list.getAsJsonArray()) {
            if (text(e.getAsJsonObject(), "mac") == null) {
                return failure("INVALID_CALL");
            }
        }
        synchronized (HOTSPOTS) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject h = e.getAsJsonObject();
                HOTSPOTS.removeIf(old -> text(old, "mac").equalsIgnoreCase(text(h, "mac")));
                HOTSPOTS.add(h);
            }
        }
        return success();
    }

    private static void connectionLog(HttpExchange e) throws IOException {
        JsonObject log;
        try {
            log = new JsonParser().parse(String.valueOf(LocalServer.query(e).get("attempts"))).getAsJsonObject();
        } catch (RuntimeException ex) {
            reply(e, failure("INVALID_CALL"));
            return;
        }
        String user = text(log, "userUuid");
        JsonElement attempts = get(log, "attempts");
        boolean valid = user != null && !user.trim().isEmpty() && attempts != null && attempts.isJsonArray();
        if (valid) {
            for (JsonElement a : attempts.getAsJsonArray()) {
                valid &= text(a.getAsJsonObject(), "mac") != null;
            }
        }
        reply(e, valid ? success() : failure("INVALID_CALL"));
    }

    /** GET and DELETE of bucket objects; conn2.txt is always there. */
    private static void bucket(HttpExchange e) throws IOException {
        String key = e.getRequestURI().getPath().substring("/zonagratis/".length());
        switch (e.getRequestMethod()) {
            case "GET":
                byte[] object = key.equals("conn2.txt") ? CONNECTION_TEST.getBytes(StandardCharsets.UTF_8)
                        : BUCKET.get(key);
                if (object == null) {
                    LocalServer.send(e, 404, null, null);
                } else {
                    LocalServer.send(e, 200, key.endsWith(".txt") ? "text/plain" : "application/zip", object);
                }
                break;
            case "DELETE":
                BUCKET.remove(key);
                LocalServer.send(e, 204, null, null);
                break;
            default:
                LocalServer.send(e, 405, null, null);
        }
    }

    /**
     * A PNG of size (times scale) with every point of each markers parameter drawn where it falls
     * on a Mercator map of the given center and zoom; each markers parameter gets its own colour.
     */
    private static void staticMap(HttpExchange e) throws IOException {
        Map<String, String> q = LocalServer.query(e);
        String center = q.get("center");
        String size = q.get("size");
        if (center == null || size == null || !size.matches("\\d+x\\d+")) {
            LocalServer.send(e, 400, null, null);
            return;
        }
        int scale = q.containsKey("scale") ? Integer.parseInt(q.get("scale")) : 1;
        double world = 256 * Math.pow(2, q.containsKey("zoom") ? Integer.parseInt(q.get("zoom")) : 15) * scale;
        int width = Integer.parseInt(size.split("x")[0]) * scale;
        int height = Integer.parseInt(size.split("x")[1]) * scale;
        double[] middle = pixel(center, world);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE8E4D8));
        g.fillRect(0, 0, width, height);
        Color[] colours = {new Color(0x2E7D32), new Color(0x1565C0), new Color(0xC62828)};
        int group = 0;
        for (String pair : e.getRequestURI().getRawQuery().split("&")) {
            if (!pair.startsWith("markers=")) {
                continue;
            }
            g.setColor(colours[group++ % colours.length]);
            for (String part : URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8).split("\\|")) {
                if (part.matches("-?[\\d.]+,-?[\\d.]+")) {
                    double[] p = pixel(part, world);
                    int x = (int) (p[0] - middle[0] + width / 2.0), y = (int) (p[1] - middle[1] + height / 2.0);
                    g.fillOval(x - 6 * scale, y - 6 * scale, 12 * scale, 12 * scale);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        LocalServer.send(e, 200, "image/png", png.toByteArray());
    }

    /** freezone_0N_*.jpg, N from 1 to 5: JPEG images whose side doubles with N. */
    private static void speedTestFile(HttpExchange e) throws IOException {
        String name = e.getRequestURI().getPath().substring("/speedtest/".length());
        if (!name.matches("freezone_0[1-5]_\\w+\\.jpg")) {
            LocalServer.send(e, 404, null, null);
            return;
        }
        int side = 64 << (name.charAt(10) - '0');
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                image.setRGB(x, y, (x * 31 + y * 17) * (x ^ y));
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        LocalServer.send(e, 200, "image/jpeg", jpeg.toByteArray());
    }

    private static double[] pixel(String latLon, double world) {
        double lat = Math.toRadians(Double.parseDouble(latLon.split(",")[0]));
        double lon = Double.parseDouble(latLon.split(",")[1]);
        return new double[] {(lon + 180) / 360 * world,
                (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * world};
    }

    private static List<JsonObject> hotspots() {
        synchronized (HOTSPOTS) {
            return new ArrayList<>(HOTSPOTS);
        }
    }

    private static List<JsonObject> inBox(double swLat, double swLon, double neLat, double neLon) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject h : hotspots()) {
            double lat = number(h, "lat"), lon = number(h, "lon");
            if (lat >= swLat && lat <= neLat && lon >= swLon && lon <= neLon) {
                found.add(h);
            }
        }
        return found;
    }

    private static JsonObject secret(JsonObject h) {
        JsonObject o = new JsonObject();
        o.addProperty("mac", text(h, "mac"));
        o.addProperty("password", text(h, "password"));
        return o;
    }

    private static JsonObject place(JsonObject h) {
        JsonObject o = new JsonObject();
        for (String name : new String[] {"mac", "ssid", "type"}) {
            o.addProperty(name, text(h, name));
        }
        o.addProperty("lat", number(h, "lat"));
        o.addProperty("lon", number(h, "lon"));
        return o;
    }

    private static boolean validPosition(double lat, double lon) {
        return Math.abs(lat) <= 90 && Math.abs(lon) <= 180;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    /** The field under its camelCase name, else under its snake_case name. */
    private static JsonElement get(JsonObject o, String camel) {
        JsonElement e = o.get(camel);
        return e != null ? e : o.get(camel.replaceAll("([A-Z])", "_$1").toLowerCase());
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = get(o, name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double number(JsonObject o, String name) {
        JsonElement e = get(o, name);
        return e == null || e.isJsonNull() ? Double.NaN : e.getAsDouble();
    }

    private static JsonObject success() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("ms", 0);
        return o;
    }

    private static JsonObject failure(String error) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("error", error);
        o.addProperty("ms", 0);
        return o;
    }

    private static void reply(HttpExchange e, JsonObject answer) throws IOException {
        LocalServer.sendJson(e, answer.toString());
    }
}
