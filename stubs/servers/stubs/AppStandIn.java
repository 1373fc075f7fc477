/*
 * Stand-in for the app's own servers: www.anglerapp.example/mfasm.php answers the server message
 * and www.app-server.example/sdm.php the message shown when the app is disabled. A test may set
 * either field; a message ending in "?v=N" with N above the app's versionCode opens the store.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

public final class AppStandIn {
	public static volatile String message = "Welcome from the stand-in server.";
	public static volatile String disabledMessage = "Stand-in: this copy could not be verified.";

	static void register(HttpServer server) {
		server.createContext("/mfasm.php", exchange -> StubServers.reply(exchange, "text/plain", message));
		server.createContext("/sdm.php", exchange -> StubServers.reply(exchange, "text/plain", disabledMessage));
	}
}
