package stubs;

import com.sun.net.httpserver.HttpServer;

final class VerificationStandIn {
	static void register(HttpServer server) {
	}
}
