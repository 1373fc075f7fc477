/*
 * Robolectric tests of choosing where and when to fish: by GPS fix, by map centre, or by an
 * external picker activity. They also check the water type, the Back key path and relaunch. run
 * starts the app, dismisses the licence refusal with "back" and runs a step script. assertSaved
 * compares the saved Latitude and Longitude preferences. showScreenOne forces screen 1 so its
 * redirects and buttons can be tested.
 */
package ixneno.mfaprokey;

import static ixneno.mfaprokey.AppHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Where and when to fish, Back and the relaunch. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

	/** Starts the app, dismisses the licence refusal and runs the steps. */
	private static mfa run(String steps) throws Exception {
		mfa app = AppHost.start();
		AppHost.steps(app, "back;" + steps);
		return app;
	}

	private static String dialogTitle() {
		return shadowOf((AlertDialog) AppHost.openDialog()).getTitle().toString();
	}

	private static GoogleMap map(mfa app) {
		// The map is read from the SupportMapFragment at R.id.map_rel_layout, to check its camera
		// and map type.
		return ((SupportMapFragment) app.getSupportFragmentManager().findFragmentById(R.id.map_rel_layout)).getMap();
	}

	private static void assertSaved(mfa app, double lat, double lon) {
		// Coordinates are stored as floats, so exact double equality would fail. The tolerance
		// 1e-4 absorbs the rounding, and the default 0 fails the check when nothing is saved.
		assertEquals(lat, prefs(app).getFloat("Latitude", 0), 1e-4);
		assertEquals(lon, prefs(app).getFloat("Longitude", 0), 1e-4);
	}

	/** Screen 1, which no click leads to. */
	private static void showScreenOne(mfa app) throws Exception {
		app.currentScreen = 1;
		// Changing currentScreen alone does not redraw; updateScreen builds the screen, and settle
		// lets the queued UI work finish.
		app.updateScreen();
		AppHost.settle(app);
	}

	@Test
	public void fishHereSavesTheFixThenWaterTypeAndFishNowSaveTheirChoices() throws Exception {
		mfa app = run("click:ClickStart;click:ClickAcceptTerms;click:ClickFullPlan");
		assertEquals(2, app.currentScreen);
		AppHost.steps(app, "gps:44.95,-93.1;click:ClickFishHere");
		// Fish Here with a fix saves it and moves from location (2) to water type (4).
		assertEquals(4, app.currentScreen);
		assertSaved(app, 44.95, -93.1);
		AppHost.step(app, "click:ClickTypeSmallLake");
		assertEquals(5, app.currentScreen);
		assertEquals(1, prefs(app).getInt("WaterType", -1));
		AppHost.step(app, "click:ClickFishNow");
		assertEquals(8, app.currentScreen);
		SharedPreferences p = prefs(app);
		Calendar saved = Calendar.getInstance();
		// Calendar months start at 0, so the saved month is reduced by one.
		saved.set(p.getInt("Year", 0), p.getInt("Month", 0) - 1, p.getInt("Day", 0), p.getInt("Hour", 0), p.getInt("Minute", 0));
		long ago = System.currentTimeMillis() - saved.getTimeInMillis();
		// Calendar.getInstance keeps the current seconds, and a minute may pass between saving and
		// checking. The window therefore allows one minute ahead and two behind.
		assertTrue(ago > -60000 && ago < 120000);
	}

	@Test
	public void fishHereWithoutAFixShowsGpsNotAvailable() throws Exception {
		mfa app = run("click:ClickStart;click:ClickAcceptTerms;click:ClickFullPlan;click:ClickFishHere");
		assertEquals("GPS Location Not Available", dialogTitle());
		assertEquals(2, app.currentScreen);
		// The default -1 comes back, so no latitude was saved without a fix.
		assertEquals(-1, prefs(app).getFloat("Latitude", -1), 0);
	}

	@Test
	public void mapPickSavesTheCentreAndTheSatelliteButtonCyclesMapTypes() throws Exception {
		mfa app = run("click:ClickStart;click:ClickAcceptTerms;click:ClickFullPlan;click:ClickPickLocation");
		assertEquals(3, app.currentScreen);
		// With no saved location, the map opens centred at 39.5,-98.0.
		assertEquals(39.5, map(app).getCameraPosition().target.latitude, 1e-4);
		assertEquals(-98.0, map(app).getCameraPosition().target.longitude, 1e-4);
		// Each press of the satellite button moves to the next type in this order, so four presses
		// return to the normal map.
		int[] cycle = { GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_NORMAL };
		for (int type : cycle) {
			AppHost.step(app, "click:ClickLocationSat");
			assertEquals(type, map(app).getMapType());
		}
		// "map:" moves the camera, and OK saves the camera centre as the location.
		AppHost.steps(app, "map:46.8,-92.1;click:ClickLocationOK");
		assertEquals(4, app.currentScreen);
		assertSaved(app, 46.8, -92.1);
		// Back from the water type reopens the map on the saved place.
		AppHost.step(app, "back");
		assertEquals(3, app.currentScreen);
		LatLng centre = map(app).getCameraPosition().target;
		assertEquals(46.8, centre.latitude, 1e-4);
		assertEquals(-92.1, centre.longitude, 1e-4);
	}

	@Test
	public void sameOrNewLocationNeedsAnEarlierLocation() throws Exception {
		mfa app = run("click:ClickStart;click:ClickAcceptTerms");
		// The guard of "same location": nothing saved yet.
		app.ClickFishSameLocation(null);
		assertEquals("No Previous Location", dialogTitle());
		assertEquals(29, app.currentScreen);
		// Screen 1 with no earlier location sends the user to where to fish.
		AppHost.steps(app, "back");
		// Screen 1 with nothing saved sends the user on to screen 2.
		showScreenOne(app);
		assertEquals(2, app.currentScreen);
		// Saves a location at 41.2,-85.3 and a pond, so screen 1 can now offer the same or a new
		// location.
		AppHost.steps(app, "back;click:ClickFullPlan;click:ClickPickLocation;map:41.2,-85.3;click:ClickLocationOK;click:ClickTypePond");
		showScreenOne(app);
		AppHost.step(app, "click:ClickFishSameLocation");
		assertEquals(5, app.currentScreen);
		showScreenOne(app);
		AppHost.step(app, "click:ClickFishNewLocation");
		assertEquals(2, app.currentScreen);
	}

	@Test
	public void backKeyGoesWhereClickBackSays() throws Exception {
		mfa app = run("click:ClickStart;click:ClickAcceptTerms;click:ClickHelp;back");
		assertEquals(29, app.currentScreen);
		AppHost.step(app, "back");
		assertEquals(29, app.currentScreen);
		// OK without moving the map saves the initial centre. The route reaches the time step so
		// that the chain of Back presses can be checked.
		AppHost.steps(app, "click:ClickFullPlan;click:ClickPickLocation;click:ClickLocationOK;click:ClickTypePond;click:ClickFishNow;back");
		assertEquals(5, app.currentScreen);
		AppHost.step(app, "back");
		assertEquals(2, app.currentScreen);
		AppHost.steps(app, "click:ClickPickLocation;back");
		assertEquals(2, app.currentScreen);
		AppHost.step(app, "back");
		assertEquals(29, app.currentScreen);
		// Back also saves the screen it lands on.
		assertEquals(29, prefs(app).getInt("CurrentScreen", -1));
	}

	@Test
	public void mapPickerAppResultReloadsTheLocationAndGoesToWaterType() throws Exception {
		mfa app = run("click:ClickStart;click:ClickAcceptTerms;click:ClickFullPlan;click:ClickTryIt");
		// Try It starts the picker activity for a result with request code 1.
		ShadowActivity.IntentForResult sent = shadowOf(app).getNextStartedActivityForResult();
		assertEquals("ixneno.mfa.MapLocationPicker", sent.intent.getComponent().getClassName());
		assertEquals(1, sent.requestCode);
		// The location is written to preferences before the result arrives. The result handler
		// reads it from there into latitude and longitude.
		prefs(app).edit().putFloat("Latitude", 43.1f).putFloat("Longitude", -89.4f).commit();
		shadowOf(app).receiveResult(sent.intent, Activity.RESULT_OK, new Intent());
		AppHost.settle(app);
		assertEquals(4, app.currentScreen);
		assertEquals(43.1f, app.latitude, 1e-4);
		assertEquals(-89.4f, app.longitude, 1e-4);
	}

	@Test
	public void relaunchResumesARecentScreenAndStartsOverAfterALongPause() throws Exception {
		mfa app = run("click:ClickStart;click:ClickAcceptTerms;click:ClickFullPlan;click:ClickPickLocation;"
				+ "map:40.7,-74.0;click:ClickLocationOK;click:ClickTypeLargeRiver");
		assertEquals(5, app.currentScreen);
		app.finish();
		// the screen it resumes; once the weather lookup answers, the refused licence check sends it to 0
		mfa again = AppHost.launchHeld();
		assertEquals(5, again.currentScreen);
		AppHost.settle(again);
		// The large river is saved as WaterType 6, and it survives the relaunch.
		assertEquals(6, prefs(again).getInt("WaterType", -1));
		assertSaved(again, 40.7, -74.0);
		SharedPreferences p = prefs(again);
		// Moving LastUsedJulian back by 1, a day earlier as a Julian date, makes the next launch
		// count as after a long pause.
		p.edit().putFloat("LastUsedJulian", p.getFloat("LastUsedJulian", 0) - 1).commit();
		again.finish();
		mfa later = AppHost.launch();
		// After the long pause the app starts at screen 0, but the saved location is kept.
		assertEquals(0, later.currentScreen);
		assertSaved(later, 40.7, -74.0);
	}
}
