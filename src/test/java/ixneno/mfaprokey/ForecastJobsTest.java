/*
 * Robolectric tests that drive the app through AppHost step scripts such as "click:Name",
 * "gps:lat,lon" and "back", then check the screen number, the text shown and the saved
 * preferences. Each test starts a fresh app. Several tests reach the main menu, screen 29, through
 * located(). The helpers count and first pull numbers and counts out of the screen text, and
 * standIn gets the expected weather values by reflection. The tests cover the hourly forecast, the
 * 30-day forecast, the monthly calendar, the Options filter, and the licence, help and quit paths.
 */
package ixneno.mfaprokey;

import static ixneno.mfaprokey.AppHost.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import com.google.android.gms.common.GooglePlayServicesUtil;
import java.lang.reflect.Method;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The forecasts, the options, help, licence and quit. */
@RunWith(RobolectricTestRunner.class)
public class ForecastJobsTest {
	/**
	 * Step script from the start screen to the main menu: accept the terms, change the location,
	 * feed a GPS fix at 44.98,-93.27, fish here on a medium lake, and keep the same conditions.
	 * Callers prepend "click:ClickStart;" or run it from screen 28.
	 */
	static final String LOCATE = "click:ClickAcceptTerms;click:ClickChangeLocation;gps:44.98,-93.27;click:ClickFishHere;"
			+ "click:ClickTypeMediumLake;click:ClickSameConditions";

	/** The app on the main menu, with Minneapolis picked by GPS and its weather looked up. */
	static mfa located() throws Exception {
		mfa app = AppHost.start();
		// The leading "back" dismisses the licence refusal that AppHost.start leaves open, so the
		// clicks reach the start screen.
		AppHost.steps(app, "back;click:ClickStart;" + LOCATE);
		assertEquals(29, app.currentScreen);
		return app;
	}

	static int count(String text, String part) {
		// Pattern.quote makes the part literal, so characters such as ':' or '%' have no regex
		// meaning. The limit -1 keeps trailing empty pieces, so pieces minus one is the number of
		// occurrences: "a,b," split on "," gives 3 pieces, so 2. Empty text gives 1 piece, so 0.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	static int first(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		// On a miss, the whole screen text becomes the failure message. The regex must hold
		// exactly one numeric group, which is parsed as the result.
		assertTrue(text, m.find());
		return Integer.parseInt(m.group(1));
	}

	/** The weather stand-in's value for Minneapolis at this hour. */
	static long standIn(String name, LocalDateTime t) throws Exception {
		// Looks up a static method taking latitude, longitude and time. setAccessible lets the
		// test call it even if it is not public.
		Method m = Class.forName("stubs.WeatherStandIn").getDeclaredMethod(name, double.class, double.class, LocalDateTime.class);
		m.setAccessible(true);
		// The null receiver means a static call. Rounding to long matches the whole numbers the
		// screen shows: 71.6 becomes 72.
		return Math.round(((Number) m.invoke(null, 44.98, -93.27, t)).doubleValue());
	}

	@Test
	public void hourlyForecastFollowsTheWeather() throws Exception {
		// the weather is looked up and the forecast shown within one hour of the clock, so the first block is one of
		// the stand-in's 3-hourly points (the app interpolates between them)
		while (LocalTime.now().getMinute() == 59) Thread.sleep(1000);
		// The current time cut to the hour (14:37 becomes 14:00) is the time the first forecast
		// block should show.
		LocalDateTime hour = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
		mfa app = located();
		AppHost.step(app, "click:ClickQuickForecast");
		String shown = AppHost.screen(app);
		assertEquals(39, app.currentScreen);
		// The hourly forecast screen must repeat its per-block heading exactly 25 times.
		assertEquals(25, count(shown, "Conditions at "));
		// The first temperature and cloud cover on screen must equal the rounded values from the
		// reflected methods at the same coordinates and hour.
		assertEquals(standIn("temperature", hour), first(shown, "Temperature: (\\d+) F"));
		assertEquals(standIn("cloud", hour), first(shown, "Cloud cover: (\\d+)%"));
		assertTrue(shown, shown.contains("Sunrise ") && shown.contains("Sunset ") && shown.matches("(?s).*Moon(rise|set) .*"));
		assertTrue(shown, shown.matches("(?s).*Moon (overhead|underfoot): .*"));
		AppHost.step(app, "click:ForecastChangeSpecies");
		// Either path ends back on the forecast screen. With one likely species no chooser
		// appears; otherwise screen 40 lets the user pick walleye after showing all species.
		if (app.currentScreen == 40) {	// more than one likely species: the user picks one
			AppHost.steps(app, "click:Show only likely species;click:walleye");
			assertTrue(AppHost.screen(app).contains("Activity Forecast for Walleye"));
		}
		assertEquals(39, app.currentScreen);
	}

