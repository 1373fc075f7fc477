/*
 * Stand-in for the servers the app names (weather.gov, the ad server, the app server and the
 * verification server): one HTTP server on this machine that the app reaches through Java's
 * proxy setting (http.proxyHost, http.proxyPort). Each stand-in registers its paths here.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class StubServers {
	private static HttpServer server;

	/** Starts the stand-ins once and points the proxy setting at them; returns the port. */
	public static synchronized int start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			WeatherStandIn.register(server);
			AdStandIn.register(server);
			AppStandIn.register(server);
			VerificationStandIn.register(server);
			server.start();
		}
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
		return port;
	}

	/** Sends an answer with its status and content type: text, or an image. */
	static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static void reply(HttpExchange exchange, String contentType, String body) throws IOException {
		reply(exchange, 200, contentType, body.getBytes(StandardCharsets.UTF_8));
	}
}
