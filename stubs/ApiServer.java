/*
 * Stand-in for the app's API server, which can't be had. It answers each request with the file of
 * the same path beside it, under a folder named after the first label of the requested host: a
 * request for http://videoapp.example/api/videoGP/checkUpdate gets
 * stubs/videoapp/api/videoGP/checkUpdate, and anything else 404. The app reaches it through the
 * JVM's proxy setting: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 *
 * Start: java stubs/ApiServer.java <port>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ApiServer {

    public static void main(String[] args) throws Exception {
        final File root = new File(ApiServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String host = exchange.getRequestHeaders().getFirst("Host");
                File file = new File(root, host.split("[.:]")[0] + exchange.getRequestURI().getPath());
                if (file.isFile()) {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.getResponseHeaders().set("Content-Type", "application/json");
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            }
        });
        server.start();
        System.out.println("API stand-in on port " + args[0] + ", serving " + root);
    }
}
