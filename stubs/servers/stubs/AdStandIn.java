/*
 * Stand-in for the ad server (www.ads-service.example): mfaga.php answers key="value" text for
 * the lure type (qlt) and species (qts) of the query, and /adimg/ serves the images it names.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

final class AdStandIn {
	private static final String HOST = "http://www.ads-service.example";

	static void register(HttpServer server) {
		server.createContext("/mfaga.php", AdStandIn::answerAd);
		server.createContext("/adimg/", exchange -> StubServers.reply(exchange, 200, "image/png", png()));
	}

	private static void answerAd(HttpExchange exchange) throws IOException {
		String lureType = parameter(exchange, "qlt");
		String species = parameter(exchange, "qts");
		String body = "network=\"standin\"\n"
				+ "lureimage=\"" + HOST + "/adimg/lure-" + lureType + "-" + species + ".png\"\n"
				+ "luredescription=\"Stand-in lure " + lureType + "\"\n"
				+ "adimage=\"" + HOST + "/adimg/ad.png\"\n"
				+ "text=\"Stand-in tip:\\nfish the shade.\"\n"
				+ "url=\"" + HOST + "/shop?lure=" + lureType + "&species=" + species + "\"\n"
				+ "textcolor=\"#174d30\"\n"
				+ "bgcolor=\"#ffffff\"\n"
				+ "textsize=\"14\"\n";
		// a query without a lure type and species (the main menu's) gets a general ad
		if (!lureType.isEmpty() && !species.isEmpty())
			body += "luretype=\"" + lureType + "\"\ntargetspecies=\"" + species + "\"\n";
		StubServers.reply(exchange, "text/plain", body);
	}

	/** The value of a query parameter, or "" when it is missing. */
	private static String parameter(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "="))
					return pair.substring(name.length() + 1);
			}
		}
		return "";
	}

	/** A small solid PNG. */
	private static byte[] png() throws IOException {
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 8; x++)
			for (int y = 0; y < 8; y++)
				image.setRGB(x, y, 0x2e7d32);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
