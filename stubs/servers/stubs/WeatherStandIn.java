package stubs;

import com.sun.net.httpserver.HttpServer;

final class WeatherStandIn {
	static void register(HttpServer server) {
	}
}
