package com.sollario.readersdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The reader's content host for tests: an HttpServer on 127.0.0.1 (any free port) answering the
 * paths the test gives it. The URLs in res name the stand-in server's address (127.0.0.1:8765);
 * while this server runs, requests to that address are routed to it as their proxy.
 */
public class ReaderTestServer {

	/**
	 * Requests to this address are sent by the proxy selector to mServer's real port.
	 */
	public static final String HOST = "http://127.0.0.1:8765";

	private final HttpServer mServer;
	/**
	 * Synchronized because handler threads read routes while the test thread adds them; insertion
	 * order decides which prefix route wins.
	 */
	private final Map<String, Function<Map<String, String>, byte[]>> mRoutes = Collections.synchronizedMap(new LinkedHashMap<>());
	/**
	 * Path and raw query of each request in arrival order; copy-on-write so the test thread can
	 * read it while handler threads append.
	 */
	public final List<String> mRequests = new CopyOnWriteArrayList<>();
	/**
	 * Captured at construction so stop can put it back.
	 */
	private final ProxySelector mPreviousSelector = ProxySelector.getDefault();

	public ReaderTestServer() throws IOException {
		// Port 0 picks a free port; backlog 0 takes the system default.
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
		// Through an HTTP proxy the handler sees the full URL as the request URI, which is why
		// handle matches on getPath and not the whole URI.
		final Proxy proxy = new Proxy(Proxy.Type.HTTP, mServer.getAddress());
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if ("127.0.0.1".equals(uri.getHost()) && uri.getPort() == 8765)
					return Collections.singletonList(proxy);
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
	}

	public void route(String path, Function<Map<String, String>, byte[]> answer) {
		// A later call for the same path replaces the answer but keeps the path's first place in
		// the order.
		mRoutes.put(path, answer);
	}

	public void route(String path, String body) {
		// The query is ignored and the body is encoded again on each request.
		route(path, q -> body.getBytes(StandardCharsets.UTF_8));
	}

	public void stop() {
		// The selector is restored first so nothing is proxied to a closed port; stop(0) does not
		// wait for exchanges in progress.
		ProxySelector.setDefault(mPreviousSelector);
		mServer.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		// Logged before routing, so requests that end in 404 are recorded too.
		mRequests.add(uri.getPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
		// An exact path, or a route ending in "/" for the paths under it.
		Function<Map<String, String>, byte[]> answer = mRoutes.get(uri.getPath());
		// The lock covers iteration, which the synchronized map's per-call locking does not. An
		// exact match found above wins; otherwise the first prefix route in insertion order, so a
		// route /reader/ answers /reader/pdf when /reader/pdf has none.
		synchronized (mRoutes) {
			for (Map.Entry<String, Function<Map<String, String>, byte[]>> route : mRoutes.entrySet())
				if (answer == null && route.getKey().endsWith("/") && uri.getPath().startsWith(route.getKey()))
					answer = route.getValue();
		}
		final String path = uri.getPath();
		Map<String, String> query = query(uri.getRawQuery());
		// Added after parsing, so a query parameter named path is overwritten by the request path.
		query.put("path", path);
		byte[] body = answer == null ? null : answer.apply(query);
		if (body == null) {
			// -1 sends no body.
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new LinkedHashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				// Pairs with no '=' or an empty name (eq 0) are dropped; values are URL-decoded,
				// names are not, and a repeated name keeps its last value. For eid=e1&pnum=3 the
				// map is {eid=e1, pnum=3}.
				if (eq > 0)
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	/** A plain one-page PDF of the given size. */
	public static byte[] pdf(int width, int height) {
		// Catalog, page tree and one page whose MediaBox is width by height points; there is no
		// content stream, so the page is blank.
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "] >>"
		};
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			// The text length before each object is its byte offset, since every character is
			// ASCII.
			offsets[i] = sb.length();
			sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		// objects.length + 1 entries: free entry 0, then one zero-padded 10-digit offset per
		// object; each line is the 20 bytes a PDF xref entry takes.
		sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets)
			sb.append(String.format("%010d 00000 n \n", offset));
		// startxref gives the offset of the xref keyword recorded above.
		sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** A zip holding each (name, bytes) pair. */
	public static byte[] zip(Map<String, byte[]> files) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				// Entries are written in the map's iteration order.
				for (Map.Entry<String, byte[]> file : files.entrySet()) {
					zip.putNextEntry(new ZipEntry(file.getKey()));
					zip.write(file.getValue());
					zip.closeEntry();
				}
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			// Wrapped unchecked so callers building route bodies need no throws clause.
			throw new RuntimeException(e);
		}
	}
}
