package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.function.Function;

/**
 * Stand-ins for the servers the app asks over HTTP, on 127.0.0.1: one serves the frame-config list,
 * one answers the elevation API from a plain terrain function.
 */
public class LocalHttpServer {
    private final HttpServer server;

    private LocalHttpServer(Function<String, String> answer) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer.apply(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves the frame-config JSON from the test resources. */
    public static LocalHttpServer frameConfigs() throws IOException {
        String json = new String(LocalHttpServer.class.getResourceAsStream("frame_configs.json").readAllBytes(), StandardCharsets.UTF_8);
        return new LocalHttpServer(query -> json);
    }

    /** The terrain: 100 m, rising 2 m for every 0.001 degree north of the equator's grid line. */
    public static double terrain_m(double lat, double lon) {
        return 100 + 2000 * (lat - Math.floor(lat));
    }

    /** Answers "locations=lat,lon|lat,lon..." with one elevation a location, in order. */
    public static LocalHttpServer elevation() throws IOException {
        return new LocalHttpServer(query -> {
            String locations = java.net.URLDecoder.decode(query.replaceAll(".*locations=([^&]*).*", "$1"), StandardCharsets.UTF_8);
            StringBuilder json = new StringBuilder("{\"results\":[");
            String[] points = locations.split("\\|");
            for (int i = 0; i < points.length; i++) {
                String[] latLon = points[i].split(",");
                json.append(i == 0 ? "" : ",").append(String.format(Locale.US, "{\"elevation\":%.2f}",
                        terrain_m(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]))));
            }
            return json.append("],\"status\":\"OK\"}").toString();
        });
    }
}
