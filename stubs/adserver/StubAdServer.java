// Stand-in for the ad server the SDK talks to (none can be had here): a small HTTP server on a
// free loopback port that serves the files in stubs/adserver/files (config JSON, VAST tags, media)
// with ${BASE} replaced by its own base URL, answers every /track/ URL with 200, sends
// Last-Modified, and logs every request so tracker hits show.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class StubAdServer {

    private final HttpServer server;
    private final File folder;
    /** Every request's path and query, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public StubAdServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves stubs/adserver/files, as seen from the project root. */
    public static StubAdServer start() throws IOException {
        return new StubAdServer(new File("stubs/adserver/files"));
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String request = exchange.getRequestURI().toString();
        requests.add(request);
        System.out.println("[ad server] " + exchange.getRequestMethod() + " " + request);
        String path = exchange.getRequestURI().getPath();
        File file = new File(folder, path.substring(1));
        byte[] body = new byte[0];
        int code = 200;
        if (!path.startsWith("/track/")) {
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                if (path.endsWith(".xml") || path.endsWith(".json")) {
                    body = new String(body, StandardCharsets.UTF_8).replace("${BASE}", baseUrl()).getBytes(StandardCharsets.UTF_8);
                }
                SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
                exchange.getResponseHeaders().set("Last-Modified", httpDate.format(new Date(file.lastModified())));
            } else {
                code = 404;
            }
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
