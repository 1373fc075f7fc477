/*
 * Drives the app through AppHost steps from the launch to the weather and water screens, then
 * checks what the screens show and what is stored in the MFAPrefs preferences. Every test starts
 * the app and reaches screen 5 with toWhenToFish at a given fix, then fishes now or later. Two
 * tests redirect HTTP through the http.proxyPort system property and restore it in a finally
 * block, and one of them also restores the default locale. Both settings are process-wide, so
 * later tests would inherit them.
 */
package ixneno.mfaprokey;

import static ixneno.mfaprokey.AppHost.prefs;
import static ixneno.mfaprokey.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The date and time, the weather and the water conditions. */
@RunWith(RobolectricTestRunner.class)
public class WeatherJobsTest {
	/**
	 * Fixes in the "lat,lon" form that the gps step splits on the comma.
	 */
	private static final String BOSTON = "42.36,-71.06", TAMPA = "27.95,-82.46";

	/** From the launch to "when to fish" (5) at the device's fix. */
	private static void toWhenToFish(mfa app, String fix) throws Exception {
		// back dismisses the refusal dialog, and the gps step idles the looper 61 seconds before
		// handing the fix to every provider, so the app takes it as a new fix.
		AppHost.steps(app, "back;click:ClickStart;click:ClickAcceptTerms;click:ClickFullPlan;gps:" + fix
				+ ";click:ClickFishHere;click:ClickTypeMediumLake");
		assertEquals(5, app.currentScreen);
	}

