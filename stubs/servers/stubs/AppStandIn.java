package stubs;

import com.sun.net.httpserver.HttpServer;

final class AppStandIn {
	static void register(HttpServer server) {
	}
}
