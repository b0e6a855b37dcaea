// Stand-in for the maker's server, which can't be had here: a plain HTTP server on localhost (the
// JDK's own) that counts the requests for each app name, the "app" query parameter, and answers
// with that count. Start it with: java -cp target/classes server.LaunchCountServer [port] (8080).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LaunchCountServer {
    private final HttpServer httpServer;
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();

    public LaunchCountServer(int port) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String appName = "";
                String query = exchange.getRequestURI().getRawQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    if (pair.startsWith("app=")) {
                        appName = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
                    }
                }
                byte[] reply = String.valueOf(counts.merge(appName, 1, Integer::sum)).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, reply.length);
                try (OutputStream body = exchange.getResponseBody()) {
                    body.write(reply);
                }
            }
        });
    }

    public void start() {
        httpServer.start();
    }

    public void stop() {
        httpServer.stop(0);
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    public int count(String appName) {
        return counts.getOrDefault(appName, 0);
    }

    public static void main(String[] args) throws IOException {
        new LaunchCountServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
    }
}