	private static String ymd(Calendar c) {
		// Calendar months start at 0 and the date step subtracts 1 again; no zero padding is
		// needed, since each part is parsed as an integer.
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE);
	}

	private static String pickTime(Calendar c) {
		// The header the time screen shows for a given day, month/day/year with no padding.
		return "Pick the time when you'll be fishing on " + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DATE) + "/"
				+ c.get(Calendar.YEAR) + ":";
	}

	@Test
	public void fishLaterPicksTheDayTheSpeciesOnTheCalendarAndTheTime() throws Exception {
		mfa app = AppHost.start();
		toWhenToFish(app, TAMPA);
		AppHost.step(app, "click:ClickFishFuture");
		assertEquals(6, app.currentScreen);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		AppHost.step(app, "date:" + ymd(day));
		String first = text(app, R.id.DatePickerWeatherText);
		// (?s) lets .* run across the line break to the Sunrise line, and -? allows temperatures
		// below zero.
		assertTrue(first, first.matches("(?s)-?\\d+ degrees F\n.*Sunrise: .*"));
		day.add(Calendar.DATE, 1);
		AppHost.step(app, "date:" + ymd(day));
		assertNotEquals(first, text(app, R.id.DatePickerWeatherText));
		// The chosen day of the month is stored under "Day" as soon as the picker changes.
		assertEquals(day.get(Calendar.DATE), prefs(app).getInt("Day", 0));

		AppHost.step(app, "click:ClickCalendar");
		assertEquals(37, app.currentScreen);
		assertEquals("Monthly Activity Forecast for Largemouth Bass", text(app, R.id.CalendarTitle));
		AppHost.step(app, "click:ClickCalendarFish");
		assertEquals(38, app.currentScreen);
		AppHost.step(app, "click:crappie");
		assertEquals(37, app.currentScreen);
		assertEquals("Monthly Activity Forecast for Crappie", text(app, R.id.CalendarTitle));
		// a day on the calendar is chosen for the date screen: the next one (at the month's end the one before), in the forecast
		day.add(Calendar.DATE, day.get(Calendar.DATE) < day.getActualMaximum(Calendar.DATE) ? 1 : -1);
		AppHost.step(app, "click:" + day.get(Calendar.DATE));
		assertEquals(6, app.currentScreen);
		assertEquals(day.get(Calendar.DATE), ((android.widget.DatePicker) app.findViewById(R.id.DatePicker)).getDayOfMonth());

		AppHost.step(app, "click:OnClickNext");
		assertEquals(7, app.currentScreen);
		assertEquals(pickTime(day), text(app, R.id.PickTimeDateText));
		// rolling back past midnight from 0:00 gives the day before, forward the day after
		AppHost.step(app, "time:23:30");
		day.add(Calendar.DATE, -1);
		assertEquals(pickTime(day), text(app, R.id.PickTimeDateText));
		String late = text(app, R.id.TimePickerWeatherText);
		assertTrue(late, late.matches("(?s)-?\\d+ degrees F\n.*"));
		// Going from 23:30 to 0:30 crosses midnight forward, which undoes the step back and also
		// changes the forecast hour shown.
		AppHost.step(app, "time:00:30");
		day.add(Calendar.DATE, 1);
		assertEquals(pickTime(day), text(app, R.id.PickTimeDateText));
		assertNotEquals(late, text(app, R.id.TimePickerWeatherText));
		// and the change after it counts too
		String midnight = text(app, R.id.TimePickerWeatherText);
		AppHost.step(app, "time:04:30");
		assertEquals(4, prefs(app).getInt("Hour", 0));
		assertNotEquals(midnight, text(app, R.id.TimePickerWeatherText));
		AppHost.step(app, "click:OnClickNext");
		assertEquals(8, app.currentScreen);
	}

	@Test
	public void fishNowShowsTheLookedUpWeather() throws Exception {
		mfa app = AppHost.start();
		toWhenToFish(app, BOSTON);
		AppHost.step(app, "click:ClickFishNow");
		assertEquals(8, app.currentScreen);
		String weather = text(app, R.id.WeatherAutoManualText);
		// Group 1 captures the wind speed so that the picture can be compared with the text.
		Matcher m = Pattern.compile("-?\\d+ degrees F\n\\d+% cloud cover\n(\\d+) MPH wind from the [NESW]+\nTrend: .+")
				.matcher(weather);
		assertTrue(weather, m.matches());
		// the picture shows the wind of the text
		Field wind = WeatherImage.class.getDeclaredField("wind");
		wind.setAccessible(true);
		// The picture keeps its wind in a private field, which is read by reflection.
		assertEquals(Integer.parseInt(m.group(1)), wind.getInt(app.findViewById(R.id.WeatherAutoManWeatherImage)));
		AppHost.step(app, "click:ClickWeatherAuto");
		assertEquals(13, app.currentScreen);
		// The default of true makes the check fail unless accepting the looked-up weather wrote
		// false.
		assertEquals(false, prefs(app).getBoolean("WeatherManual", true));
		AppHost.steps(app, "back;back;back;back");
		assertEquals(29, app.currentScreen);
		String header = text(app, R.id.WeatherText);
		// Four backs reach the main menu, whose header repeats the first text line (the
		// temperature) after the nearest place's name.
		assertTrue(header, header.startsWith("Current conditions near Boston, MA: " + weather.substring(0, weather.indexOf('\n'))));
	}

	@Test
	public void theForecastIsAskedForTheFixFromNowOnInAnyLocale() throws Exception {
		mfa app = AppHost.start();
		String port = System.getProperty("http.proxyPort");
		Locale locale = Locale.getDefault();
		List<String> asked = new CopyOnWriteArrayList<>();
		// the proxy notes the first line of each request and answers nothing
		try (ServerSocket proxy = new ServerSocket(0)) {
			new Thread(() -> {
				try {
					while (true) {
						try (Socket s = proxy.accept()) {
							asked.add(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
						}
					}
				} catch (IOException closed) {
				}
			}).start();
			// Pointing http.proxyPort at the listener routes the app's HTTP requests to it.
			System.setProperty("http.proxyPort", Integer.toString(proxy.getLocalPort()));
			// a device whose language writes a decimal comma
			Locale.setDefault(Locale.GERMANY);
			toWhenToFish(app, BOSTON);
			AppHost.step(app, "click:ClickFishNow");
		} finally {
			Locale.setDefault(locale);
			System.setProperty("http.proxyPort", port);
		}
		// With no forecast request, the empty string fails the match and shows up as the failure
		// message.
		String forecast = asked.stream().filter(r -> r.contains("ndfdXMLclient.php")).findFirst().orElse("");
		assertTrue(forecast, forecast.matches(".*&lat=42\\.36\\d*&lon=-71\\.0\\d*&.*"));
		// the time window reaches past today
		Matcher end = Pattern.compile("&end=([^&]*)&").matcher(forecast);
		assertTrue(forecast, end.find());
		// Text in yyyy-mm-dd form sorts in the same order as the dates it names, so a larger
		// string is a later time; an empty end is accepted too.
		assertTrue(forecast, end.group(1).isEmpty() || end.group(1).compareTo(LocalDate.now().toString()) > 0);
	}

	@Test
	public void withNoWeatherDataTheUserGivesItByHand() throws Exception {
		mfa app = AppHost.start();
		String port = System.getProperty("http.proxyPort");
		// weather.gov answers nothing: its stand-in is out of reach
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
		}
		try {
			toWhenToFish(app, BOSTON);
			AppHost.step(app, "click:ClickFishNow");
			assertEquals(9, app.currentScreen);
			AppHost.step(app, "click:ClickWeatherWarm");
			assertEquals(10, app.currentScreen);
			AppHost.step(app, "click:ClickSkyClear");
			assertEquals(11, app.currentScreen);
			AppHost.step(app, "click:ClickWindSpeedBreeze");
			assertEquals(12, app.currentScreen);
			AppHost.step(app, "click:ClickWindDirectionEast");
			assertEquals(13, app.currentScreen);
			SharedPreferences p = prefs(app);
			assertEquals("1 1 2 3", p.getInt("Weather", -1) + " " + p.getInt("SkyConditions", -1) + " "
					+ p.getInt("WindSpeed", -1) + " " + p.getInt("WindDirection", -1));
			// still air skips the wind direction
			AppHost.steps(app, "back;click:ClickWeatherNormal;click:ClickSkyOvercast;click:ClickWindSpeedStill");
			assertEquals(13, app.currentScreen);
			assertEquals("2 3 1", p.getInt("Weather", -1) + " " + p.getInt("SkyConditions", -1) + " " + p.getInt("WindSpeed", -1));
			// unknown weather goes straight to the conditions
			AppHost.step(app, "back");
			assertEquals(9, app.currentScreen);
			AppHost.step(app, "click:ClickWeatherUnknown");
			assertEquals(13, app.currentScreen);
			assertEquals(0, p.getInt("Weather", -1));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void newConditionsAskTheWaterThenSameKeepsThem() throws Exception {
		mfa app = AppHost.start();
		toWhenToFish(app, TAMPA);
		AppHost.steps(app, "click:ClickFishNow;click:ClickWeatherAuto");
		assertEquals(13, app.currentScreen);
		assertTrue(text(app, R.id.LastConditions).startsWith("Conditions last time:\n\nWater level: "));
		// Stained water at 5 feet leads on to the colour question on screen 17.
		AppHost.steps(app, "click:ClickNewConditions;click:ClickHighWater;click:ClickFallingWaterLevel;click:ClickClarity5");
		assertEquals(17, app.currentScreen);
		AppHost.step(app, "click:ClickWaterColorGreen");
		assertEquals(18, app.currentScreen);
		// the estimate is shown; +/- stay within 32 to 99
		assertEquals(Integer.toString(prefs(app).getInt("WaterTemp", 0)), text(app, R.id.TempPicker));
		AppHost.steps(app, "type:TempPicker=98;click:ClickWaterTempPlus;click:ClickWaterTempPlus");
		assertEquals("99", text(app, R.id.TempPicker));
		AppHost.step(app, "click:ClickWaterTempNext");
		assertEquals(19, app.currentScreen);
		assertEquals(99, prefs(app).getInt("WaterTemp", 0));
		// The loop stops at screen 13 or after four backs, so an unexpected route fails at the
		// assertion below rather than leaving the app.
		for (int i = 0; i < 4 && app.currentScreen != 13; i++) AppHost.step(app, "back");
		assertEquals(13, app.currentScreen);
		assertTrue(text(app, R.id.LastConditions).contains("Water level: High and falling\nWater clarity: Stained (5 ft) and green\n"
				+ "Manually entered water temperature: 99 F"));
		// Same conditions skips the water questions and opens the temperature screen with the
		// saved 99.
		AppHost.step(app, "click:ClickSameConditions");
		assertEquals(18, app.currentScreen);
		assertEquals("99", text(app, R.id.TempPicker));
		// clear water has no colour to ask
		AppHost.steps(app, "back;click:ClickNewConditions;click:ClickLowWater;click:ClickRisingWaterLevel;click:ClickClarity10");
		assertEquals(18, app.currentScreen);
		// Kept so it can be compared with the value saved after the field is cleared.
		String shown = text(app, R.id.TempPicker);
		AppHost.steps(app, "type:TempPicker=33;click:ClickWaterTempMinus;click:ClickWaterTempMinus");
		assertEquals("32", text(app, R.id.TempPicker));
		// a cleared field keeps the temperature the screen opened with
		AppHost.steps(app, "type:TempPicker=;click:ClickWaterTempNext");
		assertEquals(19, app.currentScreen);
		assertEquals(shown, Integer.toString(prefs(app).getInt("WaterTemp", 0)));
	}
}
