// Stand-in for the promo API server, for running the app here. Start it from the project root:
//   java stubs/promo/PromoServer.java [port [data file]]
// GET splash_14/<appId> answers that app's promo object from the data file (default
// stubs/promo/promo.json, an object keyed by app id), 404 for an id it lacks; POST app_data/<appId>
// prints what was posted and answers 200.
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class PromoServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/promo/promo.json");
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            String method = exchange.getRequestMethod();
            String answer = null;
            if (path.length == 3 && path[1].equals("splash_14") && method.equals("GET")) {
                answer = valueOf(Files.readString(data), path[2]);
            } else if (path.length == 3 && path[1].equals("app_data") && method.equals("POST")) {
                String posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                System.out.println("app_data/" + path[2] + ": " + posted);
                answer = "{}";
            }
            byte[] body = (answer == null ? "{\"error\":\"not found\"}" : answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Promo server on port " + port + ", data " + data);
    }

    /** The raw JSON value stored under key in the top-level object, or null. */
    static String valueOf(String json, String key) {
        int depth = 0;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '"') {
                int end = endOfString(json, i);
                int colon = end + 1;
                while (colon < json.length() && Character.isWhitespace(json.charAt(colon))) {
                    colon++;
                }
                if (depth == 1 && colon < json.length() && json.charAt(colon) == ':'
                        && json.substring(i + 1, end).equals(key)) {
                    return json.substring(colon + 1, endOfValue(json, colon + 1)).trim();
                }
                i = end;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
            }
        }
        return null;
    }

    private static int endOfString(String json, int quote) {
        int i = quote + 1;
        while (json.charAt(i) != '"') {
            i += json.charAt(i) == '\\' ? 2 : 1;
        }
        return i;
    }

    private static int endOfValue(String json, int start) {
        int depth = 0;
        for (int i = start; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '"') {
                i = endOfString(json, i);
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                if (depth == 0) {
                    return i;
                }
                depth--;
            } else if (c == ',' && depth == 0) {
                return i;
            }
        }
        return json.length();
    }
}
