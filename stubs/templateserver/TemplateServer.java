// Stand-in for the app's template server, which can't be had: it answers the app's API from
// data.json and serves the template files under files/, on this machine.
package templateserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

public class TemplateServer {
    private final File dir;
    private final JsonObject data;

    TemplateServer(File dir) throws IOException {
        this.dir = dir;
        try (Reader in = Files.newBufferedReader(new File(dir, "data.json").toPath())) {
            data = new Gson().fromJson(in, JsonObject.class);
        }
    }

    /** Serves dir (data.json and files/) on this machine's port; false if the port is already taken. */
    public static boolean start(String dir, int port) throws IOException {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        } catch (BindException e) {
            return false;
        }
        TemplateServer app = new TemplateServer(new File(dir));
        server.createContext("/", exchange -> {
            try {
                app.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return true;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? args[0] : "stubs/templateserver", args.length > 1 ? Integer.parseInt(args[1]) : 8089);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        if (path.startsWith("/api/")) {
            JsonObject body = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            JsonObject answer = answer(path.substring(5), body == null ? new JsonObject() : body, base);
            send(exchange, answer == null ? 404 : 200, "application/json", answer == null ? new byte[0]
                    : answer.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(dir, "files" + path);
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, path.endsWith(".html") ? "text/html" : "application/octet-stream", Files.readAllBytes(file.toPath()));
        }
    }

    /** The API's answer to a call, worked out from the data; null for an unknown call. */
    JsonObject answer(String call, JsonObject body, String base) {
        boolean ourApp = data.get("app").equals(body.get("app"));
        JsonObject answer = new JsonObject();
        JsonArray list = new JsonArray();
        switch (call) {
            case "getAllCategory":
                for (JsonElement c : data.getAsJsonArray("categories")) {
                    JsonObject category = new JsonObject();
                    category.addProperty("category", c.getAsJsonObject().get("name").getAsString());
                    category.addProperty("imageUrl", base + c.getAsJsonObject().get("image").getAsString());
                    if (ourApp) list.add(category);
                }
                answer.add("categories", list);
                return answer;
            case "getTemplates":
            case "searchTemplates":
                boolean byTag = call.equals("searchTemplates");
                String wanted = text(body, byTag ? "tag" : "cat");
                for (JsonElement t : data.getAsJsonArray("templates")) {
                    JsonObject template = t.getAsJsonObject();
                    if (ourApp && !wanted.isEmpty() && matches(template.getAsJsonArray(byTag ? "tags" : "categories"), wanted, byTag)) {
                        list.add(describe(template, base));
                    }
                }
                answer.add("templates", list);
                return answer;
            case "getSettings":
                return ourApp ? data.getAsJsonObject("settings") : answer;
            default:
                return null;
        }
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString().trim().toLowerCase(Locale.ROOT) : "";
    }

    /** A category matches by name; a tag search matches tags that contain the word. */
    private static boolean matches(JsonArray values, String wanted, boolean partly) {
        for (JsonElement v : values) {
            String value = v.getAsString().toLowerCase(Locale.ROOT);
            if (partly ? value.contains(wanted) : value.equals(wanted)) return true;
        }
        return false;
    }

    private JsonObject describe(JsonObject template, String base) {
        String id = template.get("id").getAsString();
        String folder = base + "templates/" + id + "/";
        JsonObject out = new JsonObject();
        out.addProperty("name", template.get("name").getAsString());
        out.addProperty("thumbnail", folder + "thumb.jpg");
        out.addProperty("folder", folder);
        JsonArray files = new JsonArray();
        String[] names = new File(dir, "files/templates/" + id).list();
        Arrays.sort(names);
        for (String name : names) files.add(name);
        out.add("files", files);
        return out;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
