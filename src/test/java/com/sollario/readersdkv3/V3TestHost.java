package com.sollario.readersdkv3;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * A test content host on 127.0.0.1 (any free port). The res settings name the stand-in server's
 * address (127.0.0.1:8765); while this host runs, requests to that address reach it through the
 * proxy selector.
 */
public class V3TestHost {

	private final HttpServer mServer;
	private final ProxySelector mPrevious = ProxySelector.getDefault();

	public V3TestHost() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.start();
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

	/** Answers requests whose path starts with path; the handler sees the full URL as the request URI. */
	public void route(String path, HttpHandler handler) {
		mServer.createContext(path, handler);
	}

	public void stop() {
		ProxySelector.setDefault(mPrevious);
		mServer.stop(0);
	}
}
