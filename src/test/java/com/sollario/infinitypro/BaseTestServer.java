package com.sollario.infinitypro;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * The base layer's hosts for tests: an HttpServer on 127.0.0.1 (a free port) answering the paths a
 * test gives it. The URLs in res name the stand-in server (127.0.0.1:8765); while this runs,
 * requests to that address are routed to it as their proxy.
 */
public class BaseTestServer {

	/** An answer: status and body. */
	public static class Answer {
		public final int status;
		public final String body;

		public Answer(int status, String body) {
			this.status = status;
			this.body = body;
		}
	}

	private final HttpServer mServer;
	/**
	 * Keyed by exact path with no prefix matching; a ConcurrentHashMap, because tests add routes
	 * while the server thread reads them.
	 */
	private final Map<String, Function<HttpExchange, Answer>> mRoutes = new ConcurrentHashMap<>();
	/**
	 * Filled on the server thread and read by tests, so it uses a copy-on-write list.
	 */
	public final List<String> mRequests = new CopyOnWriteArrayList<>();
	/**
	 * Captured at construction so stop() can put back whatever selector was in place before.
	 */
	private final ProxySelector mPrevious = ProxySelector.getDefault();

	public BaseTestServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A "/" context receives every request, so all dispatch happens in handle().
		mServer.createContext("/", this::handle);
		mServer.start();
		final Proxy proxy = new Proxy(Proxy.Type.HTTP, mServer.getAddress());
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if ("127.0.0.1".equals(uri.getHost()) && uri.getPort() == 8765) {
					return Collections.singletonList(proxy);
				}
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
	}

	public void route(String path, Function<HttpExchange, Answer> answer) {
		mRoutes.put(path, answer);
	}

	public void route(String path, int status, String body) {
		// The same fixed answer is returned for every request to this path.
		route(path, exchange -> new Answer(status, body));
	}

	private void handle(HttpExchange exchange) throws IOException {
		// getPath drops scheme, host, port and query, so a proxied absolute URI matches the same
		// route as a direct one.
		String path = exchange.getRequestURI().getPath();
		mRequests.add(exchange.getRequestURI().toString());
		Function<HttpExchange, Answer> route = mRoutes.get(path);
		// An unrouted path gets 404 with "{}", so JSON parsers still receive an object.
		Answer answer = route != null ? route.apply(exchange) : new Answer(404, "{}");
		byte[] body = answer.body.getBytes(StandardCharsets.UTF_8);
		// The exact byte length is declared; an empty body gives 0, which HttpServer treats as
		// chunked output of any length.
		exchange.sendResponseHeaders(answer.status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public void stop() {
		// The selector is restored before the server stops, so later code is not sent through a
		// proxy that is no longer listening.
		ProxySelector.setDefault(mPrevious);
		mServer.stop(0);
	}
}
