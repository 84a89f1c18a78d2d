/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on loopback serving
 * the endpoints NaqlTrackingService calls. Its state is a JSON data file, re-read on each request
 * and written back on change, so a new message arrives by editing the file while it runs:
 *   {"drivers": [{"token", "full_name", "location"}],
 *    "orders": [{"id", "order_number", "customer_phone", "customer_name", "driver_token",
 *                "order_status", "latest_message": {"id", "sender_role", "message_text"}}]}
 * Start: BackendServer PORT DATA_FILE (port 0 takes a free one).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {
    private static final Pattern DELIVER = Pattern.compile("/api/drivers/orders/(\\d+)/deliver");

    private final Path dataFile;
    private final HttpServer server;

    public BackendServer(int port, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        backend.start();
        System.out.println("Backend stand-in on " + backend.baseUrl());
    }

    public void start() {
        this.server.start();
    }

    public void stop() {
        this.server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + this.server.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int code;
        JSONObject answer;
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(this.dataFile), StandardCharsets.UTF_8));
            String before = data.toString();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            JSONObject driver = findDriver(data, exchange.getRequestHeaders().getFirst("Authorization"));
            Matcher deliver = DELIVER.matcher(path);
            answer = new JSONObject().put("success", true);
            code = 200;
            if (method.equals("POST") && path.equals("/api/orders/track")) {
                JSONObject request = new JSONObject(body);
                JSONObject order = findOrder(data, "order_number", request.optString("order_number"));
                if (order == null || !order.optString("customer_phone").equals(request.optString("customer_phone"))) {
                    code = 404;
                    answer.put("success", false);
                } else {
                    JSONObject assigned = findDriver(data, "Bearer " + order.optString("driver_token"));
                    JSONObject view = new JSONObject().put("id", order.getInt("id"))
                            .put("order_status", order.optString("order_status"))
                            .put("latest_message", order.opt("latest_message"));
                    if (assigned != null) {
                        view.put("driver", new JSONObject().put("full_name", assigned.optString("full_name")));
                    }
                    answer.put("data", view);
                }
            } else if (driver == null && (path.equals("/api/drivers/location") || path.equals("/api/drivers/orders/current") || deliver.matches())) {
                code = 401;
                answer.put("success", false);
            } else if (method.equals("PUT") && path.equals("/api/drivers/location")) {
                JSONObject fix = new JSONObject(body);
                driver.put("location", new JSONObject().put("latitude", fix.getDouble("latitude")).put("longitude", fix.getDouble("longitude")));
            } else if (method.equals("POST") && deliver.matches()) {
                JSONObject order = findOrder(data, "id", deliver.group(1));
                if (order == null || !order.optString("driver_token").equals(driver.optString("token"))) {
                    code = 404;
                    answer.put("success", false);
                } else {
                    order.put("order_status", "delivered");
                }
            } else if (method.equals("GET") && path.equals("/api/drivers/orders/current")) {
                Object active = JSONObject.NULL;
                JSONArray orders = data.optJSONArray("orders");
                for (int i = 0; orders != null && i < orders.length(); i++) {
                    JSONObject order = orders.getJSONObject(i);
                    String status = order.optString("order_status");
                    if (order.optString("driver_token").equals(driver.optString("token")) && !status.equals("delivered") && !status.equals("cancelled")) {
                        active = new JSONObject().put("id", order.getInt("id"))
                                .put("customer_name", order.optString("customer_name"))
                                .put("latest_message", order.opt("latest_message"));
                        break;
                    }
                }
                answer.put("data", new JSONObject().put("active_order", active));
            } else {
                code = 404;
                answer.put("success", false);
            }
            if (!data.toString().equals(before)) {
                Files.write(this.dataFile, data.toString(2).getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | RuntimeException badRequest) {
            code = 400;
            answer = new JSONObject();
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }

    private static JSONObject findDriver(JSONObject data, String authorization) throws JSONException {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        JSONObject driver = find(data.optJSONArray("drivers"), "token", authorization.substring(7));
        return driver == null || driver.optString("token").isEmpty() ? null : driver;
    }

    private static JSONObject findOrder(JSONObject data, String field, String value) throws JSONException {
        return find(data.optJSONArray("orders"), field, value);
    }

    private static JSONObject find(JSONArray items, String field, String value) throws JSONException {
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.optString(field).equals(value)) {
                return item;
            }
        }
        return null;
    }
}
