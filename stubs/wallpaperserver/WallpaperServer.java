// A working replacement for the recommended-wallpaper server, which can't be had: it lists
// the image files of a folder as {"picture_list":[{"url":...,"thumbnail_url":...}]} at
// /cgi/list/31021584 and serves those files. Loopback only; the app reaches it through the
// JVM proxy settings (http.proxyHost / http.proxyPort), so the addresses keep the host name
// the request was made for. Run: java wallpaperserver.WallpaperServer <folder> <port>
package wallpaperserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class WallpaperServer {
    static final String LIST_PATH = "/cgi/list/31021584";
    static final String FILE_PATH = "/wallpaper/";

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: WallpaperServer <folder> <port>");
            System.exit(2);
        }
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " on port " + server.getAddress().getPort());
    }

    /** Starts serving folder on the loopback port (0 picks a free one); stop it with stop(0). */
    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    // an absolute-URI request line (proxy form) and a plain path give the same path
                    String path = exchange.getRequestURI().getPath();
                    if (LIST_PATH.equals(path)) {
                        String host = exchange.getRequestHeaders().getFirst("Host");
                        send(exchange, "application/json; charset=utf-8",
                                list(folder, host != null ? host : "locker.cmcm.com").getBytes("UTF-8"));
                    } else if (path != null && path.startsWith(FILE_PATH)) {
                        String name = path.substring(FILE_PATH.length());
                        File file = new File(folder, name);
                        if (name.indexOf('/') >= 0 || contentType(name) == null || !file.isFile()) {
                            exchange.sendResponseHeaders(404, -1);
                        } else {
                            exchange.getResponseHeaders().set("Content-Type", contentType(name));
                            exchange.sendResponseHeaders(200, file.length());
                            Files.copy(file.toPath(), exchange.getResponseBody());
                        }
                    } else {
                        exchange.sendResponseHeaders(404, -1);
                    }
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server;
    }

    /** The image files of the folder, as they are now, sorted by name. */
    static String list(File folder, String host) throws IOException {
        List<String> names = new ArrayList<String>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && contentType(file.getName()) != null) {
                    names.add(file.getName());
                }
            }
        }
        Collections.sort(names);
        StringBuilder json = new StringBuilder("{\"picture_list\":[");
        for (int i = 0; i < names.size(); i++) {
            // URL-encoded, so no character needs escaping in JSON
            String url = "http://" + host + FILE_PATH
                    + URLEncoder.encode(names.get(i), "UTF-8").replace("+", "%20");
            json.append(i > 0 ? "," : "").append("{\"url\":\"").append(url)
                    .append("\",\"thumbnail_url\":\"").append(url).append("\"}");
        }
        return json.append("]}").toString();
    }

    static String contentType(String name) {
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".webp")) return "image/webp";
        return null;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }
}
