package soundcloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in for SoundCloud's API, which can't be reached here. It answers search/tracks and charts
 * from a catalogue file, one track a line: id|genre|title|username|duration in ms. Run it alone
 * with: java stubs/server/soundcloud/SoundCloudServer.java PORT CATALOGUE
 */
public class SoundCloudServer {

    private final HttpServer server;
    private final List<String[]> tracks;

    public SoundCloudServer(int port, Path catalogue) throws IOException {
        tracks = Files.readAllLines(catalogue).stream()
                .filter(line -> !line.isBlank() && !line.startsWith("#"))
                .map(line -> line.split("\\|"))
                .collect(Collectors.toList());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/search/tracks", exchange -> {
            Map<String, String> query = query(exchange);
            String q = query.getOrDefault("q", "").toLowerCase();
            // Search matches the query only as a substring of title plus username and returns
            // every match, since no limit is read, while SoundCloud's search pages its results.
            answer(exchange, query, track -> (track[2] + " " + track[3]).toLowerCase().contains(q), Integer.MAX_VALUE, false);
        });
        server.createContext("/charts", exchange -> {
            Map<String, String> query = query(exchange);
            String genre = query.getOrDefault("genre", "").replace("soundcloud:genres:", "");
            int limit = Integer.parseInt(query.getOrDefault("limit", "50"));
            answer(exchange, query, track -> genre.equals("all-music") || track[1].equals(genre), limit, true);
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private void answer(HttpExchange exchange, Map<String, String> query, Predicate<String[]> filter, int limit, boolean chart) throws IOException {
        byte[] body;
        int status = 200;
        if (!query.containsKey("client_id")) {
            status = 401;
            body = "{\"error\":\"client_id is missing\"}".getBytes(StandardCharsets.UTF_8);
        } else {
            // Artwork and media links point back at this server, which registers no handler for
            // those paths, so fetching them gets a 404, unlike SoundCloud, where a transcoding URL
            // answers with the stream's location.
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            String collection = tracks.stream().filter(filter).limit(limit).map(track -> {
                String json = "{\"id\":" + track[0] + ",\"title\":\"" + escape(track[2]) + "\",\"duration\":" + track[4]
                        + ",\"artwork_url\":\"" + host + "artwork/" + track[0] + ".png\",\"user\":{\"username\":\""
                        + escape(track[3]) + "\"},\"media\":{\"transcodings\":[{\"url\":\"" + host + "media/" + track[0]
                        + "/stream/progressive\"}]}}";
                return chart ? "{\"track\":" + json + "}" : json;
            }).collect(Collectors.joining(","));
            body = ("{\"collection\":[" + collection + "]}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static void main(String[] args) throws IOException {
        SoundCloudServer server = new SoundCloudServer(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("SoundCloud stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }
}
