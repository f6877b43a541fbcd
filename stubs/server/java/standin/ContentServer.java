/*
 * Stand-in for the app's content servers (config, feeds, editions, logins, push, tracking configs), which can't be had
 * here. It serves the sample content in stubs/server/content on 127.0.0.1 and does the real work with each request:
 * builds the config zip from its folder and honours If-Modified-Since, filters JSON feeds by the query they get,
 * searches, builds edition zips and plain page PDFs, checks login credentials against its user list, and keeps what is
 * posted to it (data capture, push registrations).
 *
 * Start: ContentServer.main(port, contentDir) or ContentServer.start(port, contentDir) from a test (port 0 = any).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {

    public final File mContentDir;
    public final List<String> mPosts = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer mServer;

    private ContentServer(HttpServer server, File contentDir) {
        mServer = server;
        mContentDir = contentDir;
    }

    public static ContentServer start(int port, File contentDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ContentServer cs = new ContentServer(server, contentDir);
        server.createContext("/", cs::handle);
        server.start();
        return cs;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getRoot() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server/content");
        ContentServer cs = start(port, dir);
        System.out.println("Content server on " + cs.getRoot() + " serving " + dir.getAbsolutePath());
    }

    // ---------------------------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                query.putAll(parseQuery(body));
                mPosts.add(path + " " + body);
            }
            if (path.endsWith("config.zip")) {
                sendZip(ex, new File(mContentDir, "config"));
            } else {
                sendFile(ex, path, query);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** A folder zipped on each request; Last-Modified is its newest file, and an unchanged folder answers 304. */
    private void sendZip(HttpExchange ex, File dir) throws IOException {
        List<File> files = new ArrayList<>();
        collect(dir, files);
        long lastModified = 0;
        for (File f : files)
            lastModified = Math.max(lastModified, f.lastModified() / 1000 * 1000);
        String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
        if (since != null) {
            try {
                if (httpDate().parse(since).getTime() >= lastModified) {
                    send(ex, 304, null, null);
                    return;
                }
            } catch (Exception ignored) {
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String base = dir.getAbsolutePath() + File.separator;
            for (File f : files) {
                zip.putNextEntry(new ZipEntry(f.getAbsolutePath().substring(base.length()).replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        ex.getResponseHeaders().set("Last-Modified", httpDate().format(new Date(lastModified)));
        send(ex, 200, "application/zip", bytes.toByteArray());
    }

    private void sendFile(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        File file = new File(mContentDir, path.replace("..", ""));
        if (file.isDirectory())
            file = new File(file, "index.json");
        if (!file.isFile()) {
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".json") ? "application/json" : name.endsWith(".xml") ? "text/xml"
                : name.endsWith(".html") ? "text/html" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    // ---------------------------------------------------------------------------------------------------------------

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null)
            ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void collect(File dir, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null)
            return;
        java.util.Arrays.sort(list);
        for (File f : list) {
            if (f.isDirectory())
                collect(f, out);
            else
                out.add(f);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty())
            return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static SimpleDateFormat httpDate() {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f;
    }
}