	@Test
	public void hourlyForecastKeepsTheChosenDateAndTime() throws Exception {
		mfa app = AppHost.start();
		// Sets the full-plan date to 2025-06-15 at 12:00 through LATER. The four backs then return
		// to the main menu.
		AppHost.steps(app, "back;click:ClickStart;click:ClickAcceptTerms;click:ClickFullPlan;gps:44.98,-93.27;click:ClickFishHere;"
				+ "click:ClickTypeMediumLake;" + PlanJobsTest.LATER + ";back;back;back;back");
		assertEquals(29, app.currentScreen);
		AppHost.step(app, "click:ClickQuickForecast");
		assertEquals(39, app.currentScreen);
		// the forecast runs from now, and the date and time chosen stay for later screens
		assertArrayEquals(new int[] { 2025, 6, 15, 12, 0 }, new int[] { app.year, app.month, app.day, app.hour, app.minute });
		assertEquals(15, prefs(app).getInt("Day", 0));
	}

	@Test
	public void hourlySummaryListsAnAfternoonMoonriseInItsWindow() throws Exception {
		// The fields are set directly, without steps, so describeConditions works from a known
		// place and date.
		mfa app = AppHost.start();
		// Minneapolis on 6 June 2025 (CDT) from 6:00: the moon rises at 16:45
		app.latitude = 44.98f;
		app.longitude = -93.27f;
		// A standard offset of -6 with daylight saving gives CDT, UTC-5, the zone the expected
		// moonrise time is in.
		app.timeZoneOffset = -6;
		app.daylightSaving = true;
		app.year = 2025;
		app.month = 6;
		app.day = 6;
		app.hour = 6;
		String summary = app.describeConditions(true);
		// 16:45 appears in 12-hour form, as 4:45 PM.
		assertTrue(summary, summary.contains("Moonrise: 4:45 PM"));
	}

	@Test
	public void thirtyDayForecastListsEachDay() throws Exception {
		mfa app = located();
		AppHost.step(app, "click:ClickForecastCalendar");
		AppHost.step(app, "click:ForecastChangeSpecies");
		// Screen 42 is the 30-day chooser. Brown trout is picked after all species are shown, and
		// either path ends on screen 41.
		if (app.currentScreen == 42) AppHost.steps(app, "click:Show only likely species;click:brown trout");
		assertEquals(41, app.currentScreen);
		String shown = AppHost.screen(app);
		// There is exactly one "Peak activity" line per day. There are at least 30 major solunar
		// lines, since a day may list more than one.
		assertEquals(30, count(shown, "Peak activity: "));
		assertTrue(count(shown, "Major solunar period: ") >= 30);
		// the stand-in forecasts 7 days: the first day has weather, the last none
		String last = shown.substring(shown.lastIndexOf("Peak activity: "));
		// The text before the first "Sunrise" belongs to the first day, which must carry a
		// temperature.
		assertTrue(shown.substring(0, shown.indexOf("Sunrise")).contains("degrees F"));
		assertFalse(last.contains("degrees F"));
		// the last day drawn is the model's last: its spawning status shows unless none
		int spawning = app.model.spawningStatus;
		// With status 0 the label must be absent; with any other status, its name from
		// spawningNames must be shown.
		assertEquals(spawning != 0, last.contains("Spawning status: " + ConditionLabels.spawningNames[spawning]));
	}

