/*
 * Stand-in for the verification server (www.verify-service.example/check.php). It always
 * refuses: it answers 0, a number (so the checker reads it as an answer, not an error) that is
 * below 9999, the least value the checker can expect, so it never matches.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

final class VerificationStandIn {
	static void register(HttpServer server) {
		server.createContext("/check.php", exchange -> StubServers.reply(exchange, "text/plain", "0"));
	}
}
