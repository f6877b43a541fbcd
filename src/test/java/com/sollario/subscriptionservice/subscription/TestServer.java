/*
 * Provides an HTTP server for tests, plus a Context that points URL string resources at it. The
 * constructor binds the loopback address on a free port and registers one context per handler
 * path. For each request it records the method, path and decoded parameters, then writes the
 * handler's text back as JSON. Tests read what was sent through requestsTo, build URLs with url,
 * and use await to run the main looper until an asynchronous answer arrives.
 */
package com.sollario.subscriptionservice.subscription;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Function;

/**
 * An HTTP server on 127.0.0.1 for the tests of the login and push endpoints, and a context whose
 * URL strings point at it.
 */
public class TestServer {

	public static class Request {
		public String method;
		public String path;
		/**
		 * Query pairs go in first and body pairs after, so a body value replaces a query value of
		 * the same name.
		 */
		public Map<String, String> params = new LinkedHashMap<String, String>();
	}

	public final HttpServer server;
	public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

	/** Each handler answers the request with a JSON text. */
	public TestServer(final Map<String, Function<Request, String>> handlers) throws Exception {
		// Port 0 lets the system pick a free port; url reads the chosen one back.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		for (final Map.Entry<String, Function<Request, String>> handler : handlers.entrySet()) {
			// HttpServer matches contexts by path prefix, so a handler also receives requests for
			// paths below its key.
			server.createContext(handler.getKey(), exchange -> {
				Request request = new Request();
				request.method = exchange.getRequestMethod();
				request.path = exchange.getRequestURI().getPath();
				parse(exchange.getRequestURI().getRawQuery(), request.params);
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				// The whole body is read before answering; a form-encoded body is parsed just like
				// a query string.
				in.transferTo(body);
				parse(body.toString("UTF-8"), request.params);
				// The request is recorded before the handler runs, so it counts even if the
				// handler throws.
				requests.add(request);
				byte[] answer = handler.getValue().apply(request).getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			});
		}
		server.start();
	}

	private static void parse(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		try {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				// Pairs without '=' or with an empty name (eq == 0) are skipped; a pair like "a="
				// stores an empty value.
				if (eq > 0) {
					into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		} catch (Exception e) {
			// Wraps the checked exception that URLDecoder.decode declares.
			throw new RuntimeException(e);
		}
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	public List<Request> requestsTo(String path) {
		List<Request> found = new ArrayList<Request>();
		// A synchronized list must be locked by hand while it is iterated, or a request added by
		// the server thread during the loop can throw ConcurrentModificationException.
		synchronized (requests) {
			for (Request request : requests) {
				if (request.path.equals(path)) {
					found.add(request);
				}
			}
		}
		// Returns a copy, so requests arriving later don't change it.
		return found;
	}

	/**
	 * The base context, but for the given string resources, which read as the given paths on this
	 * server (what the code reads its URLs from).
	 */
	public Context context(final Context base, final Map<Integer, String> urlPaths) {
		final Resources baseResources = base.getResources();
		final Map<Integer, String> urls = new HashMap<Integer, String>();
		for (Map.Entry<Integer, String> entry : urlPaths.entrySet()) {
			urls.put(entry.getKey(), url(entry.getValue()));
		}
		@SuppressWarnings("deprecation")
		final Resources resources = new Resources(baseResources.getAssets(), baseResources.getDisplayMetrics(), baseResources.getConfiguration()) {
			@Override
			public String getString(int id) {
				String url = urls.get(id);
				return url != null ? url : baseResources.getString(id);
			}
		};
		return new ContextWrapper(base) {
			@Override
			public Resources getResources() {
				return resources;
			}

			@Override
			public Context getApplicationContext() {
				// Returning the wrapper keeps the replaced resources for code that calls
				// getApplicationContext first.
				return this;
			}
		};
	}

	/** Runs the main looper until the condition holds, for at most 5 s. */
	public static boolean await(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(10);
		}
		// Gives false on timeout instead of throwing, so callers wrap it in assertTrue.
		return false;
	}
}
