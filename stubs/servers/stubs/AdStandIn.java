package stubs;

import com.sun.net.httpserver.HttpServer;

final class AdStandIn {
	static void register(HttpServer server) {
	}
}
