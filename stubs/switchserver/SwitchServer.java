// Stand-in for the remote switch server that SActivity asks at start: a tiny HTTP server on this machine answering the JSON of a data file.
package switchserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class SwitchServer {

    private SwitchServer() {
    }

    /** Serves the file's bytes as JSON on 127.0.0.1:port (0 picks a free port); the file is read anew for each request. */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            // Without its data file the server has nothing to say: 404.
            boolean found = Files.isRegularFile(dataFile);
            byte[] body = found ? Files.readAllBytes(dataFile) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** Arguments: [port, default 8765] [data file, default stubs/switchserver/switch.json]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/switchserver/switch.json");
        HttpServer server = start(port, file);
        System.out.println("switch server on http://127.0.0.1:" + server.getAddress().getPort() + "/switch serving " + file);
    }
}
