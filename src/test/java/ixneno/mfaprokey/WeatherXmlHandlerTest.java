/*
 * Feeds small forecast documents to WeatherXmlHandler through a SAX parser and checks the values
 * it returns for a given date and time. The cases cover straight-line interpolation between
 * forecast points, an observation placed in time order, a value that fails to parse, the reach
 * before the first point and after the last, and -999 when there is nothing to give.
 */
package ixneno.mfaprokey;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import javax.xml.parsers.SAXParserFactory;
import org.junit.Test;

public class WeatherXmlHandlerTest {
	// temperatures 40, 46, 52, wind 6, 12, 18 knots from 90, 180, 270 degrees at 06:00, 09:00, 12:00;
	// precipitation 20 and 60 for the halves of the day
	private static final String FORECAST = "<dwml><data>"
		+ "<time-layout><layout-key>k-p3h-n3-1</layout-key><start-valid-time>2026-01-10T06:00:00-06:00</start-valid-time>"
		+ "<start-valid-time>2026-01-10T09:00:00-06:00</start-valid-time><start-valid-time>2026-01-10T12:00:00-06:00</start-valid-time></time-layout>"
		+ "<time-layout><layout-key>k-p12h-n2-2</layout-key><start-valid-time>2026-01-10T06:00:00-06:00</start-valid-time>"
		+ "<end-valid-time>2026-01-10T18:00:00-06:00</end-valid-time><start-valid-time>2026-01-10T18:00:00-06:00</start-valid-time></time-layout>"
		+ "<parameters><temperature type=\"hourly\"><name>Temperature</name><value>40</value><value>46</value><value>52</value></temperature>"
		+ "<probability-of-precipitation type=\"12 hour\"><value>20</value><value>60</value></probability-of-precipitation>"
		+ "<wind-speed type=\"sustained\"><name>Wind Speed</name><value>6</value><value>12</value><value>18</value></wind-speed>"
		+ "<direction type=\"wind\"><name>Wind Direction</name><value>90</value><value>180</value><value>270</value></direction>"
		+ "</parameters></data></dwml>";

	private static WeatherXmlHandler parse(String xml) throws Exception {
		WeatherXmlHandler handler = new WeatherXmlHandler();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// SAXParserFactory is not namespace-aware by default, so it is switched on here.
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
		return handler;
	}

	@Test
	public void interpolatesBetweenForecastPoints() throws Exception {
		WeatherXmlHandler handler = parse(FORECAST);
		// 7:00 is a third of the way from 6:00 (40) to 9:00 (46), so the result is 40 + 6 / 3 =
		// 42.
		assertEquals(42, handler.temperatureAt(2026, 1, 10, 7, 0));
		// a time on an entry counts as just before it
		assertEquals(46, handler.temperatureAt(2026, 1, 10, 9, 0));
		// Precipitation runs from 20 at the first period's 6:00 start to 60 at 18:00, so noon,
		// halfway between, gives 40.
		assertEquals(40, handler.precipAt(2026, 1, 10, 12));
		// between the first and second entries the wind runs from the first one
		assertEquals(8, handler.windSpeedAt(2026, 1, 10, 7, 0));
		// Speed 6 + (12 - 6) / 3 = 8 and direction 90 + (180 - 90) / 3 = 120, both a third of the
		// way.
		assertEquals(120, handler.windDirectionAt(2026, 1, 10, 7, 0));
	}

	@Test
	public void theObservationTakesItsPlaceBeforeLaterForecastTimes() throws Exception {
		WeatherXmlHandler handler = parse(FORECAST.replace("<data>", "<data><current_observation>"
			+ "<observation_time_rfc822>Sat, 10 Jan 2026 05:53:00 -0600</observation_time_rfc822><temp_f>38.0</temp_f>"
			+ "</current_observation>"));
		// The 5:53 reading of 38 goes in before 6:00, so 10:00 still lies between 46 at 9:00 and
		// 52 at 12:00: 46 + 6 / 3 = 48.
		assertEquals(48, handler.temperatureAt(2026, 1, 10, 10, 0));
		assertEquals(40, handler.precipAt(2026, 1, 10, 12));
	}

	@Test
	public void aValueThatDoesNotParseLeavesTheOthersOnTheirTimes() throws Exception {
		WeatherXmlHandler handler = parse(FORECAST.replace("<value>40</value>", "<value>n/a</value>"));
		// The 46 and 52 keep their 9:00 and 12:00 times, so 10:00 still gives 48.
		assertEquals(48, handler.temperatureAt(2026, 1, 10, 10, 0));
	}

	@Test
	public void firstValueHoldsTwelveHoursBack() throws Exception {
		WeatherXmlHandler handler = parse(FORECAST);
		// 19:00 the day before is 11 hours ahead of the first 6:00 point, within twelve, so it
		// takes 40; 17:00 is 13 hours back and gets -999.
		assertEquals(40, handler.temperatureAt(2026, 1, 9, 19, 0));
		assertEquals(-999, handler.temperatureAt(2026, 1, 9, 17, 0));
		assertEquals(20, handler.precipAt(2026, 1, 9, 19));
		assertEquals(-999, handler.precipAt(2026, 1, 9, 17));
		// past the last entry
		assertEquals(-999, handler.temperatureAt(2026, 1, 10, 13, 0));
		assertEquals(-999, handler.precipAt(2026, 1, 10, 19));
	}

	@Test
	public void noDataGivesMinus999() throws Exception {
		WeatherXmlHandler empty = new WeatherXmlHandler();
		assertEquals(-999, empty.temperatureAt(2026, 1, 10, 7, 0));
		assertEquals(-999, empty.precipAt(2026, 1, 10, 7));
		WeatherXmlHandler noForecast = parse("<dwml><data></data></dwml>");
		assertEquals(-999, noForecast.temperatureAt(2026, 1, 10, 7, 0));
		assertEquals(-999, noForecast.precipAt(2026, 1, 10, 7));
	}
}
