/*
 * Drives every screen of a fishing planner from one activity. updateScreen reads currentScreen,
 * loads the matching layout and fills it from the activity's fields and the FishingModel results,
 * then saves the screen index. The date, time and location fields are shared by every screen.
 * Several screens change hour, day, month and year for a while, call saveTime and saveDate so the
 * model sees those values, and then restore the fields. The dirty, blankShown and infoDialog flags
 * decide whether a pass shows the blank layout, puts up the "Working..." dialog or draws the
 * screen. Some screens move currentScreen and redraw, either through a recursive updateScreen call
 * or by continuing the loop.
 */
package ixneno.mfaprokey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMapOptions;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Single activity that holds every answer the user has given so far in plain fields; updateScreen
 * turns currentScreen into one layout at a time.
 */
public class mfa extends FragmentActivity implements
		com.google.android.gms.maps.e {

	// Screens that put up the "Working..." dialog before they are drawn
	private static final boolean[] enabledSlots;

	/**
	 * Source of activity, prospects, depths, current and spawning values; the screens call
	 * syncModel or refreshAnalysis before reading its fields.
	 */
	FishingModel model;

	/**
	 * Created the first time screen 27 or 32 is drawn, then reused for every later lure lookup.
	 */
	LureLookup lureSelection;

	/**
	 * Reset to 0 before each fetchForecast call and set from its return value, so it stays 0 when
	 * that call throws.
	 */
	private int locationAttempts = 0;

	// Map variables
	private com.google.android.gms.maps.c map = null;
	/**
	 * Set to true on screen 3 just before setupMap is called.
	 */
	private boolean mapPending = false;
	/**
	 * Stays null until screen 3 has been shown; after that, each pass consults it to handle
	 * mapFragment2.
	 */
	private android.support.v4.app.t fragmentTransaction = null;
	/**
	 * Obtained once from d() on the first visit to screen 3 and kept for every later visit.
	 */
	private android.support.v4.app.l mapFragment = null;
	/**
	 * The fragment built on screen 3; it is set back to null when the user leaves screen 3 or
	 * before a new one is built, so at most one exists at a time.
	 */
	private com.google.android.gms.maps.i mapFragment2 = null;

	// Dialogs and display stuff
	boolean dirty = false;
	boolean hasPending = false;

	// Hourly activity values
	ArrayList activityCounts = new ArrayList();

	// Arrays for various options that can be determined or filled in directly
	boolean[] includeLures = new boolean[38];
	/**
	 * Size 28 matches the species loop on screens 19, 35, 38, 40 and 42.
	 */
	boolean[] includeSpecies = new boolean[28];
	/**
	 * Size 7 matches the technique loop on screen 23.
	 */
	boolean[] includeTechniques = new boolean[7];

	// Screen index handled by updateScreen()
	public int currentScreen = 0;
	/**
	 * Starts at -1 so the first pass never counts as leaving the map screen (3).
	 */
	public int lastScreen = -1;
	boolean busy = false;

	// Location and spatial coordinates
	float latitude = -999.0F;
	/**
	 * Same -999 marker as latitude; a latitude outside -360..360 means no location has been set.
	 */
	float longitude = -999.0F;
	float cachedCloud = -999.0F;
	float cachedWind = -999.0F;

	// Date and time
	String[] dayNames = { "Sunday", "Monday", "Tuesday", "Wednesday",
			"Thursday", "Friday", "Saturday" };
	/**
	 * Text from getActionText, placed first in planText on screens 27 and 32.
	 */
	String cachedText = null;
	/**
	 * On the strategy screen (27) this holds the lure size, the color when lureType is above 10,
	 * and the lure description.
	 */
	String estimateText = null;
	/**
	 * Cover name for the strategy screen; coverText2 holds the structure name.
	 */
	String coverText = null;
	String coverText2 = null;
	/**
	 * Built on screens 27 and 32, then extended with one sentence about how activity changes over
	 * the next hour or two.
	 */
	String summaryText = null;
	/**
	 * Decides whether a skipped screen steps down or up; it is set back to false at the end of
	 * every pass.
	 */
	boolean backPressed = false;
	/**
	 * When a button builder leaves this non-null, the screen shows showErrorDialog and then calls
	 * ClickBack.
	 */
	String errorMessage = null;
	String forecastText = null;
	String notes = "";
	float conditionFactor = 0.0F;
	String nameText = "";
	/**
	 * Appended after "Current conditions" on the main menu and after the water type in the hourly
	 * forecast title.
	 */
	String locationText = "";
	/**
	 * Set when a screen finds no usable location; while it is true, screens 5, 8 and 18 call
	 * initToday, startFreshEstimate or restoreScreen instead of drawing their layouts.
	 */
	boolean changeLocationPending = false;
	/**
	 * Records which screen asked for a location (13, 32 or 39) before the user is sent to screen
	 * 2.
	 */
	int phase = 0;
	/**
	 * True only while screen 39 is drawn; the main menu (29) clears it.
	 */
	boolean hourlyView = false;

	// Conditions
	int waterType = 0;
	int waterLevelTrend = 0;
	int waterClarity = 0;
	int waterColor = 0;
	int skyConditions = 0;
	int windSpeed = 0;
	int windDirection = 0;
	double conditionValue = 0.0;

	// Other information
	int waterTemp = 60;
	/**
	 * Month is 1-based here, so month - 1 is passed to Calendar, DatePicker and monthNames.
	 */
	int month = 1;
	int year = 1;
	int day = 1;
	boolean dataLoaded = false;
	/**
	 * Passed to SolunarCalculator.computeEvents on screens 39 and 41.
	 */
	int timeZoneOffset = -7;
	int minute = 1;
	int hour = 12;

	// Sun and moon times
	int sunriseHour = 0;
	/**
	 * The sun and moon fields are compared with counterHour on screen 39 to place rise and set
	 * lines under the matching hour.
	 */
	int sunriseMinute = 0;
	int sunsetHour = 0;
	int sunsetMinute = 0;
	int moonriseHour = 0;
	int moonriseMinute = 0;
	int moonsetHour = 0;
	int moonsetMinute = 0;

	// Next solunar event: hour, minute and label
	int selectedStructure = -1;
	/**
	 * Refreshed when the hour in selectedStructure is drawn and again when the hourly list crosses
	 * midnight.
	 */
	int selectedCover = -1;
	/**
	 * An empty label means no solunar line is shown for the matching hour.
	 */
	String selectedText = null;

	// Checkbox state
	boolean showOnlyLikely = true;

	// Information about the target species and the fishing technique
	int targetSpecies = 0;
	/**
	 * When this is true on the quick plan, updateScreen returns right after buildQueryString,
	 * without drawing a layout or resetting dirty.
	 */
	boolean errorPending = false;

	/**
	 * Starts true, so the first pass that is not dirty shows the "Working..." dialog whatever the
	 * screen; it is cleared once the dialog is shown.
	 */
	boolean fishHereFlag = true;
	/**
	 * Keeps the blank layout from being set again on consecutive idle passes.
	 */
	boolean blankShown = false;
	/**
	 * Screen 4 calls saveLocation only on the first pass after this is set, then clears it.
	 */
	boolean fishHereRequested = false;
	/**
	 * Checked only on passes after the first; when it is true, finish() is called before anything
	 * else is drawn.
	 */
	boolean finishPending = false;

	/**
	 * Indices into the ConditionLabels and FishingModel name arrays; a lureType of 10 or less
	 * means the lure has no color choice.
	 */
	int structureType = 0;
	int coverType = 0;
	int techniqueType = 0;
	int lureType = 0;
	int lureSize = 0;
	int lureColor = 0;

	/**
	 * Rebuilt only when lureSelection.findEntry succeeds, otherwise it keeps its previous value.
	 */
	String lureLabel = "";
	String planText = "";

	// Dialog boxes
	Dialog infoDialog = null;

	/**
	 * Its parser supplies the pressure and per-hour sky cover, wind, temperature and precipitation
	 * values for screen 39.
	 */
	WeatherFetcher weatherData = null;

	/**
	 * The first pass calls loadPreferences in place of the finishPending check.
	 */
	private boolean firstRun = true;

	/**
	 * Cleared each time the main menu (29) is drawn.
	 */
	private String extraQuery = null;

	// Indicates if the user has explicitly picked his/her location
	private boolean pickedALocation = false;
	/**
	 * Set and saved once a full strategy (screen 27) has been built.
	 */
	private boolean finishedAPlan = false;

	// Public string for QuickPick lure name
	public String lureName = null;

	/**
	 * Shows the screen named by currentScreen. A while(true) loop lets a case set a new
	 * currentScreen and use continue to redraw without recursion. The screens that skip themselves
	 * call updateScreen recursively instead. Every normal path ends at the bottom, where the flags
	 * are reset and the screen index is saved.
	 */
	public final void updateScreen() {
		while (true) {
			// Release the map fragment when leaving the map screen
			if ((lastScreen == 3) && (fragmentTransaction != null)) {
				if (mapFragment2 != null) {
					fragmentTransaction.b(mapFragment2);
					fragmentTransaction.c(mapFragment2);
					mapFragment2 = null;
				}
			}

			// Reset last screen
			lastScreen = currentScreen;

			// On any other screen, c() is applied again to a map fragment that is still held.
			if (fragmentTransaction != null) {
				if (mapFragment2 != null) {
					fragmentTransaction.c(mapFragment2);
				}
			}

			// The first pass loads preferences and skips the finish check; finishPending takes
			// effect only on a later pass.
			if (firstRun) {
				firstRun = false;
				loadPreferences();
			} else if (finishPending) {
				finish();
			}

			// Runs on every pass, before the decision between the blank screen, the dialog and the
			// real screen.
			lookupServerMessage();

			// Conditions are looked up on every pass once a valid location exists, not only on
			// weather screens.
			if (isLocationValid()) {
				lookupConditions();
			}

			// Idle pass: nothing changed and no dialog is up, so the blank layout is shown once
			// and the method stops.
			if ((!dirty) && (!blankShown) && (infoDialog == null)) {
				// Nothing to do, set the blank screen
				try {
					// Short pause before swapping layouts; an interrupt is reported through
					// showError and the pass carries on.
					Thread.sleep(50L);
				} catch (Exception e) {
					e.printStackTrace();
					showError(e, "Sleeping");
				}

				setContentView(R.layout.blank);
				blankShown = true;
				return;
			}
			// Any pass that gets this far will draw or change something, so the blank marker is
			// cleared.
			blankShown = false;

			// Not dirty but not idle: this pass only raises or lowers the progress dialog.
			if (!dirty) {
				// Basically just putting up or taking down a process dialog
				try {
					Thread.sleep(50L);
				} catch (Exception e) {
					e.printStackTrace();
					showError(e, "Sleeping");
				}

				if (infoDialog == null) {
					// Pop up the dialog if we need it
					if (fishHereFlag || ((currentScreen >= 0)
							&& (currentScreen < 45) && enabledSlots[currentScreen])) {
						// Shows the dialog and returns. The next pass finds infoDialog set,
						// dismisses it and falls through to draw the screen, so the dialog covers
						// one full round trip.
						infoDialog = new Dialog(this);
						infoDialog.setTitle("Working...");
						infoDialog.show();
						fishHereFlag = false;
						return;
					}
				} else {
					// Dealt with the dialog, take it down
					infoDialog.dismiss();
					// Clearing the field lets the next idle pass reach the blank screen again.
					infoDialog = null;
				}
			}

			// loadSettings can overwrite currentScreen from stored settings, so the in-memory
			// index is kept and put back.
			int re_entryScreen = currentScreen;
			loadSettings();
			currentScreen = re_entryScreen;

			// Get the right page up
			switch (currentScreen) {
			// 0 = Main
			case 0:
				// Screen 0: main layout only.
				setContentView(R.layout.main);
				break;

			// 1 = Pick Location
			case 1:
				// Screen 1 starts by reading the stored latitude from MFAPrefs.
				getSharedPreferences("MFAPrefs", 0).getFloat("Latitude", -999.0F);
				// Without a usable latitude or an explicit pick, the user goes to screen 2 with
				// phase 13, so the flow can return to the conditions question after choosing a
				// place.
				if ((latitude < -360.0F) || (latitude > 360.0F)
						|| (!pickedALocation)) {
					// No usable location yet: go to where to fish and come
					// back to new or same conditions (13) afterwards
					phase = 13;
					// The layout is set directly here, so this pass shows where_to_fish without
					// going round the loop.
					currentScreen = 2;
					changeLocationPending = true;
					setContentView(R.layout.where_to_fish);
					break;
				}
				setContentView(R.layout.new_or_same_location);
				break;

			// 2 = Pick where to fish
			case 2:
				setContentView(R.layout.where_to_fish);
				break;

			// 3 = Select location from the map
			case 3:
				// Check Play Services version first
				if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext()) != 0) {
					// A nonzero result from isGooglePlayServicesAvailable means Play Services
					// cannot be used; the user is told, sent back with ClickBack, and the map is
					// never built.
					AlertDialog.Builder alertD = new AlertDialog.Builder(this);
					alertD.setTitle("Google Play Services Required");
					alertD.setMessage("Google Play Services is not installed or is out of date.  This needs to be installed and up to date to use the map feature.");
					alertD.show();
					ClickBack();
					return;
				}

				setContentView(R.layout.pick_location);

				// Get the fragment manager only once
				if (mapFragment == null) {
					// d() is called only once, on the first visit to the map screen.
					mapFragment = d();
				}

				// Drop the map if we already have one.
				if (mapFragment2 != null) {
					// An earlier map fragment is discarded first so only one is ever attached.
					mapFragment2.n();
					mapFragment2 = null;
					map = null;
				}

				// Now that we won't have two, make a new one.
				if (mapFragment2 == null) {
					// A fresh fragment is always built here, because the block above has just
					// cleared mapFragment2.
					GoogleMapOptions options = new GoogleMapOptions();
					options.a(true);
					mapFragment2 = com.google.android.gms.maps.i.a(options);
				}

				// Put the map on the screen
				if (mapFragment2 != null) {
					// The fragment is attached through a new transaction taken from mapFragment,
					// and fragmentTransaction keeps that transaction for later passes.
					findViewById(R.id.map_rel_layout);
					fragmentTransaction = mapFragment.a();
					fragmentTransaction.a(mapFragment2);
					fragmentTransaction.a();
				}

				// With no location set, the map opens at 39.5 N, -98.0, near the middle of the
				// continental US.
				if ((latitude < -360.0F) || (latitude > 360.0F)) {
					// No location set: center on the US
					latitude = 39.5F;
					// Only the in-memory fields change here; nothing is saved until the user picks
					// a spot.
					longitude = -98.0F;
				}

				// Marks the map as waiting for setup, then setupMap is called.
				mapPending = true;
				setupMap();
				break;

			// 4 = Pick Fishing Environment
			case 4:
				setContentView(R.layout.type_of_water);
				// Screen 4 after "fish here": the current GPS position is saved once before the
				// water type is asked.
				if (fishHereRequested) {
					// Insure that we only do this the first time through.
					fishHereRequested = false;

					// When saveLocation fails, the user is warned, location setup restarts, and
					// the loop redraws screen 2 at once through continue.
					if (!saveLocation()) {
						// Report problem, send people back to the location
						// chooser
						AlertDialog.Builder alertD = new AlertDialog.Builder(this);
						alertD.setTitle("GPS Location Not Available");
						alertD.setMessage("Unable to obtain current location by GPS.  Please make sure the GPS is enabled in your system settings and try again in an area with a clear view of the sky.");
						alertD.show();
						setupLocation();
						currentScreen = 2;
						saveScreen();
						continue;
					}
				}
				updateLocationText();
				break;

			// 5 = When to fish
			case 5:
				// With a location change pending, the date is reset to today and no layout is
				// drawn on this pass.
				if (changeLocationPending) {
					initToday();
					break;
				}
				setContentView(R.layout.when_to_fish);
				break;

			// 6 = Select the date manually
			case 6: {
				setContentView(R.layout.pick_date);
				// Month 6, year 2011 and day 25 are used only when MFAPrefs holds no stored date.
				SharedPreferences sp = getSharedPreferences("MFAPrefs", 0);

				// Reading and then saving the stored date makes the fields and the preferences
				// agree before loadSettings runs.
				month = sp.getInt("Month", 6);
				year = sp.getInt("Year", 2011);
				day = sp.getInt("Day", 25);
				saveDate();

				loadSettings();

				// The weather text combines the day's forecast, the trend text, the label and the
				// conditions described without the hourly form.
				DatePicker dp = (DatePicker) findViewById(R.id.DatePicker);
				String weatherText = buildWeatherText(true, true);
				computeTrends();
				weatherText += "\n" + FishingModel.getTrendText();
				TextView dpWeatherInfo = (TextView) findViewById(R.id.DatePickerWeatherText);
				dpWeatherInfo.setText(weatherText);
				dpWeatherInfo.append("\n" + getLabel());
				dpWeatherInfo.append("\n" + describeConditions(false));
				WeatherImage dpWeatherImage = (WeatherImage) findViewById(R.id.PickDateWeatherImage);

				// Show the weather image at 12:00 for the selected date
				int oldHour = hour;
				// The current time and date are kept so the weather image can be drawn for noon
				// and the fields put back afterwards.
				int oldMinute = minute;
				int oldDay = day;
				int oldMonth = month;
				int oldYear = year;
				hour = 12;
				minute = 00;
				// If the selected date is today, use the current hour once past noon
				if (isLastUsedToday()) {
					// When the chosen day is today and it is already past noon, the current hour
					// is used instead; at 15:40 the image is drawn for 15:00.
					Calendar now = Calendar.getInstance();
					int myHour = now.get(Calendar.HOUR_OF_DAY);
					if (myHour > 12)
						hour = myHour;
				}
				// The temporary hour is saved before showWeatherImage runs, and the original time
				// is saved again right after.
				saveTime();
				showWeatherImage(dpWeatherImage);
				hour = oldHour;
				minute = oldMinute;
				day = oldDay;
				month = oldMonth;
				year = oldYear;
				saveTime();

				// Prime the datepicker control then set the change listener
				saveDate();
				// DatePicker months are 0-based, so the 1-based month is reduced by one; the
				// listener is attached only after the picker has been primed.
				dp.init(year, month - 1, day, new DateChangedListener(this));

				break;
			}

			// 7 = Select the time manually
			case 7: {
				setContentView(R.layout.pick_time);

				TimePicker tp = (TimePicker) findViewById(R.id.TimePicker);
				// The picker opens at the stored hour and minute.
				tp.setCurrentHour(hour);
				tp.setCurrentMinute(minute);
				TextView tpWeatherInfo = (TextView) findViewById(R.id.TimePickerWeatherText);
				String weatherText = buildWeatherText(false, true);
				computeTrends();
				weatherText += "\n" + FishingModel.getTrendText();
				tpWeatherInfo.setText(weatherText);
				tpWeatherInfo.append("\n" + getLabel());
				tpWeatherInfo.append("\n" + describeConditions(false));
				TextView tpTimeDateInfo = (TextView) findViewById(R.id.PickTimeDateText);
				tpTimeDateInfo
						.setText("Pick the time when you'll be fishing on ");
				tpTimeDateInfo.append(month + "/" + day + "/" + year + ":");

				WeatherImage tpWeatherImage = (WeatherImage) findViewById(R.id.PickTimeWeatherImage);
				showWeatherImage(tpWeatherImage);

				tp.setOnTimeChangedListener(new TimeChangedListener(this));
				break;
			}

			// 8 = Weather conditions, looked up or entered manually
			case 8: {
				// With a location change pending, a fresh estimate is started and no weather
				// layout is drawn on this pass.
				if (changeLocationPending) {
					startFreshEstimate();
					break;
				}

				loadSettings();
				if (!isLocationValid()) {
					updateLocationText();
				}
				// Stays false when lookupConditions fails or throws, and that sends the flow to
				// manual weather entry below.
				boolean lookupStatus = false;
				String progress = new String();
				try {
					// progress names the step in progress, so the error alert can say where the
					// weather display failed.
					progress = "Getting NWS data";
					lookupStatus = lookupConditions();
					if (lookupStatus) {
						setContentView(R.layout.weather_auto_manual);

						// Forecast fetch failures are ignored, and locationAttempts then stays 0.
						locationAttempts = 0;
						try {
							locationAttempts = fetchForecast((LinearLayout) findViewById(R.id.WeatherAdLayout));
						} catch (Exception e) {
						}

						progress = "Building forecast test";
						String weatherText = buildWeatherText(false, true);

						TextView wamWeatherInfo = (TextView) findViewById(R.id.WeatherAutoManualText);
						progress = "Finding weather changes";
						computeTrends();
						weatherText += "\n" + FishingModel.getTrendText();
						wamWeatherInfo.setText(weatherText);

						WeatherImage wamWeatherImage = (WeatherImage) findViewById(R.id.WeatherAutoManWeatherImage);
						showWeatherImage(wamWeatherImage);
					}
				} catch (Exception e) {
					showError(e, "Showing weather");

					// Report problem to the user
					AlertDialog.Builder alertD = new AlertDialog.Builder(this);
					alertD.setTitle("Error");
					alertD.setMessage("Something went wrong when we tried to lookup the weather."
							+ progress);
					alertD.show();
				}

				// No automatic weather: currentScreen becomes 9 and the manual weather layout is
				// set on this same pass.
				if (!lookupStatus) {
					// No automatic weather, so ask for it manually
					currentScreen = 9;
					setContentView(R.layout.weather);
				}
				break;
			}

			// 9 = Set current weather conditions manually
			case 9:
				setContentView(R.layout.weather);
				break;

			// 10 = Pick Sky Conditions
			case 10:
				setContentView(R.layout.sky_conditions);
				break;

			// 11 = Pick Wind Speed
			case 11:
				setContentView(R.layout.wind_speed);
				break;

			// 12 = Pick Wind Direction
			case 12:
				setContentView(R.layout.wind_direction);
				break;

			// 13 = Ask user if they want to keep last info or provide new info
			case 13: {
				setContentView(R.layout.new_or_same_conditions);
				TextView lastConditions = (TextView) findViewById(R.id.LastConditions);
				loadSettings();
				lastConditions.setText("Conditions last time:\n");
				String summary = new String(buildConditionsSummary());
				lastConditions.append(summary + "\n");
				break;
			}

			// 14 = Setup water level
			case 14:
				setContentView(R.layout.water_level);
				break;

			// 15 = Setup water level trend
			case 15:
				setContentView(R.layout.water_level_trend);
				break;

			// 16 = Setup water clarity
			case 16:
				setContentView(R.layout.water_clarity);
				break;

			// 17 = Setup water color
			case 17:
				setContentView(R.layout.water_color);
				break;

			// 18 = Setup water temp
			case 18: {
				if (changeLocationPending) {
					restoreScreen();
					break;
				}

				setContentView(R.layout.water_temp);
				EditText waterTempPicker = (EditText) findViewById(R.id.TempPicker);
				syncWaterTemp();
				waterTempPicker.setText(String.valueOf(waterTemp));
				break;
			}

			// Target species
			case 19:
			case 35:
			case 38:
			case 40:
			case 42: {
				// Counts the species that are both likely, according to the model, and included by
				// the user; whichSpecies ends up as the last such index.
				int speciesCount = 0;
				int whichSpecies = 0;
				for (int i = 0; i < 28; i++) {
					if ((FishingModel.likelySpecies[i] == true)
							&& (includeSpecies[i] == true)) {
						speciesCount = speciesCount + 1;
						whichSpecies = i;
					}
				}

				// A single candidate is picked without asking. Screen 38 jumps to 37 and screen 35
				// to 32; the others step by one, so 19 goes to 20, or to 18 when going back.
				if (speciesCount == 1) {
					// Only one choice, so no question is needed
					targetSpecies = whichSpecies;
					// The chosen species is stored before the redirect, so the next screen sees
					// it.
					saveTargetSpecies();

					if (currentScreen == 38) {
						currentScreen = 37;
					} else if (currentScreen == 35) {
						currentScreen = 32;
					} else {
						// Increment or decrement the next screen pick
						if (backPressed)
							currentScreen--;
						else
							currentScreen++;
					}

					// The recursive call draws the new screen; when it returns, this pass still
					// runs the tail, which resets the flags and saves the screen again.
					saveScreen();
					updateScreen();
					break;
				}

				// Otherwise present the species selection screen
				setContentView(R.layout.target_species);
				// Two or more candidates, or none, lead to the species layout with one button per
				// species.
				createSpeciesButtons();

				if (errorMessage != null) {
					showErrorDialog();
					ClickBack();
				}
				// The checkbox shows showOnlyLikely and its listener reacts to later changes.
				CheckBox likelyCheck = (CheckBox) findViewById(R.id.check_likely_species);
				likelyCheck.setChecked(showOnlyLikely);
				likelyCheck
						.setOnCheckedChangeListener(new LikelySpeciesCheckListener(
								this));
				break;
			}

			// 20 = Activity report for the target species
			case 20: {
				// The analysis is refreshed before the schedule is reset and the title is filled.
				setContentView(R.layout.activity_report);
				refreshAnalysis();
				resetSchedule();

				locationAttempts = 0;
				try {
					locationAttempts = fetchForecast((LinearLayout) findViewById(R.id.ActivityReportAdLayout));
				} catch (Exception e) {
				}

				TextView activityDateView = (TextView) findViewById(R.id.ActivityReportTitle);
				activityDateView.setText("Activity Forecast for ");
				activityDateView.append(ConditionLabels.speciesTitles[targetSpecies]);
				ImageButton activityFishButton = (ImageButton) findViewById(R.id.ActivityFishButton);
				setSpeciesImage(activityFishButton);
				break;
			}

			// 21 = Select fish/target structure type
			case 21:
				// Screen 21 builds the structure buttons; screen 22 does the same for cover.
				setContentView(R.layout.structure);

				// Customize the buttons
				createStructureButtons();
				if (errorMessage != null) {
					showErrorDialog();
					ClickBack();
				}
				break;

			// 22 = Select Target Cover
			case 22:
				setContentView(R.layout.cover);

				// Customize the buttons
				createCoverButtons();
				if (errorMessage != null) {
					showErrorDialog();
					ClickBack();
				}
				break;

			// 23 = Select fishing technique
			case 23: {
				// The same single-choice rule as the species screen, applied to the 7 techniques.
				int tecValues = 0;
				int whichTec = 0;
				for (int i = 0; i < 7; i++) {
					if ((FishingModel.likelyTechniques[i] == true)
							&& (includeTechniques[i] == true)) {
						tecValues = tecValues + 1;
						whichTec = i;
					}
				}

				if (tecValues == 1) {
					// Only one choice, so no question is needed
					techniqueType = whichTec;
					// Only one technique fits, so it is saved and the flow steps one screen
					// forward, or back when going back, without asking.
					saveTechnique();
					if (backPressed)
						currentScreen--;
					else
						currentScreen++;
					updateScreen();
					break;
				}

				// Otherwise, actually show the menu options
				setContentView(R.layout.technique);

				// Define the button actions
				createTechniqueButtons();
				if (errorMessage != null) {
					showErrorDialog();
					ClickBack();
				}
				break;
			}

			// 24 = Select Lure type
			case 24: {
				// Bypass this question if only one lure applies
				int lureCount = 0;
				// Counts the lures that are both likely and included out of 38; with exactly one,
				// the question is skipped.
				int whichLure = 0;
				for (int i = 0; i < 38; i++) {
					if ((FishingModel.likelyLures[i]) && (includeLures[i])) {
						lureCount = lureCount + 1;
						whichLure = i;
					}
				}

				// A single lure is saved and the screen moves by one in the direction of travel,
				// then the next screen is drawn recursively.
				if (lureCount == 1) {
					// Only one choice, so no question is needed
					lureType = whichLure;
					saveLureType();
					if (backPressed)
						currentScreen--;
					else {
						currentScreen++;
					}
					updateScreen();
					break;
				}

				// Otherwise, actually show the menu options
				setContentView(R.layout.lure_type);

				// Dynamically set the list of lures
				populateLures();
				if (errorMessage != null) {
					showErrorDialog();
					ClickBack();
				}
				break;
			}

			// 25 = Lure size, taken from the model
			case 25:
				// Screen 25 never shows a layout. Going back, it just passes through. Going
				// forward, it takes the model's recommended size and moves to 26, or to 27 when
				// there is no color choice.
				if (backPressed) {
					// Just pass this screen with back button pressed.
					ClickBack();
				} else {
					lureSize = 0;
					syncModel();
					lureSize = model.recommendedLureSize();
					currentScreen++;
					saveLureSize();
					// Lure types 0 to 10 skip the color screen with lureColor 11; for example,
					// lureType 5 goes from 25 straight to 27, while lureType 15 stops at 26.
					if (lureType <= 10) {
						// These lure types have no color choice, skip it
						currentScreen = currentScreen + 1;
						lureColor = 11;
						saveLureColor();
					}
				}
				updateScreen();
				break;

			case 26:
				// Setup lure color
				setContentView(R.layout.lure_color);
				// Screen 26 fills the color choices from the current lure type.
				populateColors();
				if (errorMessage != null) {
					showErrorDialog();
					ClickBack();
				}
				break;

			// 27 = Strategy, 32 = Quick Plan
			case 27:
			case 32: {
				// Both the strategy and the quick plan need a picked location; otherwise phase 32
				// is recorded and the loop redraws screen 2.
				if ((latitude < -360.0F) || (latitude > 360.0F)
						|| (!pickedALocation)) {
					// No location yet: pick one, then come back to the plan
					phase = 32;
					changeLocationPending = true;
					currentScreen = 2;
					saveScreen();
					continue;
				}

				// Now work out the lure options
				if (lureSelection == null) {
					lureSelection = new LureLookup();
				}
				// The lure sentence is rebuilt only when a matching entry is found for this type,
				// color and size.
				if (lureSelection.findEntry(lureType, lureColor, lureSize)) {
					// Build the lure label string
					lureLabel = FishingModel.getLureIntro();
					lureLabel += "a ";
					lureLabel += lureSelection.secondaryText;
					lureLabel += " colored ";
					lureLabel += lureSelection.primaryText;
					lureLabel += ".";
				}
				if (currentScreen == 32) {
					// Quick plan (32): a report and query are built, and a pending error stops the
					// pass here.
					buildReport();
					buildQueryString();
					if (errorPending)
						return;
					syncModel();
					// The quick plan is prepared on the synced model before getProspectScore is
					// read.
					model.prepareQuickPlan();
					float prospects = model.getProspectScore();
					String conjunction = "and";
					// "but" marks a mismatch between activity and prospects: activity 30 with
					// prospects 55 gives "but", activity 80 with prospects 50 also gives "but",
					// and anything else gives "and".
					if ((model.activity <= 36) && (prospects >= 50)) {
						conjunction = "but";
					}
					if ((model.activity > 70) && (prospects < 60)) {
						conjunction = "but";
					}

					summaryText = "The " + ConditionLabels.speciesNames[targetSpecies]
							+ " are " + model.activityDescription + " " + conjunction
							+ " your prospects are " + FishingModel.describeProspects((int) prospects)
							+ ".";
					cachedText = getActionText();
				} else {
					// Strategy (27): the plan is marked finished, then the chosen structure and
					// cover are applied before prepareStrategy and finishStrategy run.
					buildQueryString();
					finishedAPlan = true;
					saveFinishedAPlan();
					refreshAnalysis();

					model.setStructureAndCover(structureType, coverType);
					syncModel();
					model.prepareStrategy();
					model.finishStrategy();
					float prospects = model.getProspectScore();
					summaryText = "The "
							+ ConditionLabels.speciesNames[targetSpecies]
							+ " are "
							+ model.activityDescription
							+ " and your prospects are "
							+ FishingModel.describeProspects((int) prospects) + ".";
					// The structure, cover and lure strings built here fill the four table cells
					// further down.
					coverText2 = ConditionLabels.structureNames[structureType];
					estimateText = ConditionLabels.lureSizeNames[lureSize] + " inch ";
					// Only lures above type 10 carry a color word, which matches the rule on
					// screen 25.
					if (lureType > 10) {
						estimateText += FishingModel.lureColorNames[lureColor] + " ";
					}
					estimateText += FishingModel
							.describeLure(lureType, lureSize, targetSpecies);
					coverText = ConditionLabels.coverNames[coverType];
					cachedText = getActionText();
				}

				// Describe how the activity changes over the next one or two
				// hours
				int old_action = model.activity;
				// The hour is moved one ahead, then two, and the activity is compared each time
				// with the activity at the starting time.
				int total_hours_to_consider = 1;

				// The date fields are kept too, although only hour is advanced by the loop.
				int oldHour = hour;
				int oldDay = day;
				int oldMonth = month;
				int oldYear = year;
				// Runs at most twice and stops at the first change big enough to describe.
				while (total_hours_to_consider <= 2) {

					hour++;

					// The advanced hour is saved so that refreshAnalysis computes activity for it.
					saveTime();

					refreshAnalysis();
					model.setStructureAndCover(structureType, coverType);

					// Integer division below truncates toward zero, so changes from -9 to 9 give 0
					// and fall to default. A rise from 40 to 75 gives 3, "improve significantly",
					// and a drop of 15 gives -1, "decline a little".
					int increment_per_hour = model.activity - old_action;
					boolean foundMatch = false;

					switch (increment_per_hour / 10) {
					case -10:
					case -9:
					case -8:
					case -7:
					case -6:
					case -5:
						summaryText += "  The fish will shut down within the next "
								+ (total_hours_to_consider == 1 ? "hour."
										: "two hours.");
						foundMatch = true;
						break;

					case -4:
					case -3:
						summaryText += "  The fish will become considerably less activ"
								+ "e in the next "
								+ (total_hours_to_consider == 1 ? "hour."
										: "two hours.");
						foundMatch = true;
						break;

					case -2:
					case -1:
						summaryText += "  The fish activity will decline a little bit "
								+ "in the next "
								+ (total_hours_to_consider == 1 ? "hour."
										: "two hours.");
						foundMatch = true;
						break;

					case 1:
					case 2:
						summaryText += "  The fish activity will improve a bit over th"
								+ "e next "
								+ (total_hours_to_consider == 1 ? "hour."
										: "two hours.");
						foundMatch = true;
						break;

					case 3:
					case 4:
						summaryText += "  The fishing will improve significantly over "
								+ "the next "
								+ (total_hours_to_consider == 1 ? "hour."
										: "two hours.");
						foundMatch = true;
						break;

					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
						summaryText += "  The fishing will pick up dramatically withi"
								+ "n the next "
								+ (total_hours_to_consider == 1 ? "hour."
										: "two hours.");
						foundMatch = true;
						break;

					default:
						break;
					}

					// A matching sentence ends the search. With no match after two hours, no
					// sentence is added.
					if (foundMatch) {
						break;
					} else {
						total_hours_to_consider++;
					}
				}
				// The starting time and date are put back and saved, so later screens use the
				// user's chosen time.
				hour = oldHour;
				day = oldDay;
				month = oldMonth;
				year = oldYear;
				saveTime();
				saveDate();

				// The plan layout is shared by screens 27 and 32; only the title differs.
				setContentView(R.layout.quick_plan);

				// The forecast fetch is skipped on a pass that is still marked dirty.
				if (!dirty) {
					locationAttempts = 0;
					try {
						locationAttempts = fetchForecast((LinearLayout) findViewById(R.id.QuickPlanAdLayout));
					} catch (Exception e) {
					}
				}

				// The plan text is the action text, the approach description, then the summary, in
				// that order.
				TextView quickPlanTextDisplay = (TextView) findViewById(R.id.QuickPlanText);
				quickPlanTextDisplay.setText("");
				planText = "";
				planText += cachedText + " ";
				if ((lureName == "") && (lureLabel == "")) {
					planText = planText + model.describeApproach(true);
				} else {
					planText = planText + model.describeApproach(false);
				}
				planText = planText + summaryText;
				quickPlanTextDisplay.setText(planText);

				ImageView structureImage = (ImageView) findViewById(R.id.QuickPickStructureImage);
				setStructureImage(structureImage);

				TextView tFishTitle = (TextView) findViewById(R.id.QuickPickTitle);
				if (currentScreen == 32)
					tFishTitle.setText(String.format("Quick Plan for %s:", ConditionLabels.speciesTitles[targetSpecies]));
				else
					tFishTitle.setText(String.format("Strategy for %s:", ConditionLabels.speciesTitles[targetSpecies]));

				// Then the actual table values
				TextView stView = (TextView) findViewById(R.id.structure_header);
				// Header sizes scale with the longer screen side: 800 pixels gives a factor of
				// about 1.67, a header height of 30 and text size 12, while 320 pixels gives a
				// height of 12 and text size 8.
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				int hbound;
				float screenDp = Math.max(metrics.heightPixels, metrics.widthPixels);
				float sizeFactor = (screenDp / 480);
				hbound = (int) (18 * sizeFactor); // header height, 18 at 480 pixels
				// The text size is four less than the header height but never above 12.
				int tsize = Math.min(hbound - 4, 12); // header text size, at most 12
				stView.setHeight(hbound);
				stView.setTextSize(tsize);
				// Cell height is the cover image height less the header
				int cellHeight = BitmapLoader.load(this, R.drawable.cover_bridge).getHeight() - hbound;
				// Each content cell is the cover_bridge image height minus the header height, so a
				// text cell lines up with its picture.
				stView = (TextView) findViewById(R.id.QuickPickStructureText);
				stView.setText(coverText2);
				stView.setHeight(cellHeight);
				stView = (TextView) findViewById(R.id.QuickPickDepthText);

				// Equal or inverted bounds give a single depth, for example "around 8 feet deep";
				// otherwise a range such as "6 to 12 feet deep".
				if (model.getMinDepth() >= model.getMaxDepth()) {
					stView.setText(String.format("around %d feet deep",
							model.getMinDepth()));
				} else {
					stView.setText(String.format("%d to %d feet deep",
							model.getMinDepth(), model.getMaxDepth()));
				}
				stView.setHeight(cellHeight);
				// Water types 4 and up also show the current type, and their depth header changes
				// to match.
				if (waterType >= 4) {
					stView.append("\n");
					stView.append(ConditionLabels.currentNames[model.currentType]);
				}

				// The technique header and plan text are never wider than 480 pixels.
				float vhb = metrics.widthPixels;
				if (vhb > 480) {
					vhb = 480;
				}
				stView = (TextView) findViewById(R.id.PlanTechniqueHeader);
				stView.setHeight(hbound);
				stView.setTextSize(tsize);
				stView.setWidth((int) vhb);
				quickPlanTextDisplay.setWidth((int) vhb);

				stView = (TextView) findViewById(R.id.PlanDepthHeader);
				stView.setHeight(hbound);
				stView.setTextSize(tsize);
				if (waterType >= 4) {
					stView.setText("Depth and Current to Fish");
				} else {
					stView.setText("Depth to Fish");
				}
				stView = (TextView) findViewById(R.id.QuickPickDepthImageText);
				stView.setText(String.format("%d'", model.getDepth()));
				stView.setHeight(cellHeight);

				stView = (TextView) findViewById(R.id.PlanCoverHeader);
				stView.setHeight(hbound);
				stView.setTextSize(tsize);

				stView = (TextView) findViewById(R.id.QuickPickCoverText);
				stView.setText(coverText);
				stView.setHeight(cellHeight);
				ImageView imgView = (ImageView) findViewById(R.id.QuickPickCoverImage);
				setCoverImage(imgView);

				stView = (TextView) findViewById(R.id.PlanLureHeader);
				stView.setHeight(hbound);
				stView.setTextSize(tsize);
				stView = (TextView) findViewById(R.id.QuickPickLureText);
				stView.setText(estimateText);
				stView.setHeight(cellHeight);
				TwoLayerImageView imgView2 = (TwoLayerImageView) findViewById(R.id.QuickPickLureImage);
				setLureImage(imgView2);
				break;
			}

			// 28 = disclaimer
			case 28:
				setContentView(R.layout.disclaimer);
				break;

			// 29 = Main Menu
			case 29: {
				// The main menu always leaves hourly mode.
				hourlyView = false;
				// Set header weather conditions
				String progress = new String();
				try {
					progress = "Getting NWS data";
					if (!isLocationValid()) {
						updateLocationText();
					}
					// With conditions available, the menu shows a weather header; otherwise the
					// plain menu layout is used.
					if (lookupConditions()) {
						setContentView(R.layout.main_menu_with_conditions);

						progress = "Building forecast test";
						String weatherText = buildWeatherText(false, false);

						// The header reads "Current conditions", then the location text, then ": "
						// and the weather text.
						String lastLabel = new String(
								"Current conditions");

						if (locationText != "") {
							lastLabel = lastLabel + locationText;
						}
						lastLabel = lastLabel + ": " + weatherText;

						TextView mWeatherInfo = (TextView) findViewById(R.id.WeatherText);
						progress = "Finding weather changes";
						computeTrends();
						weatherText += ", " + FishingModel.getTrendText();
						mWeatherInfo.setText(lastLabel);

						WeatherImage mWeatherImage = (WeatherImage) findViewById(R.id.WeatherImage);
						showWeatherImage(mWeatherImage);
					} else {
						setContentView(R.layout.main_menu);
					}

				} catch (Exception e) {
					showError(e, "Weather image " + progress);
				}

				// The version text stays empty when the package lookup throws.
				String vName = "";
				try {
					PackageInfo pInfo = this.getPackageManager().getPackageInfo(
							this.getPackageName(), 0);
					vName = "Pro Version " + pInfo.versionName;
				} catch (Exception e) {
					// Leave the version text empty
				}
				TextView mVersion = (TextView) findViewById(R.id.VersionText);
				mVersion.setText(vName);
				mVersion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

				// The main menu clears extraQuery and then requests the forecast for its own
				// layout.
				extraQuery = "";
				locationAttempts = 0;
				try {
					locationAttempts = fetchForecast((LinearLayout) findViewById(R.id.MainAdLayout));
				} catch (Exception e) {
				}

				break;
			}

			// 30 = Help / info screen
			case 30:
				setContentView(R.layout.help);
				break;

			// 31 = No Quick Picks
			case 31:
				setContentView(R.layout.no_quick_picks);
				break;

			// 33 = About the quick plan
			case 33:
				setContentView(R.layout.quick_plan_about);
				break;

			// 34 = Options
			case 34:
				setContentView(R.layout.options);
				addTechniqueOptions();
				break;

			// 36 = Explain the activity forecast for the target species
			case 36: {
				// The analysis is refreshed first so the explanation matches the stored hour and
				// minute.
				setContentView(R.layout.activity_explanation);
				refreshAnalysis();
				forecastText = model.getActivityExplanation();
				TextView fet = (TextView) findViewById(R.id.ActivityReportText);
				TextView etTitle = (TextView) findViewById(R.id.ActivityExplanationTitle);
				etTitle.setText(ConditionLabels.speciesTitles[targetSpecies]
						+ " Activity at ");
				etTitle.append(formatTime(hour, minute));
				fet.setText(forecastText);
				break;
			}

			// 37 = Monthly activity calendar for the target species
			case 37: {
				setContentView(R.layout.calendar);

				TableRow row = (TableRow) findViewById(R.id.CalendarTableRow1);
				// Each cell changes day while being built, and the original day is restored and
				// saved at the end.
				int savedDay = day;
				Calendar lCal = Calendar.getInstance();
				lCal.set(Calendar.YEAR, year);
				lCal.set(Calendar.MONTH, month - 1);
				lCal.set(Calendar.DAY_OF_MONTH, 1);
				// Day number shown in the first cell; zero or less is a blank
				int cDay = 2 - lCal.get(Calendar.DAY_OF_WEEK);
				// The first cell's day number is 2 minus the weekday of the 1st, with Sunday as 1.
				// A month starting on Wednesday gives -2, so three blank cells come before day 1.
				int daysInMonth = daysInMonth(month, year);
				StartOverListener btnClick = new StartOverListener(this);
				int incy = 1;
				boolean finished = false;
				int incx = 0;
				// Stops only once the days have run out and a row of seven is complete; a 30-day
				// month starting on Wednesday fills 35 cells in five rows.
				while (!finished) {
					incx++;
					// After seven cells the next TableRow is fetched; rows exist up to six.
					if (incx > 7) {
						incx = 1;
						incy++;
						if (incy == 2) {
							row = (TableRow) findViewById(R.id.CalendarTableRow2);
						} else if (incy == 3) {
							row = (TableRow) findViewById(R.id.CalendarTableRow3);
						} else if (incy == 4) {
							row = (TableRow) findViewById(R.id.CalendarTableRow4);
						} else if (incy == 5) {
							row = (TableRow) findViewById(R.id.CalendarTableRow5);
						} else if (incy == 6) {
							row = (TableRow) findViewById(R.id.CalendarTableRow6);
						}
					}
					// Every cell starts as a half-transparent red button; cells outside the month
					// are turned black.
					Button tview = new Button(this);
					tview.setTextColor(Color.rgb(0, 0, 0));
					tview.setBackgroundColor(Color.argb(128, 255, 0, 0));
					tview.setId(1000 + cDay);
					if ((cDay <= 0) || (cDay > daysInMonth)) {
						tview.setBackgroundColor(Color.rgb(0, 0, 0));
					} else {
						// The month day is saved so refreshAnalysis and computeDailyActivity run
						// for that day.
						day = cDay;
						saveDate();
						refreshAnalysis();
						model.computeDailyActivity(targetSpecies, true);
						int activity = model.activity;
						// The 0 to 10 level is (activity + 1) / 9: activity 50 gives 5, 100 gives
						// 11 and is capped at 10, and a negative activity gives 0.
						int level = Math.min(Math.max((activity + 1) / 9, 0), 10);
						String ztxt = String.format("%d\n(%d)", cDay, level);
						tview.setText(ztxt);
						tview.setOnClickListener(btnClick);
						tview.setTextSize(12);
						// The color is chosen from activity minus 2, as on the other forecast
						// screens.
						tview.setBackgroundColor(Color.parseColor(FishingModel.activityColor(activity - 2)));
					}
					row.addView(tview);
					// Add something between all the elements in the row
					TextView tv = new TextView(this);
					// A one-pixel spacer follows every cell.
					tv.setWidth(1);
					tv.setHeight(1);
					tv.setText("");
					row.addView(tv);
					cDay++;
					// Checked after the increment, so the last row is padded with blank cells up
					// to seven.
					if (cDay > daysInMonth && incx == 7) {
						finished = true;
					}
				}
				ImageButton cfish = (ImageButton) findViewById(R.id.CalendarFishButton);
				setSpeciesImage(cfish);
				TextView ctitle = (TextView) findViewById(R.id.CalendarHeader);
				ctitle.setText(String.format("%s %d", FishingModel.monthNames[month - 1], year));
				TextView calTitle = (TextView) findViewById(R.id.CalendarTitle);
				calTitle.setText(String.format("Monthly Activity Forecast for %s", ConditionLabels.speciesTitles[targetSpecies]));
				// The chosen day is put back and saved after the month has been scanned.
				day = savedDay;
				saveDate();
				break;
			}

			// 39 = Hourly forecast for the next 24 hours
			case 39: {
				if ((latitude < -360.0F) || (latitude > 360.0F)
						|| (!pickedALocation)) {
					// Bump the user back to picking a place.
					phase = 39;
					// Without a location, phase 39 is recorded and the user is sent to screen 2
					// through a recursive redraw.
					changeLocationPending = true;
					currentScreen = 2;
					saveScreen();
					updateScreen();
					break;
				}

				// The user's chosen time and date are copied before the fields are moved to the
				// present.
				int sHour = hour;
				int sMinute = minute;
				int sDay = day;
				int sMonth = month;
				int sYear = year;

				// Hourly mode starts, and the date and time fields are set to the present and
				// saved.
				hourlyView = true;
				Calendar fCal = Calendar.getInstance();

				year = fCal.get(Calendar.YEAR);
				month = fCal.get(Calendar.MONTH) + 1;
				day = fCal.get(Calendar.DATE);
				hour = fCal.get(Calendar.HOUR_OF_DAY);
				minute = fCal.get(Calendar.MINUTE);

				saveTime();
				saveDate();

				// One block per hour is added below to the FishingForecastLinearLayout of this
				// layout.
				setContentView(R.layout.forecast_hourly);

				locationAttempts = 0;
				try {
					locationAttempts = fetchForecast((LinearLayout) findViewById(R.id.ForecastHourlyAdLayout));
				} catch (Exception e) {
				}

				TextView shtitle = (TextView) findViewById(R.id.ForecastHourlyTitle);
				shtitle.setText("Activity Forecast for ");
				shtitle.append(ConditionLabels.speciesTitles[targetSpecies]);
				shtitle.append(", " + ConditionLabels.waterTypeNames[waterType]);
				shtitle.setTextSize(15.6f);
				shtitle.append(locationText);
				TextView wxtitle = (TextView) findViewById(R.id.ForecastHourlySummary);
				wxtitle.setText(buildSunText(true));
				wxtitle.append("\n");
				wxtitle.append(describeConditions(true));
				wxtitle.setTextSize(13);

				// Only a positive pressure adds the barometer line.
				double pressure = weatherData.parser.getCurrentPressure();
				if (pressure > 0) {
					wxtitle.append(String.format("\nBarometer: %2.2f in. (%s)",
							pressure, FishingModel.describePressure(pressure)));
				}

				ImageButton shfish = (ImageButton) findViewById(R.id.ForecastHourlyFishButton);

				shfish.setBackgroundColor(0);
				setSpeciesImage(shfish);

				// The loop below reads activityCounts.get(i) for i from 0 to 24, so it relies on
				// refreshHours leaving at least 25 entries.
				refreshHours(24);

				LinearLayout f2layout = (LinearLayout) findViewById(R.id.FishingForecastLinearLayout);
				int gColor = (Color.rgb(0, 0, 0));
				// counterHour wraps to 0 at midnight, but the weather lookups pass hour + i with
				// the starting day, so past midnight they receive hours above 23.
				int counterHour = hour;
				computeSunMoon(year, month, day);

				// Solunar events are computed for the starting day, and the first event at or
				// after the current hour becomes the one to watch for.
				SolunarCalculator solunarCalculator = new SolunarCalculator();
				solunarCalculator.computeEvents(year, month, day, latitude, longitude, timeZoneOffset, dataLoaded);
				solunarCalculator.findNextEventForHour(hour);

				// selectedStructure, selectedCover and selectedText hold the hour, minute and
				// label of that next event.
				selectedStructure = solunarCalculator.getNextEventHour();
				selectedCover = solunarCalculator.getNextEventMinute();
				selectedText = solunarCalculator.getNextEventLabel();

				// 25 blocks: the current hour plus the next 24.
				for (int i = 0; i < 25; i++) {
					TextView block = new TextView(this);
					block.setHeight(40);
					block.setBackgroundColor(gColor);
					f2layout.addView(block);
					new TextView(this);
					int textColor = (Color.rgb(0, 20, 0));
					int backgroundColor = (Color.rgb(200, 200, 200));

					// Sky cover and wind speed feed both the per-hour weather image and the text
					// lines below.
					int cloud_cover = weatherData.parser.skyCoverAt(year, month,
							day, hour + i, 0);
					int sustained_wind_speed_at_hour = weatherData.parser
							.windSpeedAt(year, month, day, hour + i, 0);
					WeatherImage cfig = new WeatherImage(this);
					configureWeatherImage(cfig, counterHour, 0, cloud_cover,
							sustained_wind_speed_at_hour, model.weatherState);
					cfig.setImageDrawable(getResources().getDrawable(R.drawable.weather_image));

					// A 12-hour label: counterHour 0 gives "12:00 AM", 12 gives "12:00 PM" and 13
					// gives "1:00 PM".
					String hourText = String.format("Conditions at %d:00 %cM:",
							(counterHour % 12 > 0) ? counterHour % 12 : 12, ((counterHour % 24 >= 0)
									&& (counterHour % 24 < 12)) ? 'A' : 'P');

					TextView hourHeading = new TextView(this);
					// The activity value also picks the background color of the activity line for
					// this hour.
					int fishingAction = (Integer) activityCounts.get(i);
					int heroColor = (Color.parseColor(FishingModel.activityColor(fishingAction - 2)));

					hourHeading.setText(hourText);
					hourHeading.setTextColor(textColor);
					hourHeading.setBackgroundColor(Color.WHITE);
					hourHeading.setTextSize(15);
					hourHeading.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
					f2layout.addView(hourHeading);
					new LinearLayout(this);
					LinearLayout.LayoutParams xLayout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					xLayout.gravity = Gravity.CENTER_HORIZONTAL;
					cfig.setLayoutParams(xLayout);
					f2layout.addView(cfig);

					TextView hourText2 = new TextView(this);
					hourText2.setText(String.format("%s activity: %d%c",
							ConditionLabels.speciesTitles[targetSpecies], activityCounts.get(i), '%'));
					hourText2.setTextColor(textColor);
					hourText2.setBackgroundColor(heroColor);
					hourText2.setTextSize(13);
					hourText2.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
					f2layout.addView(hourText2);

					TextView hourText3 = new TextView(this);
					int fTemp = weatherData.parser.temperatureAt(year, month,
							day, hour + i, 0);
					String ht = " ";
					// Values of -99 or less mean no data, and those lines are left out.
					if (fTemp > -99) {
						ht = String.format("Temperature: %d F", fTemp);
					}
					hourText3.setText(ht);
					hourText3.setTextColor(textColor);
					hourText3.setBackgroundColor(backgroundColor);
					hourText3.setTextSize(13);
					hourText3.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
					if (ht != " ") {
						f2layout.addView(hourText3);
					}

					TextView hourText4 = new TextView(this);
					String sky = " ";
					if (cloud_cover > -99) {
						sky = String.format("Cloud cover: %d%c", cloud_cover, '%');
					}
					hourText4.setText(sky);
					hourText4.setTextColor(textColor);
					hourText4.setBackgroundColor(backgroundColor);
					hourText4.setTextSize(13);
					if (sky != " ") {
						f2layout.addView(hourText4);
					}

					int cardinal = weatherData.parser.windDirectionAt(year,
							month, day, hour + i, 0);
					// Degrees are mapped to eight 45-degree sectors centered on the compass
					// points: 10 is N, 100 is E, 200 is S and 350 is N again.
					String cDirection = "N";
					if (cardinal >= 22) {
						if (cardinal < 67)
							cDirection = "NE";
						else if (cardinal < 112)
							cDirection = "E";
						else if (cardinal < 157)
							cDirection = "SE";
						else if (cardinal < 202)
							cDirection = "S";
						else if (cardinal < 247)
							cDirection = "SW";
						else if (cardinal < 292)
							cDirection = "W";
						else if (cardinal < 337)
							cDirection = "NW";
						else
							cDirection = "N";
					}
					TextView hourText5 = new TextView(this);
					String wtext;
					// A negative speed means no data and the line is left out; 0 is shown as
					// "Wind: none".
					if (sustained_wind_speed_at_hour < 0) {
						wtext = " ";
					} else if (sustained_wind_speed_at_hour > 0) {
						wtext = "Wind: " + cDirection + String.format(" at %d MPH", sustained_wind_speed_at_hour);
					} else {
						wtext = "Wind: none";
					}
					hourText5.setTextColor(textColor);
					hourText5.setBackgroundColor(backgroundColor);
					hourText5.setTextSize(13);
					if (wtext != " ") {
						hourText5.setText(wtext);
						f2layout.addView(hourText5);
					}

					// A negative chance means no data, and the precipitation line is left out.
					int precipitation = weatherData.parser.precipAt(year,
							month, day, hour + i);
					String preText = " ";
					if (precipitation >= 0) {
						preText = String.format("Chance of Precipitation: %d%c",
								precipitation, '%');
					}

					TextView hourText6 = new TextView(this);
					hourText6.setText(preText);
					hourText6.setTextColor(textColor);
					hourText6.setBackgroundColor(backgroundColor);
					hourText6.setTextSize(13);
					if (preText != " ") {
						f2layout.addView(hourText6);
					}

					// Sunrise is printed with its stored hour, while sunset is turned into 12-hour
					// form, so 19:45 reads "Sunset 7:45"; when both fall in the same hour, sunset
					// wins.
					String stext = " ";
					if (counterHour == sunriseHour) {
						stext = String.format("Sunrise %d:%02d", sunriseHour,
								sunriseMinute);
					}
					if (counterHour == sunsetHour) {
						int a = (sunsetHour % 12 > 0) ? sunsetHour % 12 : 12;
						stext = String.format("Sunset %d:%02d", a, sunsetMinute);
					}
					// Only show it if it's not a blank
					if (stext != " ") {
						TextView hourText7 = new TextView(this);
						hourText7.setText(stext);
						hourText7.setTextColor(textColor);
						hourText7.setBackgroundColor(backgroundColor);
						hourText7.setTextSize(13);
						f2layout.addView(hourText7);
					}

					// Moonset overrides moonrise in the same hour, and a solunar event overrides
					// both.
					String mtext = " ";
					if (counterHour == moonriseHour) {
						mtext = String.format("Moonrise %d:%02d", moonriseHour,
								moonriseMinute);
					}
					if (counterHour == moonsetHour) {
						int a = (moonsetHour % 12 > 0) ? moonsetHour % 12 : 12;
						mtext = String.format("Moonset %d:%02d", a, moonsetMinute);
					}
					// Show the solunar event for this hour, then look up the
					// next one
					if ((counterHour == selectedStructure) && (selectedText.length() > 0)) {
						// After the event line is drawn, the search moves on from the next hour so
						// the same event is not shown twice.
						int a = (selectedStructure % 12 > 0) ? selectedStructure % 12 : 12;
						mtext = String.format("%s: %d:%02d", selectedText, a, selectedCover);
						solunarCalculator.findNextEventForHour((counterHour + 1) % 24);
						selectedStructure = solunarCalculator.getNextEventHour();
						selectedCover = solunarCalculator.getNextEventMinute();
						selectedText = solunarCalculator.getNextEventLabel();
					}
					// Only show it if it's not a blank
					if (mtext != " ") {
						TextView hourText8 = new TextView(this);
						hourText8.setText(mtext);
						hourText8.setTextColor(textColor);
						hourText8.setBackgroundColor(backgroundColor);
						hourText8.setTextSize(13);
						f2layout.addView(hourText8);
					}

					// Midnight starts the next calendar day, with month and year rollover; 31
					// December moves to 1 January of the next year.
					counterHour++;
					if (counterHour == 24) {
						// Hop to the next day and recompute sun, moon and
						// solunar events for it
						int nextYear = year;
						int nextMonth = month;
						int nextDay = day + 1;
						if (nextDay > daysInMonth(nextMonth, nextYear)) {
							nextDay = 1;
							nextMonth++;
							if (nextMonth > 12) {
								nextMonth = 1;
								nextYear++;
							}
						}
						// Sun, moon and solunar events are recomputed for the new day, and the
						// event search restarts from hour 0.
						computeSunMoon(nextYear, nextMonth, nextDay);

						solunarCalculator.computeEvents(nextYear, nextMonth, nextDay, latitude, longitude, timeZoneOffset, dataLoaded);
						solunarCalculator.findNextEventForHour(0);
						selectedStructure = solunarCalculator.getNextEventHour();
						selectedCover = solunarCalculator.getNextEventMinute();
						selectedText = solunarCalculator.getNextEventLabel();
						counterHour = 0;
					}
				}
				// A 30-pixel black spacer ends the list.
				TextView littlefishy = new TextView(this);
				littlefishy.setHeight(30);
				littlefishy.setBackgroundColor(gColor);
				f2layout.addView(littlefishy);

				break;
			}

			// 41 = 30 day forecast
			case 41:
				// The 30-day list is drawn only with a usable, explicitly picked location;
				// otherwise the screen stays as it was.
				if (!(latitude < -360.0F) && !(latitude > 360.0F) && pickedALocation) {
					setContentView(R.layout.forecast_30_day);

					// The user's chosen time and date are copied so they can be restored after the
					// 30 days are scanned.
					int sHour = hour;
					int sMinute = minute;
					int sDay = day;
					int sMonth = month;
					int sYear = year;

					Calendar fCal = Calendar.getInstance();
					year = fCal.get(Calendar.YEAR);
					month = fCal.get(Calendar.MONTH) + 1;
					day = fCal.get(Calendar.DATE);
					hour = fCal.get(Calendar.HOUR_OF_DAY);
					Color.rgb(0, 0, 0);
					Color.rgb(255, 255, 255);
					ImageButton mfish = (ImageButton) findViewById(R.id.ForecastCalendarFishButton);
					mfish.setBackgroundColor(0);
					setSpeciesImage(mfish);
					TableLayout calTable = (TableLayout) findViewById(R.id.CalendarTableLayout);
					// for each of the days, add rows to the table
					day--;
					// The day was stepped back by one just before, so the first pass lands on
					// today, and month and year roll over like the hourly list does.
					for (int mi = 0; mi < 30; mi++) {
						day++;
						if (day > daysInMonth(month, year)) {
							day = 1;
							month++;
							if (month > 12) {
								month = 1;
								year++;
							}
						}
						// Each day is saved and analyzed before its peak activity is read.
						saveDate();
						refreshAnalysis();
						model.computeDailyActivity(targetSpecies, true);
						int activity = model.activity;

						computeSunMoon(year, month, day);
						new SolunarCalculator().computeEvents(year, month, day, latitude, longitude, timeZoneOffset, dataLoaded);

						// The date is set on fCal only to read its weekday.
						fCal.set(year, month - 1, day);
						String day_of_week = "";
						switch (fCal.get(Calendar.DAY_OF_WEEK)) {
						case 1: {
							day_of_week = "Sunday";
							break;
						}
						case 2: {
							day_of_week = "Monday";
							break;
						}
						case 3: {
							day_of_week = "Tuesday";
							break;
						}
						case 4: {
							day_of_week = "Wednesday";
							break;
						}
						case 5: {
							day_of_week = "Thursday";
							break;
						}
						case 6: {
							day_of_week = "Friday";
							break;
						}
						case 7: {
							day_of_week = "Saturday";
							break;
						}
						default:
							break;
						}

						// The header row holds the weekday, the date and the species title.
						String fdate = String.format("\n%s %d/%d/%d\n%s", day_of_week, month, day, year, ConditionLabels.speciesTitles[targetSpecies]);

						TextView rC1 = new TextView(this);
						rC1.setBackgroundColor(Color.BLACK);
						rC1.setTextColor(Color.WHITE);
						rC1.setText(fdate);
						TableRow row1 = new TableRow(this);
						row1.setLayoutParams(new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT));
						row1.addView(rC1);
						calTable.addView(row1);

						TextView rC2 = new TextView(this);

						String activity_string = String.format("Peak activity: %d%c", activity, '%');
						// The spawning line appears only when the model reports a nonzero spawning
						// status.
						if (model.spawningStatus != 0) {
							activity_string = activity_string + String.format("\nSpawning status: %s", ConditionLabels.spawningNames[model.spawningStatus]);
						}
						rC2.setText(activity_string);
						int txColor = (Color.parseColor(FishingModel.activityColor(activity - 2)));
						rC2.setBackgroundColor(txColor);
						rC2.setTextColor(Color.BLACK);
						TableRow row2 = new TableRow(this);
						row2.setLayoutParams(new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT));
						row2.addView(rC2);
						calTable.addView(row2);

						TableRow row3 = new TableRow(this);
						row3.setLayoutParams(new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT));

						// The same buildSolunarText call with different flags fills both the
						// solunar row and the last line of the weather row.
						String calDayText = buildSolunarText(year, month, day, 0, 24, true, true, true, false);

						TextView rC4 = new TextView(this);

						rC4.setText(calDayText);
						rC4.setTextColor(Color.BLACK);
						rC4.setBackgroundColor(Color.WHITE);

						row3.addView(rC4);
						calTable.addView(row3);

						TableRow row4 = new TableRow(this);
						row4.setLayoutParams(new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT));
						// The weather line is included only when there is weather text for that
						// day.
						String weatherText = buildWeatherText(true, true);
						String dayText = "";
						if (weatherText.length() > 0) {
							dayText = weatherText + "\n";
						}
						dayText = dayText + getLabel() + "\n";
						dayText = dayText + buildSolunarText(year, month, day, 0, 24, true, true, false, true) + "\n";

						TextView rC5 = new TextView(this);
						rC5.setText(dayText);
						rC5.setTextColor(Color.BLACK);
						rC5.setBackgroundColor(Color.WHITE);
						row4.addView(rC5);
						calTable.addView(row4);
						new TableRow(this);
					}

					// The list opens scrolled to the top, then the saved time and date are
					// restored and saved.
					ScrollView msv = (ScrollView) findViewById(R.id.MainScrollView);
					msv.fullScroll(View.FOCUS_UP);
					hour = sHour;
					minute = sMinute;
					day = sDay;
					month = sMonth;
					year = sYear;
					saveTime();
					saveDate();
				}
				break;

			// 43 = Monthly forecast calendar with month navigation
			case 43: {
				// Same calendar layout rule as screen 37, but each day opens through
				// ForecastCalendarDayListener and there are buttons to move between months.
				setContentView(R.layout.forecast_calendar);

				TableRow row = (TableRow) findViewById(R.id.CalendarTableRow1);
				int savedDay = day;
				Calendar lCal = Calendar.getInstance();
				lCal.set(Calendar.YEAR, year);
				lCal.set(Calendar.MONTH, month - 1);
				lCal.set(Calendar.DAY_OF_MONTH, 1);
				// Day number shown in the first cell; zero or less is a blank
				int cDay = 2 - lCal.get(Calendar.DAY_OF_WEEK);
				// The first-cell day number is computed as on screen 37, so the same month always
				// gives the same grid.
				int daysInMonth = daysInMonth(month, year);
				ForecastCalendarDayListener dayClick = new ForecastCalendarDayListener(this);
				int incy = 1;
				boolean finished = false;
				int incx = 0;
				while (!finished) {
					incx++;
					if (incx > 7) {
						incx = 1;
						incy++;
						if (incy == 2) {
							row = (TableRow) findViewById(R.id.CalendarTableRow2);
						} else if (incy == 3) {
							row = (TableRow) findViewById(R.id.CalendarTableRow3);
						} else if (incy == 4) {
							row = (TableRow) findViewById(R.id.CalendarTableRow4);
						} else if (incy == 5) {
							row = (TableRow) findViewById(R.id.CalendarTableRow5);
						} else if (incy == 6) {
							row = (TableRow) findViewById(R.id.CalendarTableRow6);
						}
					}
					Button tview = new Button(this);
					tview.setTextColor(Color.rgb(0, 0, 0));
					tview.setBackgroundColor(Color.argb(128, 255, 0, 0));
					tview.setId(1000 + cDay);
					if ((cDay <= 0) || (cDay > daysInMonth)) {
						tview.setBackgroundColor(Color.rgb(0, 0, 0));
					} else {
						day = cDay;
						saveDate();
						refreshAnalysis();
						model.computeDailyActivity(targetSpecies, true);
						int activity = model.activity;
						// The same 0 to 10 level as screen 37: activity 62 gives 63 / 9 = 7.
						int level = Math.min(Math.max((activity + 1) / 9, 0), 10);
						String ztxt = String.format("%d\n(%d)", cDay, level);
						tview.setText(ztxt);
						tview.setOnClickListener(dayClick);
						tview.setTextSize(12);
						tview.setBackgroundColor(Color.parseColor(FishingModel.activityColor(activity - 2)));
					}
					row.addView(tview);

					// Add something between all the elements in the row
					TextView tv = new TextView(this);
					tv.setWidth(1);
					tv.setHeight(1);
					tv.setText("");
					row.addView(tv);

					cDay++;
					// The grid finishes on a full row, exactly as on screen 37.
					if (cDay > daysInMonth && incx == 7) {
						finished = true;
					}
				}

				ImageButton cfish = (ImageButton) findViewById(R.id.CalendarFishButton);
				setSpeciesImage(cfish);
				// Only the arrow labels are set here; the month buttons get their actions
				// elsewhere.
				Button bnmonth = (Button) findViewById(R.id.ButtonNextMonth);
				bnmonth.setText("->");
				Button bpmonth = (Button) findViewById(R.id.ButtonPrevMonth);
				bpmonth.setText("<-");
				TextView mctitle = (TextView) findViewById(R.id.MonthYear);
				mctitle.setText(String.format("%s %d", FishingModel.monthNames[month - 1], year));
				TextView calTitle = (TextView) findViewById(R.id.CalendarTitle);
				calTitle.setText(String.format("Monthly Activity Forecast for %s", ConditionLabels.speciesTitles[targetSpecies]));

				// The saved day is restored after the grid is drawn, so the month scan leaves the
				// chosen date unchanged.
				day = savedDay;
				saveDate();
				break;
			}

			// 44 = Google license text
			case 44: {
				setContentView(R.layout.google_license);

				// The license text comes straight from Google Play Services and is shown
				// unchanged.
				String lic = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(this.getBaseContext());

				TextView lt = (TextView) findViewById(R.id.GoogleLicenseText);
				lt.setText(lic);

				break;
			}

			// Unknown screen numbers draw nothing but still reach the tail below.
			default:
				break;
			}
			// Reset the flags so that double-messages don't happen.
			backPressed = false;
			// Clearing dirty here means the next call without new changes is treated as idle or as
			// a dialog-only pass.
			dirty = false;
			// Stores the screen index this pass ended on, including any redirect made by a case
			// above.
			saveScreen();
			// The loop ends after a single successful pass; only continue in cases 4, 27 and 32
			// runs it again.
			return;
		}
	}
}