	@Test
	public void monthlyCalendarTurnsAndSetsTheDay() throws Exception {
		mfa app = AppHost.start();
		// a fresh install has saved no date: the calendar opens all the same
		AppHost.steps(app, "back;click:ClickStart;click:ClickAcceptTerms;click:ClickForecastMonth");
		assertEquals(43, app.currentScreen);
		// Starts over, then sets a location, so the calendar opens again with weather.
		AppHost.steps(app, "back;click:ClickStartOverFinal;click:ClickStart;" + LOCATE);
		YearMonth now = YearMonth.now(), next = now.plusMonths(1);
		AppHost.step(app, "click:ClickForecastMonth");
		String shown = AppHost.screen(app);
		assertEquals(43, app.currentScreen);
		assertTrue(shown.contains(FishingModel.monthNames[now.getMonthValue() - 1] + " " + now.getYear()));
		// Each day cell has the form "[day\n(n)]", where n is a single digit or 10. Each cell
		// becomes "#" ("[20\n(7)]" becomes "#"), so the number of "#" equals the days in the
		// month, for example 30 for June.
		assertEquals(now.lengthOfMonth(), count(shown.replaceAll("\\[\\d+\n\\((10|\\d)\\)\\]", "#"), "#"));
		AppHost.step(app, "click:CalendarNextMonth");
		assertTrue(AppHost.screen(app).contains(FishingModel.monthNames[next.getMonthValue() - 1] + " " + next.getYear()));
		// Returns to the current month before picking a day. The preference check then expects Day
		// 20 and the current month, and the app goes back to the main menu.
		AppHost.step(app, "click:CalendarPrevMonth");
		AppHost.step(app, "click:20");
		assertEquals(29, app.currentScreen);
		assertEquals(20, prefs(app).getInt("Day", 0));
		assertEquals(now.getMonthValue(), prefs(app).getInt("Month", 0));
	}

	@Test
	public void optionsAreSavedAndHonoured() throws Exception {
		mfa app = located();
		AppHost.step(app, "click:ClickOptions");
		// Each click toggles one technique, so all of them end up unchecked.
		for (String technique : FishingModel.techniqueNames) AppHost.step(app, "click:" + technique);
		AppHost.step(app, "click:ClickFilterDone");
		AlertDialog alert = (AlertDialog) AppHost.openDialog();
		assertEquals("Please include at least one species, bait or lure, and technique.", shadowOf(alert).getMessage().toString());
		// The refusal dialog keeps the app on Options, screen 34, and nothing is saved.
		assertEquals(34, app.currentScreen);
		assertFalse(prefs(app).contains("IncludeTechnique00"));
		// Back closes the dialog, and Casting is checked again. The loop then unchecks every
		// species except index 9, leaving technique 0 and species 9.
		AppHost.steps(app, "back;click:Casting");
		for (int i = 0; i < 27; i++) {
			if (i != 9) AppHost.step(app, "click:" + ConditionLabels.speciesNames[i]);
		}
		AppHost.step(app, "click:ClickFilterDone");
		assertEquals(29, app.currentScreen);
		assertTrue(prefs(app).getBoolean("IncludeTechnique00", false) && prefs(app).getBoolean("IncludeSpecies09", false));
		// The defaults here are true, so false values prove that the unchecked boxes were stored.
		assertFalse(prefs(app).getBoolean("IncludeTechnique01", true) || prefs(app).getBoolean("IncludeSpecies12", true));
		AppHost.steps(app, "click:ClickQuickForecast;click:ForecastChangeSpecies");
		String shown = AppHost.screen(app);
		// yellow perch alone is left: taken at once if likely, else the chooser says none is
		assertTrue(shown, app.currentScreen == 39 ? shown.contains("Yellow Perch activity") : shown.contains("No likely species found"));
		// The excluded species must not be offered as a choice at all.
		assertNull(AppHost.find(app, "northern pike"));
	}

	@Test
	public void licenceAboutHelpAndQuit() throws Exception {
		mfa app = AppHost.start();
		AppHost.steps(app, "back;click:ClickStart;click:ClickAndroidLicense");
		assertEquals(44, app.currentScreen);
		// The licence screen, 44, must contain the text that Play services gives for its
		// open-source licences.
		assertTrue(AppHost.screen(app).contains(GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(app)));
		AppHost.step(app, "back");
		assertEquals(28, app.currentScreen);
		AppHost.steps(app, LOCATE + ";click:ClickQuickPlan;click:ClickAboutQuickPicks");
		assertEquals(33, app.currentScreen);
		AppHost.steps(app, "back;click:ClickHelp;back;click:ClickHelp;back");
		assertFalse(prefs(app).getBoolean("TroubleshootingMode", false));
		AppHost.step(app, "click:ClickHelp");
		assertEquals(30, app.currentScreen);
		assertEquals("Diagnostics Mode", shadowOf((AlertDialog) AppHost.openDialog()).getTitle().toString());
		assertTrue(prefs(app).getBoolean("TroubleshootingMode", false));
		AppHost.steps(app, "back;back;click:ClickQuit");
		// Quitting finishes the activity and saves screen 0, so the next launch starts from the
		// beginning.
		assertTrue(app.isFinishing());
		assertEquals(0, prefs(app).getInt("CurrentScreen", -1));
	}
}
