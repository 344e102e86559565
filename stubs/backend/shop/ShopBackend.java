/*
 * Stand-in for the shop's backend, which can't be had here: a small working server on 127.0.0.1
 * that answers every endpoint of the app's Interface/API, with its seed data read from
 * stubs/backend/seed.json. See stubs/README.md.
 */
package shop;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ShopBackend {

    public static final Path SEED = Paths.get("stubs/backend/seed.json");

    private final int port;
    private HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<Long, JsonObject> fleets = new LinkedHashMap<>();
    private final Map<Long, JsonObject> productTypes = new LinkedHashMap<>();
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private long nextProductId = 1;

    /** Status and JSON body of an answer. */
    static class Answer {
        final int code;
        final JsonElement body;

        Answer(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }
    }

    public ShopBackend(int port, Path seed) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement fleet : data.getAsJsonArray("fleets")) {
            fleets.put(fleet.getAsJsonObject().get("id").getAsLong(), fleet.getAsJsonObject());
        }
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("username").getAsString(), user.getAsJsonObject());
        }
        for (JsonElement type : data.getAsJsonArray("productTypes")) {
            productTypes.put(type.getAsJsonObject().get("id").getAsLong(), type.getAsJsonObject());
        }
        for (JsonElement product : data.getAsJsonArray("products")) {
            JsonObject p = product.getAsJsonObject();
            tie(p.get("rfidCode").getAsString(), p.get("productType").getAsLong(), p.get("fleet").getAsLong());
        }
        this.port = port;
    }

    /** A new backend, from the seed, with no sessions yet. */
    public static ShopBackend start(int port) throws IOException {
        return new ShopBackend(port, SEED).restart();
    }

    /** Serves again after a stop, with the data and sessions it had. */
    public ShopBackend restart() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("merchant.api.port", "18080"));
        start(port);
        System.out.println("Shop backend stand-in on http://127.0.0.1:" + port + "/");
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            answer = route(exchange);
        } catch (RuntimeException e) {
            answer = error(400, "Bad request: " + e.getMessage());
        }
        byte[] bytes = gson.toJson(answer.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Answer route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path[0].equals("auth")) {
            if (path.length == 1 && method.equals("POST")) {
                return login(body(exchange));
            }
            if (path.length == 1 && method.equals("PUT")) {
                return refresh(exchange);
            }
            if (path.length == 2 && path[1].equals("resetPassword") && method.equals("POST")) {
                return resetPassword(body(exchange));
            }
            return error(404, "Not found");
        }
        JsonObject user = bearer(exchange);
        if (user == null) {
            return error(401, "Unauthorized");
        }
        if (path[0].equals("fleet") && method.equals("GET")) {
            if (path.length == 3 && path[1].equals("search")) {
                return page(new ArrayList<>(fleets.values()), path[2], query.get("limit"));
            }
            JsonObject fleet = path.length == 2 ? fleets.get(Long.parseLong(path[1])) : null;
            return fleet != null ? new Answer(200, fleet) : error(404, "No such fleet");
        }
        if (path[0].equals("productType") && method.equals("GET")) {
            Long fleetId = query.get("fleetId") != null ? Long.valueOf(query.get("fleetId")) : ownFleet(user);
            List<JsonObject> types = new ArrayList<>();
            for (JsonObject type : productTypes.values()) {
                if (fleetId == null || type.get("fleet").getAsLong() == fleetId) {
                    types.add(productType(type));
                }
            }
            if (path.length == 3 && path[1].equals("search")) {
                return page(types, path[2], query.get("limit"));
            }
            for (JsonObject type : types) {
                if (path.length == 2 && type.get("id").getAsString().equals(path[1])) {
                    JsonObject result = new JsonObject();
                    result.add("result", single(type));
                    return new Answer(200, result);
                }
            }
            return error(404, "No such product type");
        }
        if (path[0].equals("product")) {
            if (path.length == 2 && method.equals("GET")) {
                if (!hasPermission(user, "product-read")) {
                    return error(403, "Forbidden");
                }
                JsonObject product = products.get(path[1]);
                return product != null ? new Answer(200, product) : error(404, "No product tied to " + path[1]);
            }
            if (path.length == 1 && method.equals("POST")) {
                return associate(user, body(exchange));
            }
        }
        return error(404, "Not found");
    }

    private Answer login(JsonObject credentials) {
        JsonObject user = users.get(string(credentials, "username"));
        if (user == null || !user.get("password").getAsString().equals(string(credentials, "password"))) {
            return error(401, "Username and password do not match");
        }
        return session(user);
    }

    private Answer refresh(HttpExchange exchange) {
        JsonObject user = bearer(exchange);
        if (user == null) {
            return error(401, "Session expired");
        }
        tokens.remove(exchange.getRequestHeaders().getFirst("Authorization").substring("Bearer ".length()));
        return session(user);
    }

    private Answer session(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("username").getAsString());
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.add("user", publicUser(user));
        return new Answer(201, answer);
    }

    private Answer resetPassword(JsonObject request) {
        String name = string(request, "email");
        for (JsonObject user : users.values()) {
            if (user.get("username").getAsString().equals(name) || name != null && name.equals(string(user, "email"))) {
                JsonObject answer = new JsonObject();
                answer.addProperty("message", "Recovery mail sent");
                return new Answer(201, answer);
            }
        }
        return error(404, "Unknown user");
    }

    private Answer associate(JsonObject user, JsonObject request) {
        if (!hasPermission(user, "product-write")) {
            return error(403, "Forbidden");
        }
        JsonObject type = productTypes.get(request.get("productTypeId").getAsLong());
        if (type == null) {
            return error(404, "No such product type");
        }
        String fleetId = string(request, "fleetId");
        Long fleet = fleetId != null ? Long.valueOf(fleetId) : ownFleet(user);
        if (fleet == null || !fleets.containsKey(fleet)) {
            return error(404, "No such fleet");
        }
        JsonArray tied = new JsonArray();
        for (JsonElement code : request.getAsJsonArray("rfidCodes")) {
            tied.add(tie(code.getAsString(), type.get("id").getAsLong(), fleet));
        }
        JsonObject answer = new JsonObject();
        answer.add("result", tied);
        return new Answer(201, answer);
    }

    /** Ties an RFID code to a product type and fleet, replacing an earlier tie. */
    private JsonObject tie(String rfidCode, long productType, long fleet) {
        String now = Instant.now().toString();
        JsonObject earlier = products.get(rfidCode);
        JsonObject product = new JsonObject();
        product.addProperty("id", earlier != null ? earlier.get("id").getAsLong() : nextProductId++);
        product.addProperty("created", earlier != null ? earlier.get("created").getAsString() : now);
        product.addProperty("updated", now);
        product.addProperty("inserted", now);
        product.add("expiration", JsonNull.INSTANCE);
        product.addProperty("state", 1);
        product.addProperty("rfidCode", rfidCode);
        product.add("removed", JsonNull.INSTANCE);
        product.add("productType", productType(productTypes.get(productType)));
        product.add("userFleet", fleets.get(fleet));
        products.put(rfidCode, product);
        return product;
    }

    private Answer page(List<JsonObject> list, String page, String limit) {
        int size = limit == null ? -1 : Integer.parseInt(limit);
        int from = size < 0 ? 0 : (Integer.parseInt(page) - 1) * size;
        JsonArray result = new JsonArray();
        for (int i = from; i < list.size() && (size < 0 || i < from + size); i++) {
            result.add(list.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return new Answer(200, answer);
    }

    private JsonObject productType(JsonObject type) {
        JsonObject out = new JsonObject();
        out.add("id", type.get("id"));
        out.add("displayName", type.get("displayName"));
        out.add("fleet", fleets.get(type.get("fleet").getAsLong()));
        return out;
    }

    private JsonObject publicUser(JsonObject user) {
        JsonObject out = user.deepCopy();
        out.remove("password");
        out.add("fleet", fleets.get(user.get("fleet").getAsLong()));
        return out;
    }

    private JsonObject bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        String username = tokens.get(header.substring("Bearer ".length()));
        return username != null ? users.get(username) : null;
    }

    private boolean hasPermission(JsonObject user, String permission) {
        for (JsonElement granted : user.getAsJsonArray("permissions")) {
            if (granted.getAsString().equals(permission)) {
                return true;
            }
        }
        return false;
    }

    private Long ownFleet(JsonObject user) {
        return hasPermission(user, "user-multi-fleet") ? null : user.get("fleet").getAsLong();
    }

    private static JsonArray single(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = JsonParser.parseReader(reader);
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(nameValue[0], nameValue.length > 1 ? java.net.URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static Answer error(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return new Answer(code, body);
    }
}
