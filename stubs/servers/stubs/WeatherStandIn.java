/*
 * Stand-in for weather.gov: the current observation of a station (/data/current_obs/STATION.xml)
 * and the NDFD forecast for a point (/forecasts/xml/SOAP_server/ndfdXMLclient.php?lat=..&lon=..).
 * The values are made up on the spot from the place and the time: a seasonal and daily
 * temperature curve for the latitude, with slow weather waves that drift with time and longitude.
 * Times are local times of this machine.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import ixneno.mfaprokey.LookupCodes;
import ixneno.mfaprokey.StationCoordinates;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

final class WeatherStandIn {
	private static final DateTimeFormatter RFC822 = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

	static void register(HttpServer server) {
		server.createContext("/data/current_obs/", WeatherStandIn::currentObservation);
		server.createContext("/forecasts/xml/SOAP_server/ndfdXMLclient.php", WeatherStandIn::forecast);
	}

	private static void currentObservation(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String code = path.substring(path.lastIndexOf('/') + 1).replace(".xml", "");
		int index = -1;
		for (int i = 0; i < LookupCodes.codes.length; i++) {
			if (LookupCodes.codes[i].equals(code) && StationCoordinates.latitudes[i] > -900) index = i;
		}
		if (index < 0) {
			StubServers.reply(exchange, 404, "text/plain", "Not Found".getBytes());
			return;
		}
		double lat = StationCoordinates.latitudes[index];
		double lon = StationCoordinates.longitudes[index];
		// observed a few minutes before the hour that the forecast starts at
		ZonedDateTime time = ZonedDateTime.now().truncatedTo(ChronoUnit.HOURS).minusMinutes(7);
		LocalDateTime t = time.toLocalDateTime();
		double temp = temperature(lat, lon, t);
		int cloud = cloud(lat, lon, t);
		String weather = cloud <= 10 ? "Fair" : cloud < 30 ? "A Few Clouds" : cloud < 60 ? "Partly Cloudy"
			: cloud < 85 ? "Mostly Cloudy" : "Overcast";
		if (precipitation(lat, lon, t) >= 60) weather = temp < 33 ? "Light Snow" : "Light Rain";
		double mph = windKnots(lat, t) * 1.151;
		int degrees = windDirection(lat, lon, t);
		double pressure = 30.0 - 0.006 * (cloud - 50) + 0.12 * Math.sin(wave(t, 5.3) + lon * 0.07 + 1.5);
		// The observation holds only the station, position, time, weather, temperature, wind and
		// pressure. weather.gov's current_obs feed also gives fields such as relative humidity,
		// dew point and visibility.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n");
		xml.append("<current_observation version=\"1.0\">\n");
		xml.append("\t<credit>NOAA's National Weather Service</credit>\n");
		xml.append(String.format(Locale.US, "\t<station_id>%s</station_id>\n", code));
		xml.append(String.format(Locale.US, "\t<latitude>%.2f</latitude>\n\t<longitude>%.2f</longitude>\n", lat, lon));
		xml.append("\t<observation_time>Last Updated on ").append(time.format(DateTimeFormatter.ofPattern("MMM d yyyy, h:mm a z", Locale.US)))
			.append("</observation_time>\n");
		xml.append("\t<observation_time_rfc822>").append(time.format(RFC822)).append("</observation_time_rfc822>\n");
		xml.append("\t<weather>").append(weather).append("</weather>\n");
		xml.append(String.format(Locale.US, "\t<temperature_string>%.1f F (%.1f C)</temperature_string>\n", temp, (temp - 32) / 1.8));
		xml.append(String.format(Locale.US, "\t<temp_f>%.1f</temp_f>\n\t<temp_c>%.1f</temp_c>\n", temp, (temp - 32) / 1.8));
		xml.append(String.format(Locale.US, "\t<wind_degrees>%d</wind_degrees>\n\t<wind_mph>%.1f</wind_mph>\n", degrees, mph));
		xml.append(String.format(Locale.US, "\t<pressure_in>%.2f</pressure_in>\n", pressure));
		xml.append("</current_observation>\n");
		StubServers.reply(exchange, "text/xml", xml.toString());
	}

	private static void forecast(HttpExchange exchange) throws IOException {
		double lat = 0, lon = 0;
		// Only lat and lon are read, and a missing one stays 0. Other query parameters are
		// ignored, unlike weather.gov's ndfdXMLclient.php, which also takes begin and end times
		// and element flags that pick the series it returns. Here the answer always holds the same
		// five series over seven days from the current hour.
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			if (pair.startsWith("lat=")) lat = Double.parseDouble(pair.substring(4));
			if (pair.startsWith("lon=")) lon = Double.parseDouble(pair.substring(4));
		}
		ZonedDateTime start = ZonedDateTime.now().truncatedTo(ChronoUnit.HOURS);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<dwml version=\"1.0\">\n<head>\n");
		xml.append("\t<product srsName=\"WGS 1984\" concise-name=\"time-series\" operational-mode=\"official\">\n");
		xml.append("\t\t<title>NOAA's National Weather Service Forecast Data</title>\n");
		xml.append("\t\t<creation-date refresh-frequency=\"PT1H\">").append(start.format(ISO)).append("</creation-date>\n");
		xml.append("\t</product>\n</head>\n<data>\n\t<location>\n\t\t<location-key>point1</location-key>\n");
		xml.append(String.format(Locale.US, "\t\t<point latitude=\"%.2f\" longitude=\"%.2f\"/>\n\t</location>\n", lat, lon));
		// 7 days: 56 three-hour points and 14 twelve-hour periods
		xml.append("\t<time-layout time-coordinate=\"local\" summarization=\"none\">\n\t\t<layout-key>k-p3h-n56-1</layout-key>\n");
		for (int i = 0; i < 56; i++) {
			xml.append("\t\t<start-valid-time>").append(start.plusHours(3 * i).format(ISO)).append("</start-valid-time>\n");
		}
		xml.append("\t</time-layout>\n");
		xml.append("\t<time-layout time-coordinate=\"local\" summarization=\"12hourly\">\n\t\t<layout-key>k-p12h-n14-2</layout-key>\n");
		for (int i = 0; i < 14; i++) {
			xml.append("\t\t<start-valid-time>").append(start.plusHours(12 * i).format(ISO)).append("</start-valid-time>\n");
			xml.append("\t\t<end-valid-time>").append(start.plusHours(12 * i + 12).format(ISO)).append("</end-valid-time>\n");
		}
		xml.append("\t</time-layout>\n\t<parameters applicable-location=\"point1\">\n");
		StringBuilder temps = new StringBuilder(), speeds = new StringBuilder(), directions = new StringBuilder(),
			clouds = new StringBuilder(), chances = new StringBuilder();
		for (int i = 0; i < 56; i++) {
			LocalDateTime t = start.plusHours(3 * i).toLocalDateTime();
			temps.append("\t\t\t<value>").append(Math.round(temperature(lat, lon, t))).append("</value>\n");
			speeds.append("\t\t\t<value>").append(Math.round(windKnots(lat, t))).append("</value>\n");
			directions.append("\t\t\t<value>").append(windDirection(lat, lon, t)).append("</value>\n");
			clouds.append("\t\t\t<value>").append(cloud(lat, lon, t)).append("</value>\n");
		}
		for (int i = 0; i < 14; i++) {
			chances.append("\t\t\t<value>").append(precipitation(lat, lon, start.plusHours(12 * i + 6).toLocalDateTime())).append("</value>\n");
		}
		series(xml, "temperature type=\"hourly\" units=\"Fahrenheit\" time-layout=\"k-p3h-n56-1\"", "Temperature", temps);
		series(xml, "probability-of-precipitation type=\"12 hour\" units=\"percent\" time-layout=\"k-p12h-n14-2\"",
			"12 Hourly Probability of Precipitation", chances);
		series(xml, "wind-speed type=\"sustained\" units=\"knots\" time-layout=\"k-p3h-n56-1\"", "Wind Speed", speeds);
		series(xml, "direction type=\"wind\" units=\"degrees true\" time-layout=\"k-p3h-n56-1\"", "Wind Direction", directions);
		series(xml, "cloud-amount type=\"total\" units=\"percent\" time-layout=\"k-p3h-n56-1\"", "Cloud Cover Amount", clouds);
		xml.append("\t</parameters>\n</data>\n</dwml>\n");
		StubServers.reply(exchange, "text/xml", xml.toString());
	}

	private static void series(StringBuilder xml, String element, String name, StringBuilder values) {
		xml.append("\t\t<").append(element).append(">\n\t\t\t<name>").append(name).append("</name>\n").append(values);
		xml.append("\t\t</").append(element, 0, element.indexOf(' ')).append(">\n");
	}

	// phase of a wave with the given period in days at time t
	private static double wave(LocalDateTime t, double periodDays) {
		double days = t.toLocalDate().toEpochDay() + (t.getHour() + t.getMinute() / 60.0) / 24.0;
		return 2 * Math.PI * days / periodDays;
	}

	// follows the hour of the day, peaking at 15:00
	private static double daily(LocalDateTime t) {
		return Math.cos(2 * Math.PI * (t.getHour() + t.getMinute() / 60.0 - 15) / 24);
	}

	// degrees F: yearly mean falling with latitude, a summer peak in late July (late January south
	// of the equator) that grows with latitude, the day's curve (flatter under cloud) and a 5-day wave
	static double temperature(double lat, double lon, LocalDateTime t) {
		double a = Math.abs(lat);
		double mean = 79 - 0.08 * a - 1.32 * Math.max(0, a - 25);
		double season = Math.min(25, 0.016 * a * a) * Math.cos(2 * Math.PI * (t.getDayOfYear() - 200) / 365.25);
		if (lat < 0) season = -season;
		return mean + season + 10 * (1 - cloud(lat, lon, t) / 200.0) * daily(t) + 7 * Math.sin(wave(t, 5.3) + lon * 0.07);
	}

	// percent of sky covered
	static int cloud(double lat, double lon, LocalDateTime t) {
		return (int) Math.max(0, Math.min(100, Math.round(50 + 55 * Math.sin(wave(t, 4.1) + lon * 0.05 + lat * 0.03))));
	}

	// chance of rain in percent, in steps of 10, from the cloud cover
	static int precipitation(double lat, double lon, LocalDateTime t) {
		return (int) Math.max(0, Math.min(100, 10 * Math.round((cloud(lat, lon, t) - 45) * 0.16)));
	}

	static double windKnots(double lat, LocalDateTime t) {
		return Math.max(0, 9 + 5 * Math.sin(wave(t, 3.7) + lat * 0.1) + 3 * daily(t));
	}

	// degrees the wind comes from: trade winds from the east below 30 degrees, westerlies above
	static int windDirection(double lat, double lon, LocalDateTime t) {
		double base = Math.abs(lat) < 30 ? 80 : 250;
		return (int) Math.round(base + 70 * Math.sin(wave(t, 4.7) + lon * 0.04) + 360) % 360;
	}
}
