// Stand-in for the HTTP servers the app asks (the frame-config list and the terrain elevation API), on 127.0.0.1.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.function.Function;

/**
 * One serves the frame-config list, one answers the terrain elevation API from a plain terrain
 * function.
 */
public class LocalHttpServer {
    private final ServerSocket server;
    public volatile int requests = 0;

    /** Answers each GET with what the function makes of its query (read as sent, '|' included). */
    private LocalHttpServer(Function<String, String> answer) throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    String target = in.readLine().split(" ")[1];
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    }
                    requests++;
                    byte[] body = answer.apply(target.contains("?") ? target.substring(target.indexOf('?') + 1) : "").getBytes(StandardCharsets.UTF_8);
                    OutputStream out = socket.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(body);
                    out.flush();
                } catch (IOException e) {
                    // closed, or a client gone away
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getLocalPort() + path;
    }

    public void stop() throws IOException {
        server.close();
    }

    /** Serves the frame-config JSON from the test resources. */
    public static LocalHttpServer frameConfigs() throws IOException {
        String json = new String(LocalHttpServer.class.getResourceAsStream("frame_configs.json").readAllBytes(), StandardCharsets.UTF_8);
        return new LocalHttpServer(query -> json);
    }

    /** The terrain: 100 m at each whole degree of latitude, rising 2 m every 0.001 degree north of it. */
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
