/*
 * Stand-in for the content update server, which can't be had here: a small HTTP server on
 * loopback (JDK com.sun.net.httpserver) that serves the files of a folder by their path, with
 * Last-Modified taken from each file. The app's update URLs are plain http, so the JVM proxy
 * properties http.proxyHost / http.proxyPort point them at this server.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ContentServer {

	private final HttpServer _server;
	private final File _root;

	public ContentServer(File root) throws IOException {
		_root = root;
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		_server.createContext("/", this::serve);
		_server.start();
	}

	/** Points the JVM's plain http traffic at this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	public int getPort() {
		return _server.getAddress().getPort();
	}

	public void stop() {
		_server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		File file = new File(_root, exchange.getRequestURI().getPath());
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
		exchange.getResponseHeaders().set("Last-Modified", httpDate.format(new Date(file.lastModified())));
		exchange.getResponseHeaders().set("Content-Type", "application/zip");
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(200, -1);
		} else {
			exchange.sendResponseHeaders(200, file.length());
			try (OutputStream out = exchange.getResponseBody()) {
				Files.copy(file.toPath(), out);
			}
		}
		exchange.close();
	}
}
