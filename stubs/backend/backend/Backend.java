// Stand-in for the app's backend, which can't be had here: a small HTTP server on the port given
// to it that serves the endpoints the app calls from the data files in stubs/backend/data, and
// keeps the request lines and headers it received.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class Backend {
    private static final Path DATA = Paths.get("stubs/backend/data");

    /** The JSON answers by endpoint name, read from DATA/&lt;name&gt;.json. */
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    /** Each request received: its request line, then its headers. */
    public final List<Received> received = new CopyOnWriteArrayList<>();
    public final Set<String> visitors = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public Backend(int port) throws IOException {
        for (String name : new String[] {"control", "categories", "channels", "ad-settings"}) {
            answers.put(name, new String(Files.readAllBytes(DATA.resolve(name + ".json")), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        received.add(new Received(exchange.getRequestMethod() + " " + exchange.getRequestURI(), exchange.getRequestHeaders()));
        byte[] body = null;
        String type = "application/json";
        if (path.equals("/api/track-visitor") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            visitors.add(String.valueOf(form.get("device_id")));
            body = "{\"message\": \"Visitor tracked\"}".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/api/channels") && answers.containsKey("channels")) {
            String category = form(query == null ? "" : query).get("category_name");
            JsonArray channels = new JsonArray();
            for (JsonElement channel : new JsonParser().parse(answers.get("channels")).getAsJsonArray()) {
                if (channel.getAsJsonObject().get("category_name").getAsString().equals(category)) {
                    channels.add(channel);
                }
            }
            body = json(channels.toString());
        } else if (path.startsWith("/api/") && answers.containsKey(path.substring(5))) {
            body = json(answers.get(path.substring(5)));
        } else if (path.startsWith("/files/") && !path.contains("..")
                && Files.isRegularFile(DATA.resolve(path.substring(1)))) {
            body = Files.readAllBytes(DATA.resolve(path.substring(1)));
            type = "application/octet-stream";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The links in the data name the files that this server serves. */
    private byte[] json(String text) {
        return text.replace("{root}", root()).getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new ConcurrentHashMap<>();
        for (String pair : encoded.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    public static final class Received {
        public final String line;
        public final Map<String, List<String>> headers;

        Received(String line, Map<String, List<String>> headers) {
            this.line = line;
            this.headers = headers;
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null ? null : values.get(0);
        }
    }
}
