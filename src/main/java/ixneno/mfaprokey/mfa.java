/*
 * Keeps the fishing-forecast state for one activity and turns it into scored choice buttons.
 * loadSettings reads the saved conditions from the "MFAPrefs" preferences and resets any
 * out-of-range value to a default. analyzeConditions then copies those fields and the include
 * flags into the shared FishingModel and runs its calculation. Each create...Buttons method calls
 * analyzeConditions first, so the model matches the fields before any score is read. Buttons are
 * built only for options that clear a score threshold. When the estimated water temperature is in
 * use, the model's value is copied back into waterTemp and saved, so later reads see the estimate.
 */
package ixneno.mfaprokey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import android.content.Context;
import android.location.Criteria;
import android.widget.ImageButton;
import java.net.URL;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.DatePicker;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Most fields are package-private or public and act as state shared by the loading, analysis and
 * button-building methods. The integer condition fields are indices into the ConditionLabels name
 * arrays and are passed unchanged to the matching model setters.
 */
public class mfa extends FragmentActivity implements GoogleMap.OnMyLocationButtonClickListener {
	// Screens that put up the "Working..." dialog before they are drawn
	private static final boolean defaultFlags[] = new boolean[46];
	static {
		defaultFlags[0] = true;
		defaultFlags[3] = true;
		defaultFlags[6] = true;
		defaultFlags[7] = true;
		defaultFlags[8] = true;
		defaultFlags[19] = true;
		defaultFlags[20] = true;
		defaultFlags[27] = true;
		defaultFlags[29] = true;
		defaultFlags[32] = true;
		defaultFlags[35] = true;
		defaultFlags[37] = true;
		defaultFlags[38] = true;
		defaultFlags[39] = true;
		defaultFlags[40] = true;
		defaultFlags[41] = true;
		defaultFlags[42] = true;
		defaultFlags[43] = true;
	}
	// Dialog boxes
	Dialog infoDialog = null;
	
	/**
	 * Reads the include flags, then every condition with its own default, then clamps each value
	 * back into the range its name array or model expects, and ends with updateDaylight. For
	 * example, a stored WaterType of 9 fails the check against 7 and becomes 2.
	 */
	final void loadSettings()
	{
		// Load main forecast settings:
		
		loadIncludeFlags();
		
		// The same preference file and key names are written by syncWaterTemp and saveTechnique,
		// so a key renamed here must be renamed there too.
		SharedPreferences settings = getSharedPreferences("MFAPrefs", MODE_PRIVATE);
		waterClarity = settings.getInt("WaterClarity", 0);
		skyConditions = settings.getInt("SkyConditions", 0);
		day = settings.getInt("Day", 25);
		month = settings.getInt("Month", 6);
		year = settings.getInt("Year", 2011);
		// The -999 default lies outside the valid latitude and longitude range, so a missing value
		// always takes the fallback branch below.
		latitude = settings.getFloat("Latitude", -999.0f);
		longitude = settings.getFloat("Longitude", -999.0f);
		minute = settings.getInt("Minute", 0);
		hour = settings.getInt("Hour", 0);
		waterColor = settings.getInt("WaterColor", 0);
		waterLevel = settings.getInt("WaterLevel", 0);
		waterLevelTrend = settings.getInt("WaterLevelTrend", 0);
		waterType = settings.getInt("WaterType", 2);
		weather = settings.getInt("Weather", 0);
		windDirection = settings.getInt("WindDirection", 0);
		windSpeed = settings.getInt("WindSpeed", 0);
		waterTemp = settings.getInt("WaterTemp", 0);
		targetSpecies = settings.getInt("TargetSpecies", -1);
		structureType = settings.getInt("Structure", 0);
		coverType = settings.getInt("Cover", 0);
		techniqueType = settings.getInt("Technique", 0);
		lureType = settings.getInt("LureType", 21);
		lureSize = settings.getInt("LureSize", 1);
		lureColor = settings.getInt("LureColor", 0);
		
		// Load extra app settings:
		
		runCount = settings.getInt("RunCount", 0);
		runBeforeInPro = settings.getBoolean("RunBeforeInPro", false);
		clickedAnAd = settings.getBoolean("ClickedAnAd", false);
		pickedALocation = settings.getBoolean("PickedALocation", false);
		finishedAPlan = settings.getBoolean("FinishedAPlan", false);
		
		// Load other preferences:
		
		showOnlyLikely = settings.getBoolean("ShowOnlyLikelySpecies", true);
		
		// Valid clarity indices are 0 to 4; a stored 5 or -1 becomes 0, so
		// ConditionLabels.waterClarityNames is never indexed out of bounds later.
		if (waterClarity < 0 || waterClarity >= 5)
		{
			waterClarity = 0;
		}
		
		if (skyConditions < 0 || skyConditions >= 4)
		{
			skyConditions = 0;
		}
		
		// Check for bad lat/long
		
		if (latitude < -90.0f || latitude > 90.0f || longitude < -180.0f || longitude > 180.0f)
		{
			// The fallback fields themselves start at -999, so unless they were set elsewhere the
			// coordinates stay outside the valid range after this.
			latitude = fallbackLatitude;
			longitude = fallbackLongitude;
			// getRawOffset is in milliseconds, and integer division by 3600000 gives whole hours
			// truncated toward zero. For example, -18000000 gives -5, and 19800000 gives 5,
			// dropping the half hour.
			timeZoneOffset = Calendar.getInstance().getTimeZone().getRawOffset() / 3600000;
			updateLocationText();
		}
		
		// Check for bad time zone
		
		if (latitude < -90.0f || latitude > 90.0f || longitude < -180.0f || longitude > 180.0f)
		{
			timeZoneOffset = Calendar.getInstance().getTimeZone().getRawOffset() / 3600000;
		}
		
		if (waterColor < 0 || waterColor >= 4)
		{
			waterColor = 0;
		}
		
		if (waterLevel < 0 || waterLevel >= 4)
		{
			waterLevel = 0;
		}
		
		if (waterLevelTrend < 0 || waterLevelTrend >= 4)
		{
			waterLevelTrend = 0;
		}
		
		// Resets to 2, the same value used as the default when the key is missing.
		if (waterType < 0 || waterType >= 7)
		{
			waterType = 2;
		}
		
		if (weather < 0 || weather >= 4)
		{
			weather = 0;
		}
		
		if (windDirection < 0 || windDirection >= 5)
		{
			windDirection = 0;
		}
		
		if (windSpeed < 0 || windSpeed >= 5)
		{
			windSpeed = 0;
		}
		
		// Together with the next check this keeps waterTemp within 0 to 99; a stored 120 becomes
		// 99.
		if (waterTemp < 0)
		{
			waterTemp = 0;
		}
		
		if (waterTemp > 99)
		{
			waterTemp = 99;
		}
		
		// The range tests come before the array lookup, so speciesEnabled is never indexed out of
		// bounds. The missing-key default of -1 always lands here and selects species 0.
		if (targetSpecies < 0 || targetSpecies >= 28 || !FishingModel.speciesEnabled[targetSpecies])
		{
			targetSpecies = 0;
		}
		
		if (structureType < 0 || structureType >= 14)
		{
			structureType = 0;
		}
		
		if (coverType < 0 || coverType >= 13)
		{
			coverType = 0;
		}
		
		// As with species, a technique or lure that is in range but disabled in FishingModel is
		// replaced by the default.
		if (techniqueType < 0 || techniqueType >= 7 || !FishingModel.techniquesEnabled[techniqueType])
		{
			techniqueType = 0;
		}
		
		if (lureType < 0 || lureType >= 38 || !FishingModel.luresEnabled[lureType])
		{
			lureType = 21;
		}
		
		// An invalid size resets to 0, while a missing key reads as 1.
		if (lureSize < 0 || lureSize >= 11)
		{
			lureSize = 0;
		}
		
		if (lureColor < 0 || lureColor >= 12)
		{
			lureColor = 0;
		}
		
		// Runs last, so it sees the clamped values rather than the raw stored ones.
		updateDaylight();
	}

	/**
	 * Builds a newline-separated summary of water level, clarity and temperature. Calling
	 * loadSettings first replaces every in-memory condition with the saved one. For example, level
	 * 2, trend 1, clarity 0 and a manual 65 give level and clarity lines without trend or colour,
	 * then "Manually entered water temperature: 65 F".
	 */
	private String buildConditionsSummary()
	{
		String text = new String();
		
		loadSettings();
		
		text += "\nWater level: ";
		text += ConditionLabels.waterLevelNames[waterLevel];
		
		// Trend index 1 adds no text, so the level name stands alone.
		if (waterLevelTrend != 1)
		{
			text += " and ";
			text += ConditionLabels.waterLevelTrendNames[waterLevelTrend];
		}
		
		text += "\nWater clarity: ";
		text += ConditionLabels.waterClarityNames[waterClarity];
		
		// Colour is appended only when clarity is neither 0 nor 4 and colour is not 0.
		if (waterClarity != 0 && waterColor != 0 && waterClarity != 4)
		{
			text += " and ";
			text += ConditionLabels.waterColorNames[waterColor];
		}
		
		text += "\n";
		
		// syncWaterTemp may overwrite waterTemp with the model's estimate, so the value printed
		// below is the refreshed one.
		if (useEstimatedTemp)
		{
			syncWaterTemp();
			
			text += "Estimated ";
			
		}
		else
		{
			text += "Manually entered ";
		}
		
		text += "water temperature: ";
		text += waterTemp;
		text += " F";
		
		return text;
	}
	
	/**
	 * When the temperature is estimated, pushes every condition into the model, recalculates,
	 * records the day of the estimate, then adopts and saves the model's temperature. Otherwise it
	 * only hands the manual value to the model.
	 */
	private void syncWaterTemp()
	{
		if (useEstimatedTemp)
		{
			model.setWaterTemp(waterTemp);
			// ensureModel runs before the setters, and updateSunAndMoon refreshes daylightSaving and
			// timeZoneOffset before they are passed to the model below.
			ensureModel();
			updateSunAndMoon();
			model.setWaterClarity(waterClarity);
			model.setSkyConditions(skyConditions);
			model.setDay(day);
			model.setMonth(month);
			model.setYear(year);
			model.setDaylightSaving(daylightSaving);
			model.setTimeZoneOffset(timeZoneOffset);
			model.setLatitude(latitude);
			model.setLongitude(longitude);
			model.setMinute(minute);
			model.setHour(hour);
			model.setWaterColor(waterColor);
			model.setWaterLevel(waterLevel);
			model.setWaterLevelTrend(waterLevelTrend);
			model.setWaterType(waterType);
			model.setWeather(weather);
			model.setPressure(barometricPressure);
			model.setWindDirection(windDirection);
			model.setWindSpeed(windSpeed);
			model.setPressure(barometricPressure);
			model.calculate();
			
			SharedPreferences settings = getSharedPreferences("MFAPrefs", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			
			// Only the day of the year (1 to 366) is stored, not the year.
			Calendar now = Calendar.getInstance();	// Save day of year of estimate.

			editor.putInt("LastDateTempEstimated", now.get(Calendar.DAY_OF_YEAR));
			// commit writes synchronously, so the date is on disk before the new temperature is
			// saved.
			editor.commit();
			
			// Read only after calculate, so this is the freshly estimated value, not the one set
			// at the start.
			waterTemp = model.getWaterTemp();
			saveWaterTemp();
		}
		else
		{
			model.setWaterTemp(waterTemp);
		}
	}
/**
 * Counts visits to the help screen. Every third visit toggles diagnosticsMode and resets the count
 * to 0.
 */
	private int helpClickCount = 0;
	
	private void refreshAnalysis()
	{
		analyzeConditions();
	}

	/**
	 * Fixed order: prepare the model, refresh sun data, copy conditions, copy include flags, sync
	 * section flags, apply includes, calculate, settle the temperature, then select the target
	 * species.
	 */
	private void analyzeConditions()
	{
		ensureModel();
		updateSunAndMoon();
		model.setWaterClarity(waterClarity);
		model.setSkyConditions(skyConditions);
		model.setDay(day);
		model.setMonth(month);
		model.setYear(year);
		model.setDaylightSaving(daylightSaving);
		model.setTimeZoneOffset(timeZoneOffset);
		model.setLatitude(latitude);
		model.setLongitude(longitude);
		model.setMinute(minute);
		model.setHour(hour);
		model.setWaterColor(waterColor);
		model.setWaterLevel(waterLevel);
		model.setWaterLevelTrend(waterLevelTrend);
		model.setWaterType(waterType);
		model.setWeather(weather);
		model.setPressure(barometricPressure);
		model.setWindDirection(windDirection);
		model.setWindSpeed(windSpeed);
		
		// Loop bounds 38, 28 and 7 match the lengths of includeLures, includeSpecies and
		// includeTechniques.
		for (int i = 0; i < 38; i++)
		{
			model.setLureIncluded(i, includeLures[i]);
		}
		for (int i = 0; i < 28; i++)
		{
			model.setSpeciesIncluded(i, includeSpecies[i]);
		}
		for (int i = 0; i < 7; i++)
		{
			model.setTechniqueIncluded(i, includeTechniques[i]);
		}
		
		syncSectionFlags();
		
		// Includes are applied before calculate so the calculation sees the current exclusions.
		model.applyIncludes();
		model.calculate();
		
		// A manual temperature is pushed after calculate and takes the place of the model's own
		// value. An estimated one flows the other way, into waterTemp and storage.
		if (useEstimatedTemp == false)
		{
			model.setWaterTemp(waterTemp);
		}
		else
		{
			waterTemp = model.getWaterTemp();	// Use model's estimated temperature
			saveWaterTemp();
		}
		
		// Math.max turns the -1 "no species" value into 0.
		model.selectSpecies(Math.max(targetSpecies, 0), false);
	}

	public String forecastLabel = null;
	
	public String planLabel = null;
	
	public boolean planReady = false;

	public boolean resultsReady = false;
	
	public boolean tipsReady = false;

	public String adTextSize = "";
	
	public String adBackgroundColor = "";
	
	public String adTextColor = "";

	public String adviceText = "";

	public String adLinkUrl = "";

	public String adImageUrl = null;

	boolean tipShown = false;
	
	boolean resultShown = false;
	// Public string for QuickPick lure name
	public String lureName = null;

	public String forecastText = null;
	/**
	 * When a button builder leaves this non-null, the screen shows showErrorDialog and then calls
	 * ClickBack.
	 */
	String errorMessage = null;

	public String lastLureImageKey = "";

	public Drawable lureDrawable = null;

	public Drawable speciesDrawable = null;
	// Indicates if the user has explicitly picked his/her location
	private boolean pickedALocation = false;
	/**
	 * Set and saved once a full strategy (screen 27) has been built.
	 */
	private boolean finishedAPlan = false;
	/**
	 * Cleared each time the main menu (29) is drawn.
	 */
	private String extraQuery = null;
	
	public int runCount = 0;
	
	public boolean runBeforeInPro = false;
	
	public boolean firstLaunch = false;

	private boolean clickedAnAd = false;
	/**
	 * The first pass calls loadPreferences in place of the finishPending check.
	 */
	private boolean firstRun = true;
	
	/**
	 * -99 fills each of the four slots.
	 */
	int[] defaultSlots = new int[] { -99, -99, -99, -99 };

	/**
	 * slotValues, slotScores and slotCounts are parallel arrays of four entries each, indexed by
	 * the same slot number.
	 */
	int[] slotValues = new int[4];
	int[] slotScores = new int[4];
	int[] slotCounts = new int[4];

	public LinearLayout adLayout = null;

	boolean[] sectionFlags = new boolean[4];

	// Set by ServerStatusTask: validated by the check, or disabled by the server.
	boolean validated = false;
	boolean appDisabled = false;
	// Cleared by AdFetchTask when it is done.
	boolean adCheckRunning = false;
	// Set by TimeChangedListener when it moves the picker itself.
	boolean ignoreNextTimeChange = false;

	// Whether each group of the Options screen has anything included: brand-name lures,
	// species, lures and techniques.
	private void syncSectionFlags()
	{
		sectionFlags[0] = includeBrandedLures;
		sectionFlags[1] = false;
		for (boolean included : includeSpecies) sectionFlags[1] |= included;
		sectionFlags[2] = false;
		for (boolean included : includeLures) sectionFlags[2] |= included;
		sectionFlags[3] = false;
		for (boolean included : includeTechniques) sectionFlags[3] |= included;
	}

	// Start of the plan's depth sentence, from the chosen technique and structure.
	private String techniqueSummary()
	{
		return "Use " + FishingModel.techniqueNames[techniqueType].toLowerCase() + " around the "
				+ ConditionLabels.structureNames[structureType].toLowerCase();
	}

	// Makes the weather data current, as the weather and main menu screens do.
	private void prepareWeather()
	{
		if (!isLocationValid()) updateLocationText();
	}
	
	boolean fishCaught = false;

	/**
	 * Fallback coordinates start outside the valid range; loadSettings copies them when the saved
	 * location is invalid.
	 */
	float fallbackLatitude = -999.0f;

	float fallbackLongitude = -999.0f;

	/** Names of the the days of the week */
	// Date and time
	String[] dayNames = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
    /**
     * Left null until updateLocationText first needs it.
     */
	/**
	 * Its parser supplies the pressure and per-hour sky cover, wind, temperature and precipitation
	 * values for screen 39.
	 */
	WeatherFetcher weatherData = null;
	// Next solunar event: hour, minute and label
	int nextEventHour = -1;
	/**
	 * Refreshed when the hour in nextEventHour is drawn and again when the hourly list crosses
	 * midnight.
	 */
	int nextEventMinute = -1;
    /**
     * Numeric id of the screen being shown. Handlers change it and then call updateScreen to
     * redraw, and ClickBack maps each id to the one before it.
     */
	// Screen index handled by updateScreen()
	public int currentScreen = 0;
	/**
	 * Starts at -1 so the first pass never counts as leaving the map screen (3).
	 */
	public int lastScreen = -1;
	/**
	 * Text from getActionText, placed first in planText on screens 27 and 32.
	 */
	String actionText = null;
	/**
	 * On the strategy screen (27) this holds the lure size, the color when lureType is above 10,
	 * and the lure description.
	 */
	String lureText = null;
	/**
	 * Cover name for the strategy screen; structureText holds the structure name.
	 */
	String coverText = null;
	String structureText = null;
	/**
	 * An empty label means no solunar line is shown for the matching hour.
	 */
	String nextEventLabel = null;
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

	boolean detailsShown = false;

	String directionText = "";

	float ratingValue = 0.0f;
	/**
	 * The station's name: appended after the water type in the hourly forecast title; on the main
	 * menu, a name lets notes follow "Current conditions".
	 */
	String locationText = "";

	String noteText = "";
    /**
     * Set by ClickChangeLocation together with phase, which holds the screen to return to.
     * restoreScreen uses both and then clears this flag.
     */
	/**
	 * Set when a screen finds no usable location; while it is true, screens 5, 8 and 18 call
	 * initToday, startFreshEstimate or restoreScreen instead of drawing their layouts.
	 */
	boolean changeLocationPending = false;

	boolean planShown = false;
	/**
	 * Created lazily by ensureModel; methods that use it call ensureModel or syncModel before
	 * reading it.
	 */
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
	 * Records which screen asked for a location (13, 32 or 39) before the user is sent to screen
	 * 2.
	 */
	int phase = 0;
	/**
	 * Passed to model.setPressure on every analysis.
	 */
	double barometricPressure = 0.0;

	boolean busy = false;

	/**
	 * Array sizes set the index ranges used by the include loops and the button builders.
	 */
	/**
	 * Indexed by lure type 0 to 37, matching the 38-step loops below; Java starts every entry
	 * false.
	 */
	/**
	 * The array sizes 38, 28 and 7 must match the loop bounds in loadIncludeFlags, or that method
	 * will index past the end.
	 */
    /**
     * Index w of each include array matches check box id 1000+w (lures), 2000+w (species) or
     * 3000+w (techniques), and the lengths 38, 28 and 7 match the loop bounds in
     * addTechniqueOptions and loadPreferences.
     */
    /**
     * The sizes 38, 28 and 7 must match the loop bounds in ClickFilterDone and the preference keys
     * written there.
     */
	// Arrays for various options that can be determined or filled in directly
	boolean[] includeLures = new boolean[38];
	/**
	 * Size 28 matches the species loop on screens 19, 35, 38, 40 and 42.
	 */
	boolean[] includeSpecies = new boolean[28];
	/**
	 * Size 7 matches the technique loop on screen 23.
	 */
	/**
	 * Seven technique switches, all false until assigned elsewhere.
	 */
	boolean[] includeTechniques = new boolean[7];

	/**
	 * -999 is outside both valid ranges and marks "no location" for the checks in loadSettings.
	 */
	/**
	 * -999 means no location yet. Because saveLocation only accepts a staged value between -360
	 * and 360, this starting value is never saved.
	 */
    /**
     * -999 marks an unknown position. updateLocationText rejects it through its range check, and
     * ClickFishSameLocation tests for it.
     */
	/**
	 * The value -999 marks latitude and longitude as unset. ClickQuickPlan treats anything outside
	 * -360 to 360 as no location yet, while ClickQuickForecast accepts a latitude only when it is
	 * strictly between -90 and 90.
	 */
	// Location and spatial coordinates
	////////////////////////////////////////////////////////////////////////////////////////
	// variables
	////////////////////////////////////////////////////////////////////////////////////////
	float latitude = -999.0f;
	/**
	 * Same -999 marker as latitude; a latitude outside -360..360 means no location has been set.
	 */
	float longitude = -999.0f;

	int day = 1;
	/**
	 * month is 1-based, matching Calendar.MONTH + 1 in isLastUsedToday and loadPreferences, and
	 * normalizeTime keeps it within 1 to 12.
	 */
	/**
	 * Month is 1-based here, so month - 1 is passed to Calendar, DatePicker and monthNames.
	 */
	int month = 1;
	int year = 1;
	int minute = 1;
	int hour = 12;

	boolean manualTime = false;
	/**
	 * Set by updateSunAndMoon to whether the device time zone is in daylight time on the chosen
	 * date, and passed to model.setDaylightSaving.
	 */
	boolean daylightSaving = false;
	/**
	 * Replaced by updateSunAndMoon with the device's raw offset in hours on every analysis.
	 */
	/**
	 * Offset in hours. It is passed negated to AstronomyCalculator and unchanged to
	 * SunTimesCalculator and SolunarCalculator.
	 */
	/**
	 * Whole hours from UTC; loadPreferences replaces this -7 from the device time zone.
	 */
	
	/**
	 * ClickQuickForecast overwrites this with the raw zone offset in whole hours. Integer division
	 * truncates, so a +5:30 zone (19800000 ms) becomes 5.
	 */
	/**
	 * Passed to SolunarCalculator.computeEvents on screens 39 and 41.
	 */
	int timeZoneOffset = -7;
	// Conditions
	int waterType = 0;
	int waterLevel = 0;
	int waterLevelTrend = 0;
	int waterClarity = 0;
	int waterColor = 0;
	int weather = 0;
	int pressureLevel = 0;
	int cloudLevel = 0;
	int skyConditions = 0;
	int windSpeed = 0;
	int windDirection = 0;
	/**
	 * The plus and minus temperature buttons keep the typed value within 32 to 99.
	 */
	// Other information
	int waterTemp = 60;

	int planStep = 0;
	int planStructure = 0;
	int planCover = 0;
	int planTechnique = 0;
	int planLureType = 0;
	int planLureSize = 0;
	int planLureColor = 0;
	int planSpecies = 0;

	String lastMessage = null;

	/**
	 * When true, analysis and syncWaterTemp overwrite waterTemp with the model's value and save
	 * it.
	 */
	boolean useEstimatedTemp = true;
	// Checkbox state
	boolean showOnlyLikely = true;
	boolean showEmptyStructures = true;
	boolean filterCovers = true;
	boolean filterTechniques = true;
	boolean filterLures = true;
	boolean filterSizes = true;
	boolean filterColors = true;
	// Information about the target species and the fishing technique
	int targetSpecies = 0;

	boolean speciesChosen = false;
	boolean firstPlan = true;
	boolean planStarted = false;
	boolean planSaved = false;

	int lureScore = 0;
	int sizeScore = 0;
	int colorScore = 0;
	int previousSpecies = -99;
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

	String planText = "";
	String resultText = "";
	
	/**
	 * Parsed with Color.parseColor for the text of every generated button.
	 */
	String highlightColor = "#17304d";
	String lightColor = "#bcd3e5";

	boolean hasPending = false;
	/**
	 * Integer activity values filled by refreshHours; index 0 is the hour that was current when
	 * the refresh began, and each later index is one hour after it.
	 */
    /**
     * Holds Integer values, one per hourly chart column. drawActivityChart plots all of them but
     * labels only the first twelve.
     */
	/**
	 * Holds model.activity values in time order. ClickStartLater removes index 0 and appends
	 * a new value, and ClickStartEarlier removes index 12 and inserts at index 0. The size
	 * therefore stays constant, but remove(12) throws IndexOutOfBoundsException unless the list
	 * has at least 13 entries.
	 */
	// Hourly activity values
	ArrayList hourlyActivity = new ArrayList();
	// Dialogs and display stuff
	boolean dirty = false;

	boolean needsRefresh = true;
	// Map variables
	private GoogleMap map = null;
	/**
	 * Set to true on screen 3 just before setupMap is called.
	 */
	/**
	 * Cleared by setupMap once the map is set up or cannot be; left set while it waits for the
	 * map.
	 */
	private boolean mapPending = false;
	/**
	 * Stays null until screen 3 has been shown; after that, each pass consults it to handle
	 * mapFragment.
	 */
	private FragmentTransaction fragmentTransaction = null;

	private LocationListener locationListener = null;
	private LocationManager locationManager = null;
	private String locationProvider = null;
	private Location lastLocation = null;
	/**
	 * Reset to 0 before each fetchAd call and set from its return value, so it stays 0 when
	 * that call throws.
	 */
	private int adFetchResult = 0;

	/**
	 * Uses the deprecated Date setters, so the year is reduced by 1900 and the 1-based month by
	 * one. For example, month 7 becomes setMonth(6). It then checks whether the current time zone
	 * is in daylight time on that date and stores the result in daylightSaving. Finally it runs the
	 * static sun and rise/set calculators and stores the raw offset in whole hours.
	 */
	private void updateSunAndMoon()
	{
		Calendar calendar = Calendar.getInstance();
		TimeZone tz = TimeZone.getTimeZone(Time.getCurrentTimezone());
		Date dateZ = new Date();

		dateZ.setYear(year - 1900);
		dateZ.setMonth(month - 1);
		dateZ.setDate(day);

		daylightSaving = tz.inDaylightTime(dateZ);

		int timezone_offset = calendar.getTimeZone().getRawOffset() / 3600000;

		SunTimesCalculator.computeSunTimes(latitude, longitude, timezone_offset, year, month, day, daylightSaving);
		
		AstronomyCalculator.computeRiseSet(year, month, day, latitude, longitude, -timezone_offset, daylightSaving);

		timeZoneOffset = timezone_offset;
	}

	/**
	 * Scroll through available species and add buttons for them.
	 */
	final void createSpeciesButtons()
	{
		// Reloads the include flags so excluded species are skipped even if options changed since
		// the last load.
		loadIncludeFlags();
		
		try
		{
			// An analysis failure is reported, but buttons are still built from whatever state the
			// model holds.
			analyzeConditions();
		}
		catch (Exception e)
		{
			showError(e,"Analyze conditions for species buttons");
		}

		TableLayout ll = null;
		ClickListener cl = null;

		try
		{
			ll = (TableLayout) findViewById(R.id.DynamicTableLayout);
			// Clearing first keeps repeated calls from stacking duplicate buttons.
			ll.removeAllViews();
			cl = new ClickListener(this);
		}
		catch (Exception e)
		{
			// Without the layout or listener nothing can be built, so the method stops here.
			AlertDialog.Builder alert = new AlertDialog.Builder(
					mfa.this);
			alert.setTitle("Error");
			alert.setMessage("Couldn't create ClickListener");
			alert.show();

			return;
		}

		try
		{
			int likelySpeciesCount = 0;
			
			for (int species = 0; species < 28; species++)
			{
				// Disabled or excluded species are skipped before any scoring.
				if (FishingModel.speciesEnabled[species] == false || includeSpecies[species] == false)
				{
					continue;
				}

				Button button = new Button(this);
				button.setClickable(true);

				button.setText(ConditionLabels.speciesNames[species]);

				// The species is selected before its score and rating text are read.
				model.selectSpecies(species, false);
				
				// With the filter on, a score of 49 skips the species, while 50 keeps it.
				if (showOnlyLikely && model.getSpeciesScore(species) < 50)
				{
					// Skip creating button for unlikely species.
					continue;
				}
				
				// Counts only buttons actually added, so the alert below fires exactly when none
				// were shown.
				++likelySpeciesCount;
				
				if (currentScreen == 19)
				{
					button.append("\n(");
					button.append(model.getRatingText());
					button.append(")");
				}
				
				// Ids are offset by 1000, so species 7 gets id 1007.
				button.setId(1000 + species);
				button.setOnClickListener(cl);

				ll.addView(button);

				button.setTextColor(Color.rgb(0, 0, 0));
				// Species listed in the switch below replace this colour with an image. Others,
				// such as 2, 3, 4, 11, 18 and 27, keep the translucent red.
				button.setBackgroundColor(Color.argb(128, 255, 0, 0));

				switch (species)
				{
					case 0:
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.largemouth_bass_104b));
						break;
					case 1:
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.smallmouth_bass_104b));
						break;
					case 5:
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_bass_104b));
						break;
					case 6:
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.striped_bass_104b));
						break;
					case 7:
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.crappie_104b));
						break;
					case 8:
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bluegill_104b));
						break;
					case 9:
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.yellow_perch_104b));
						break;
					case 10:
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.walleye_104b));
						break;
					case 12:
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.northern_pike_104b));
						break;
					case 13:
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.musky_104b));
						break;
					case 14:
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.channel_cat_104b));
						break;
					case 15:
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_catfish_104b));
						break;
					case 16:
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_catfish_104b));
						break;
					case 17:
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.flathead_catfish_104b));
						break;
					case 19:
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.carp_104b));
						break;
					case 20:
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.rainbow_trout_104b));
						break;
					case 21:
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.brown_trout_104b));
						break;
					case 22:
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.brook_trout_104b));
						break;
					case 23:
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.lake_trout_104b));
						break;
					case 24:
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.coho_salmon_104b));
						break;
					case 25:
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.chinook_salmon_104b));
						break;
					case 26:
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.steelhead_104b));
						break;
					default:
						break;
				}
			}
			
			if (likelySpeciesCount == 0)
			{
				// No buttons to display, notify user.
				AlertDialog.Builder alert = new AlertDialog.Builder(mfa.this);
				alert.setTitle("Error");
				alert.setMessage("No likely species found.\nPlease try including more species in the Options screen or unchecking 'Show only likely species.'");
				alert.show();
			}
		}
		catch (Exception e)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(mfa.this);
			alert.setTitle("Error");
			alert.setMessage("Couldn't create buttons");
			alert.show();
		}
	}

	/**
	 * Scores each of the 14 structures with cover 0. errorMessage starts set and is cleared when
	 * any button is added, so a non-null value afterwards means none were shown.
	 */
	private void createStructureButtons()
	{
		analyzeConditions();
		TableLayout ll = (TableLayout) findViewById(R.id.StructureTableLayout);
		ll.removeAllViews();
		StructureButtonListener cl = new StructureButtonListener(this);

		errorMessage = new String("No appropriate structures found.");

		for (int structure = 0; structure < 14; structure++)
		{
			model.setStructureAndCover(structure, 0);
			int slotScore = (int) model.getStructureScore(structure);

			// A structure is shown when its score is 20 or more, or when showEmptyStructures is
			// false. In the second case every structure is shown whatever its score.
			if (slotScore > 19 || showEmptyStructures == false)
			{
				Button button = new Button(this);

				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank400x83));
				button.setTextColor(Color.parseColor(highlightColor));
				button.setClickable(true);
				button.setText(ConditionLabels.structureNames[structure]);
				button.append("\n(");
				// The score was truncated by the int cast, so 19.9 counts as 19 and fails the
				// threshold.
				button.append(FishingModel.scoreLabel(slotScore));
				button.append(")");
				button.setId(1000 + structure);

				ll.addView(button);

				button.setOnClickListener(cl);

				errorMessage = null;
			}
		}
	}

	private void createCoverButtons()
	{
		analyzeConditions();
		TableLayout ll = (TableLayout) findViewById(R.id.CoverTableLayout);
		
		CoverButtonListener cl = new CoverButtonListener(this);

		errorMessage = new String("No appropriate covers found.");

		for (int cover = 0; cover < 13; cover++)
		{
			// Scores each cover against the currently chosen structureType, so the structure must
			// be set before this runs.
			model.setStructureAndCover(structureType, cover);
			int slotScore = (int) model.getCoverScore(cover, true);

			if (slotScore > 19)
			{
				Button button = new Button(this);
				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank400x83));
				button.setTextColor(Color.parseColor(highlightColor));
				button.setClickable(true);

				button.setText(ConditionLabels.coverNames[cover]);
				button.append("\n(");
				button.append(FishingModel.scoreLabel(slotScore));
				button.append(")");
				button.setId(1000 + cover);

				ll.addView(button);

				button.setOnClickListener(cl);

				errorMessage = null;
			}
		}
	}

	private void createTechniqueButtons()
	{
		analyzeConditions();
		// Structure and cover are fixed once before the loop, so every technique is scored against
		// the same pair.
		model.setStructureAndCover(structureType, coverType);
		TableLayout ll = (TableLayout) findViewById(R.id.TechniqueTableLayout);
		TechniqueButtonListener cl = new TechniqueButtonListener(this);

		errorMessage = new String("No appropriate techniques found.");

		for (int technique = 0; technique < 7; technique++)
		{
			// Disabled or excluded techniques are skipped without scoring and never clear
			// errorMessage.
			if (FishingModel.techniquesEnabled[technique] == false || includeTechniques[technique] == false)
			{
				continue;
			}

			int slotScore = (int) model.getTechniqueScore(technique, true);

			if (slotScore > 19)
			{
				Button button = new Button(this);

				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank400x83));
				button.setTextColor(Color.parseColor(highlightColor));
				button.setClickable(true);

				button.setText(FishingModel.techniqueNames[technique]);
				button.append("\n(");
				button.append(FishingModel.scoreLabel(slotScore));
				button.append(")");
				button.setId(1000 + technique);

				ll.addView(button);

				button.setOnClickListener(cl);

				errorMessage = null;
			}
		}
	}

	/**
	 * Saves under the "Technique" key that loadSettings reads; commit writes synchronously.
	 */
	private void saveTechnique()
	{
		SharedPreferences.Editor editor = getSharedPreferences("MFAPrefs", MODE_PRIVATE).edit();

		editor.putInt("Technique", techniqueType);
		editor.commit();
	}

	/*
	 * Turns hourly weather readings and the user's saved choices into a fishing plan shown as text and
	 * button tables. lookupConditions reads values for the stored date and time from
	 * weatherData.parser and buckets them into small integer codes. It also estimates the water
	 * temperature and, from that, a weather code. computeTrends compares the stored hour with the next
	 * one. buildReport picks the best structure, cover, technique, lure type, size and color in that
	 * order, fixing each pick in the model before scoring the next. Most int fields mirror the model
	 * through syncModel, and the save methods persist them; any stage with no usable pick sets
	 * errorMessage and calls enterErrorScreen.
	 */
    // Only collects options to use when choosing the single best plan: the user may check some of
    // these boxes so that only the checked options are considered instead of all possible options.
 //indicates whether we need to update a screen
	boolean includeBrandedLures = true;
	
	/**
	 * -999 is the same sentinel value that the parser lookups below are tested against when data
	 * is missing.
	 */
	/**
	 * setupLocation stores the last known latitude in fixLatitude and the longitude in
	 * fixLongitude. They stay here until saveLocation copies them over.
	 */
	/**
	 * ClickQuickForecast and ClickSameConditions copy fixLatitude into latitude and fixLongitude
	 * into longitude.
	 */
	float fixLatitude = -999, fixLongitude = -999;
	String notes = "";
	float placeDistance = 0;
	boolean refreshNeeded = false;
	boolean estimating = false;
	/**
	 * When this is true on the quick plan, updateScreen returns right after buildQueryString,
	 * without drawing a layout or resetting dirty.
	 */
	boolean errorPending = false;
	
	/**
	 * Reset to -99 at the start of lookupConditions and left there when no temperature is found
	 * for the stored time.
	 */
	int airTemp = -99;
	
	/**
	 * Adds one button to the lure table for each lure type that is both available and included and
	 * that scores above 19. errorMessage is preset and cleared by the first button added, so it
	 * stays set only when nothing qualifies.
	 */
	private void populateLures()
	{
		Button button;
		analyzeConditions();
		model.setStructureAndCover(structureType, coverType);
		// syncModel also sets structure and cover one at a time after the combined
		// setStructureAndCover call, so the model sees all of the current selections before scoring.
		syncModel();
		TableLayout table = (TableLayout)findViewById(R.id.LureTypeTableLayout);
		LureTypeButtonListener otbListener = new LureTypeButtonListener(this);
		errorMessage = new String("No appropriate lures or baits found.");
		for (int attractorType = 0; attractorType < 38; attractorType++)
			if (FishingModel.luresEnabled[attractorType])
			if (includeLures[attractorType])
			{
				// The cast truncates, so a score of 19.9 becomes 19 and gets no button.
				int percent = (int)model.lureTypeScore(attractorType);
				if (percent > 19)
				{
					button = new Button(this);
					button.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank400x83));
					button.setTextColor(Color.parseColor(highlightColor));
					button.setClickable(true);
					button.setText(model.lureName(attractorType, targetSpecies));
					button.append("\n(");
					button.append(model.scoreLabel(percent));
					button.append(")");
					// The id is the lure type plus 1000, which ties each button to its lure type
					// for the shared listener.
					button.setId(attractorType + 1000);
					table.addView(button);
					button.setOnClickListener(otbListener);
					errorMessage = null;
				}

			}
	}

	private void saveLureType()
	{
		// Mode 0 is Context.MODE_PRIVATE; commit writes the value synchronously.
		SharedPreferences settings = getSharedPreferences("MFAPrefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("LureType", lureType);
		// Commit the edits.
		editor.commit();	
	}
	
	/**
	 * Calls ensureModel first so the setters never run on a null model.
	 */
	private void syncModel()
	{
		ensureModel();
		model.setTechnique(techniqueType);
		model.setLureType(lureType);
		model.setLureSize(lureSize);
		model.setLureColor(lureColor);
		model.setStructure(structureType);
		model.setCover(coverType);
	}

	/**
	 * Works like populateLures but over 12 colors, with no availability or include filter.
	 */
	private void populateColors()
	{
		Button button;
		analyzeConditions();
		model.setStructureAndCover(structureType, coverType);
		syncModel();
		TableLayout table = (TableLayout)findViewById(R.id.LureColorTableLayout);
		LureColorButtonListener otbListener = new LureColorButtonListener(this);
		errorMessage = new String("No appropriate colors found.");
		for (int colorType = 0; colorType < 12; colorType++) 
		{
			int percent = (int)model.lureColorScore(colorType);
			if (percent > 19)
			{
				button = new Button(this);
				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank400x83));
				button.setTextColor(Color.parseColor(highlightColor));
				button.setClickable(true);
				button.setText(model.lureColorNames[colorType]);
				button.append("\n(");
				button.append(model.scoreLabel(percent));
				button.append(")");
				button.setId(colorType + 1000);
				table.addView(button);
				button.setOnClickListener(otbListener);
				errorMessage = null;
			}

		}
	}	
	
	/**
	 * Returns true only when a temperature exists for the stored date and time; otherwise the
	 * cleared values stay in place and it returns false.
	 */
	private boolean lookupConditions()
	{
		// strPage names the current stage, so the error dialog shows how far the lookup got.
		String strPage = new String("Starting");
		try
		{
			weather = 0;
			windDirection = 0;
			skyConditions = 0;
			windSpeed = 0;
			airTemp = -99;
			barometricPressure = 0;
			// Runs the weather, sky, wind speed and wind direction save steps with the values just
			// cleared.
			resetValues();
			strPage = "Temp lookup";
			int t = weatherData.parser.temperatureAt(year, month, day, hour, minute);
			if (t != -999)
			{
				strPage = "Cloud lookup";
				int tc = weatherData.parser.skyCoverAt(year, month, day, hour, minute);
				strPage = "Wind lookup";
				int tw = weatherData.parser.windDirectionAt(year, month, day, hour, minute);
				int twv = weatherData.parser.windSpeedAt(year, month, day, hour, minute);
				airTemp = t;
				// Sky cover 80 gives 3, 60 gives 2 and 10 gives 1; a negative reading leaves the
				// code at 0.
				if (tc >= 75)
					skyConditions = 3;
				else if (tc >= 25)
					skyConditions = 2;
				else if (tc >= 0)
					skyConditions = 1;
				// barometricPressure receives the estimated pressure for the same moment.
				barometricPressure = weatherData.parser.pressureAt(year, month, day, hour, minute);
				// Degrees map to codes: 100 gives 3, 200 gives 2 and 300 gives 4; both 350 and 20
				// give 1.
				if (tw >= 45)
				{
					if (tw < 135)
						windDirection = 3;
					else if (tw < 225)
						windDirection = 2;
					else if (tw < 315)
						windDirection = 4;
					else
						windDirection = 1;
				}
				else
					windDirection = 1;
				// Thresholds are strict, so 17 gives 4, 10 gives 3, 4 gives 2 and 3 or less gives
				// 1.
				if (twv > 16)
					windSpeed = 4;
				else if (twv > 7)
					windSpeed = 3;			
				else if (twv > 3)
					windSpeed = 2;			
				else
					windSpeed = 1;			
				// estimate the water temperature with a fixed water type and clarity, then restore them
				int wt = waterType;
				int wc = waterClarity;
				waterClarity = 2;
				waterType = 2; 
				saveWaterClarity();
				saveWaterTypeAndLocation(false);
				strPage = "Water temp calculation";
				// estimating is forced true around the water temperature estimate and restored
				// from se near the end, once the weather code is set.
				boolean se = estimating;
				estimating = true;
				saveWeatherManual();
				syncWaterTemp();
				waterType = wt;
				waterClarity = wc;
				saveWaterClarity();
				saveWaterTypeAndLocation(false);
				int high, low;		
				int wt2 = waterTemp;
				// compare the air temperature with a band around the water temperature
				if (model.seasonType == 2 || model.seasonType == 3)
				{
					high = wt2 + 10;
					low = wt2 - 10;
				}
				else
				{
					if (model.seasonType == 1)
						high = wt2 + 25;
					else
						high = wt2;
					if (model.seasonType == 1)
						low = wt2 + 5;
					else
						low = wt2 - 20;
				}
				// With seasonType 1 and water at 60 the band is 65 to 85: air at 90 gives 1, at 70
				// gives 2 and at 60 gives 3. Season types 2 and 3 use 50 to 70, and other types
				// use 40 to 60.
				if (t > high)
					weather = 1;
				else if (t < low)
					weather = 3;
				else
					weather = 2;
				// Runs again after the user's own water type and clarity are restored, so the
				// estimate no longer uses the fixed values.
				syncWaterTemp();
				estimating = se;
				saveWeatherManual();
				return true;
			}
			else
				resetValues();
		}
		catch (Exception e)
		{
			// Any exception shows the last stage label in a dialog, and control falls through to
			// return false.
			AlertDialog.Builder alertDialog;
			alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("Error");
			alertDialog.setMessage(strPage);
			alertDialog.show();
		}
		return false;
	}		

	
	private void resetValues()
	{
		saveWeather();
		saveSkyConditions();
		saveWindSpeed();
		saveWindDirection(); 
	}

	/**
	 * Builds the model on first use only and runs analyzeConditions right after creating it.
	 */
	private void ensureModel()
	{
		if (model == null)
		{
			model = new FishingModel();
			analyzeConditions();
		}
	}
	
	// trend codes: 1 wind shift, 2/3 wind speed rising/falling, 4/5 cloud cover rising/falling
	final void computeTrends()
	{
		// Each of the three checks needs a temperature at both the stored hour and the next hour,
		// so a missing hour adds no trend.
		ensureModel();
		int windDirTrend = 0;
		int windSpeedTrend = 0;
		int skyCoverTrend = 0;
		// Clears trends from any earlier call before adding new ones.
		model.resetTrends();
		if (weatherData.parser.temperatureAt(year, month, day, hour, minute) != -999 && weatherData.parser.temperatureAt(year, month, day, hour + 1, minute) != -999)
		{
			int dir0 = weatherData.parser.windDirectionAt(year, month, day, hour, minute);
			int dir1 = weatherData.parser.windDirectionAt(year, month, day, hour + 1, minute);
			// The change is wrapped into the range -180 to 180. Going from 350 to 10 gives -340,
			// which becomes 20 and adds no shift; going from 10 to 60 gives 50, which is above 33
			// and adds trend 1.
			dir0 = dir1 - dir0;
			if (dir0 > 180)
				dir0 = dir0 - 360;
				else if (dir0 < -180)
					dir0 = dir0 + 360;
			if (Math.abs(dir0) > 33)
				windDirTrend = 1;
		}
		if (windDirTrend > 0)
			model.addTrend(windDirTrend);
		if (weatherData.parser.temperatureAt(year, month, day, hour, minute) != -999 && weatherData.parser.temperatureAt(year, month, day, hour + 1, minute) != -999)
		{
			int ws0 = weatherData.parser.windSpeedAt(year, month, day, hour, minute);
			int ws1 = weatherData.parser.windSpeedAt(year, month, day, hour + 1, minute);
			// The change must be more than 6 either way, so a move from 5 to 12 adds a rising
			// trend and 5 to 11 adds none.
			if (ws1 > ws0 + 6)
				windSpeedTrend = 2;
			else if (ws1 < ws0 - 6)
				windSpeedTrend = 3;
		}
		if (windSpeedTrend > 0)
			model.addTrend(windSpeedTrend);
		if (weatherData.parser.temperatureAt(year, month, day, hour, minute) != -999 && weatherData.parser.temperatureAt(year, month, day, hour + 1, minute) != -999)
		{
			int sc0 = weatherData.parser.skyCoverAt(year, month, day, hour, minute);
			int sc1 = weatherData.parser.skyCoverAt(year, month, day, hour + 1, minute);
			// Sky cover must move by more than 20 points within the hour to add a trend.
			if (sc1 > sc0 + 20)
				skyCoverTrend = 4;
			else if (sc1 < sc0 - 20)
				skyCoverTrend = 5;
		}
		if (skyCoverTrend > 0)
			model.addTrend(skyCoverTrend);
	}	
		
	private void updateDaylight() 
	{
	    // Date uses years counted from 1900 and months counted from 0, so the stored one-based
	    // values are shifted before asking whether the device time zone is in daylight time.
	    TimeZone tz = TimeZone.getTimeZone(Time.getCurrentTimezone());
	    Date date = new Date();
	    date.setYear(year-1900);
	    date.setMonth(month-1);
	    date.setDate(day);
	    daylightSaving = tz.inDaylightTime(date);
	}

	/**
	 * Returns the full plan text, or an empty string when any stage finds no positive pick. In
	 * that case the failing stage has already set errorMessage and entered the error screen.
	 */
	private String buildReport()
	{
		String report = "";
		errorPending = false;
		errorMessage = null;
		estimating = false;
		// Clears estimating and saves that state before loadSettings reloads the stored
		// selections.
		saveWeatherManual();
		loadSettings();
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar months count from 0, hence the +1.
		month = calendar.get(Calendar.MONTH) + 1; 
		day = calendar.get(Calendar.DATE);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		saveDate();
		saveTime();
		String strPage;
		actionText = new String();
		lureText = new String();
		coverText = new String();
		structureText = new String();
		summaryText = new String();
		strPage = new String();
		int i;
		refreshAnalysis();
		strPage = strPage.concat("Best bets for ").concat(model.techniqueNames[techniqueType]).concat(" for ").concat(ConditionLabels.speciesNames[targetSpecies]).concat(" right now:\n\n");
		summaryText = summaryText.concat(ConditionLabels.speciesPlurals[targetSpecies]).concat(" are currently ").concat(model.activityDescription).concat(".\n");
		strPage = strPage.concat(summaryText);
		float score, bestScore;
		structureType = 0;
		bestScore = 0;
		// The comparison is strict, so ties keep the lowest index; if every score is 0 or less,
		// bestScore stays 0 and the structure stage fails.
		for (int attractorType = 0; attractorType < 14; attractorType++)
		{
			model.setStructureAndCover(attractorType, 0);
			score = model.getStructureScore(attractorType);
			if (score > bestScore)
			{
				bestScore = score;
				structureType = attractorType;
			}					
		} 			
		if (bestScore > 0)
		{
		  structureText = structureText.concat(ConditionLabels.structureNames[structureType]); 
			strPage = strPage.concat("Best structures: ");
			i = 1;
			for (int attractorType = 0; attractorType < 14; attractorType++)
				if (i < 4)
				{
					model.setStructureAndCover(attractorType, 0);
					score = model.getStructureScore(attractorType);
					// Lists up to two more structures scoring above 70% of the best; with a best
					// of 10, any other structure above 7 is added.
					if (score > 7 * bestScore / 10 && i < 3 && attractorType != structureType) 
					{
						structureText = structureText.concat(", ");
						structureText = structureText.concat(ConditionLabels.structureNames[attractorType]);
						i++;
					}					
				}   
			strPage = strPage.concat(structureText).concat("\n");
			model.setStructure(structureType);
			saveStructure();
			coverType = 0;
			bestScore = 0;
			// Cover is scored with the chosen structure fixed in the model and uses the same
			// strict, lowest-index tie rule.
			for (int attractorType = 0; attractorType < 13; attractorType++)
			{
				model.setStructureAndCover(structureType, attractorType);
				score = model.getCoverScore(attractorType, true);
				if (score > bestScore)
				{
					bestScore = score;
					coverType = attractorType;
				}					
			} 			
			if (bestScore > 0)
			{
				strPage = strPage.concat("Best cover: ");
				coverText = coverText.concat(ConditionLabels.coverNames[coverType]);
				i = 1;
				for (int attractorType = 0; attractorType < 13; attractorType++)
					if (i < 4)
					{
						model.setStructureAndCover(structureType, attractorType);
						score = model.getCoverScore(attractorType, true);
						if (score > 0.7F * bestScore && i < 3 && attractorType != coverType)
						{
							coverText = coverText.concat(", ");
							coverText = coverText.concat(ConditionLabels.coverNames[attractorType]);
							i++;
						}					
					}	
				strPage = strPage.concat(coverText).concat("\n");
				model.setCover(coverType);
				saveCover();
				model.setStructureAndCover(structureType, coverType);
				bestScore = 0;
				// The technique chosen on a previous run gets a one-point bonus in both technique
				// passes, which keeps the pick from flipping on small score changes.
				int oldTechnique = techniqueType;
				for (int attractorType = 0; attractorType < 7; attractorType++)
				{
					model.setStructureAndCover(structureType, coverType);
					score = model.getTechniqueScore(attractorType, true); 
					if (attractorType == oldTechnique)
						score++; // hysteresis
					if (attractorType == 0)
						score += 2; // bias toward the first technique
					if (score > bestScore)
					{
						bestScore = score;
						techniqueType = attractorType;
					}
				} 			
				if (bestScore > 1)
				{
					strPage = strPage.concat("Best technique: ");
					actionText = actionText.concat(", ");
					actionText = actionText.concat(model.techniqueNames[techniqueType]);
					strPage = strPage.concat(actionText).concat("\n");
					model.setTechnique(techniqueType);
					saveTechnique();
					model.setTechnique(techniqueType);
					bestScore = 0;
					// This starting value is replaced by the first type with a positive score; if
					// no type scores above 0, the lure stage fails.
					lureType = 21;
					for (int attractorType = 0; attractorType < 38; attractorType++)
						if (model.luresEnabled[attractorType])
						if (includeLures[attractorType])
						{
							score = model.lureTypeScore(attractorType);
							// on a tie, prefer a type above 10 over one at or below 10
							if ((score > bestScore) || ((score == bestScore) && (attractorType > 10) && (lureType <= 10)))
							{
								bestScore = score;
								lureType = attractorType;
							}
						}
					if (bestScore > 0)
					{
						strPage = strPage.concat("Best lures/baits: ");
						lureText = lureText.concat(model.describeLure(lureType, 10, targetSpecies));
						i = 1;
						// Adds up to two more included lure types scoring above 70% of the best
						// one.
						for (int attractorType = 0; attractorType < 38; attractorType++)
							if (model.luresEnabled[attractorType])
							if (includeLures[attractorType])
							{
								if (attractorType != lureType)
								{
									score = model.lureTypeScore(attractorType);
									if (score > 0.7F * bestScore && i < 3)
									{
										lureText = lureText.concat(", ");
										lureText = lureText.concat(model.describeLure(attractorType, 10, targetSpecies));
										i++;
									}					
								}
							}	
						strPage = strPage.concat(lureText).concat("\n");
						model.setLureType(lureType);
						saveLureType();
						{
							bestScore = 0;
							// Sizes 0 to 10 are scored with the same strict rule, so lureSize ends
							// on the first size that reaches the top score.
							lureSize = 1;
							for (int attractorType = 0; attractorType < 11; attractorType++)
							{
								score = model.lureSizeScore(attractorType);
								if (score > bestScore)
								{
									bestScore = score;
									lureSize = attractorType;
								}					
							}		 
							lureText = "";
							lureText = lureText.concat(model.describeLure(lureType, lureSize, targetSpecies));
							if (bestScore > 0)
							{
								strPage = strPage.concat("Best lure/bait sizes: ");
								lureText = lureText.concat(", ");
								// a is the first size reaching the top score. The range closes at
								// the first lower-scoring size whose predecessor lies above
								// lureSize. With sizes 3, 4 and 5 at the top and 6 lower, a is 3
								// and b is 5, and the text reads "3 to 5 inches".
								i = 0;
								int a, b, c;
								a = 0;
								b = 0;
								for (int attractorType = 0; attractorType < 11; attractorType++)
									if (i < 4)
									{
										score = model.lureSizeScore(attractorType);
										if (score >= bestScore)
										{
											if (i == 0)
											{
												strPage = strPage.concat(ConditionLabels.lureSizeNames[attractorType]);
												lureText = lureText.concat(ConditionLabels.lureSizeNames[attractorType]);
												a = attractorType;
												i++;
											}
											// b follows the top sizes, so it ends on the last one
											// when no upper size is written
											if (i == 1)
												b = attractorType;
										}
										else
										{
											if (i == 1)
											{
												c = attractorType - 1;
												if (c > lureSize)
												{
													b = c;
													strPage = strPage.concat(" to ");
													strPage = strPage.concat(ConditionLabels.lureSizeNames[b]);
													strPage = strPage.concat(" inches");
													lureText = lureText.concat(" to ");
													lureText = lureText.concat(ConditionLabels.lureSizeNames[b]);
													lureText = lureText.concat(" inches");
													i++;									
												}
											}
										}
									}
								// i still equal to 1 means no upper size was written, so only the
								// unit is appended.
								if (i == 1)
								{
									strPage = strPage.concat(" inches");
									lureText = lureText.concat(" inches");
								}
								strPage = strPage.concat("\n");
								// The midpoint uses integer division, so the range 3 to 5 sets
								// lureSize to 4.
								c = (a + b) / 2;
								lureSize = c;
								model.setLureSize(lureSize);
								saveLureSize();
								bestScore = 0; 
								lureColor = 0;
								for (int attractorType = 0; attractorType < 12; attractorType++)
								{
									score = model.lureColorScore(attractorType);
									if (score > bestScore)
									{
										bestScore = score;
										lureColor = attractorType;
									}					
								}								
								if (bestScore > 0)
								{
									strPage = strPage.concat("Best colors: ");
									strPage = strPage.concat(model.lureColorNames[lureColor]);
									lureText = lureText.concat(", ");
									lureText = lureText.concat(model.lureColorNames[lureColor]);
									i = 1;
									for (int attractorType = 0; attractorType < 12; attractorType++)
										if (i < 4)
										{
											score = model.lureColorScore(attractorType);
											// Other colors within 90% of the best are counted
											// toward the limit of four. They are added to the text
											// only when lureType is above 10.
											if (score >= 0.9F * bestScore && i < 4 && attractorType != lureColor)
											{
												if (lureType > 10)
												{
													strPage = strPage.concat(", ");
													strPage = strPage.concat(model.lureColorNames[attractorType]);
													lureText = lureText.concat(", ");
													lureText = lureText.concat(model.lureColorNames[attractorType]);
												}
												i++;
											}
										}		
									strPage = strPage.concat("\n");
									model.setLureColor(lureColor);
									saveLureColor(); 
									// The model gets every selection before prepareStrategy and
									// finishStrategy run, and the depth bounds are read only
									// after both.
									syncModel();
									model.prepareStrategy();
									model.finishStrategy();
									// Technique 5, or a target area type of 0, gives the plain
									// phrasing; otherwise the sentence starts from
									// techniqueSummary.
									if ((techniqueType == 5) || (model.targetAreaType() == 0))
									    strPage = strPage.concat("Concentrate your efforts in areas ");
									else
									{
									    actionText = techniqueSummary();
									    strPage = strPage.concat(actionText).concat(" and target areas ");
									}
									// Equal bounds print a single depth instead of a range.
									if (model.getMinDepth() < model.getMaxDepth())
									    strPage = strPage.concat(String.format("%d to %d feet deep.", model.getMinDepth(), model.getMaxDepth()));
									else
									    strPage = strPage.concat(String.format("around %d feet deep.", model.getMinDepth()));
									strPage = strPage.concat("\nUnder these conditions your prospects with this fishing plan are ");
									summaryText = model.describeProspects((int)model.getProspectScore());
									strPage = strPage.concat(summaryText);
									strPage = strPage.concat(".\n");			
									// The second technique pass scales each technique score by the
									// chosen lure's score divided by 100, so 80 and 50 give 40. It
									// keeps the hysteresis bonus but not the bias toward the first
									// technique.
									bestScore = 0;
									for (int attractorType = 0; attractorType < 7; attractorType++)
									{
										model.setStructureAndCover(structureType, coverType);
										model.setTechnique(attractorType); 
										score = model.getTechniqueScore(attractorType, true) * model.lureTypeScore(lureType) / 100;
										if (attractorType == oldTechnique)
											score++; // hysteresis
										if (score > bestScore)
										{
											bestScore = score;
											techniqueType = attractorType;
										}
									} 			
									if (bestScore > 1)
									{
										strPage = strPage.concat("Best technique: ");
										actionText = actionText.concat(", ");
										actionText = actionText.concat(model.techniqueNames[techniqueType]);
										strPage = strPage.concat(actionText).concat("\n");
										model.setTechnique(techniqueType);
										saveTechnique();
										// The only place report is assigned; every other branch
										// returns the empty string.
										report = strPage;
									}
									else
									{
										errorMessage = new String("No appropriate techniques found.");
										enterErrorScreen();
									}
								}
								else
								{
									errorMessage = new String("No appropriate lure colors found.");
									enterErrorScreen();
								}
							}
							else
							{
								errorMessage = new String("No appropriate lure size found.");
								enterErrorScreen();
							}
						}
					}
					else
					{
						errorMessage = new String("No appropriate lures or baits found.");
						enterErrorScreen();
					}
				}
				else
				{
					errorMessage = new String("No appropriate techniques found.");
					enterErrorScreen();
				}
			}
			else
			{
				errorMessage = new String("No appropriate covers found.");
				enterErrorScreen();
			}
		}
		else
		{
			errorMessage = new String("No appropriate structures found.");
			enterErrorScreen();
		}
		return report;
	}

	/*
	 * Holds the state of a fishing forecast screen and turns location, date and weather data into
	 * display text. setupLocation picks a location provider, subscribes to it and stages the last
	 * known fix in fixLatitude and fixLongitude. saveLocation then copies that fix into latitude and
	 * longitude and stores it in the MFAPrefs preferences, which also keep the target species, the
	 * estimated-temperature flag and the include flags. The solunar text, weather text, hourly
	 * activity values and sun and moon times all read the shared latitude, longitude, date, time and
	 * timeZoneOffset fields, so those fields must be set before any of them is built. fetchAd
	 * starts a background task that fills a given layout.
	 */

	boolean cacheLoaded = false;
	int activityLevel = 0;
	int counter = 0;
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
	int cloudCover = 0;
	int currentWindSpeed = 0;
	int currentWindDirection = 0;

	/**
	 * Each step is skipped when its result already exists, so repeated calls reuse the manager,
	 * provider and listener. Only the update request and the last-known-location read run again on
	 * every call.
	 */
	private void setupLocation() {
		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		if (locationProvider == null) {
			if (locationManager != null) {
				Criteria crit = new Criteria();
				crit.setAccuracy(Criteria.ACCURACY_FINE);
				crit.setAltitudeRequired(false);
				crit.setBearingRequired(false);
				crit.setPowerRequirement(Criteria.NO_REQUIREMENT);
				crit.setSpeedRequired(false);
				crit.setCostAllowed(true);
				// With enabledOnly set to false, disabled providers are also considered. Fine
				// accuracy is tried first, and coarse accuracy only when no provider matches.
				locationProvider = locationManager.getBestProvider(crit, false);
				if (locationProvider == null) {
					crit.setAccuracy(Criteria.ACCURACY_COARSE);
					locationProvider = locationManager.getBestProvider(crit, false);
				}
			}
		}
		if (locationProvider != null && locationManager != null && locationListener == null) {
			locationListener = new LocationUpdateListener(this);
		}
		if (locationProvider != null && locationManager != null && locationListener != null) {
			// Asks for updates no more often than every 60000 ms or every 400 m of movement.
			locationManager.requestLocationUpdates(locationProvider, 60000, 400, locationListener);
			lastLocation = locationManager.getLastKnownLocation(locationProvider);
			if (lastLocation != null) {
				// The fix is only staged here; latitude and longitude do not change until
				// saveLocation runs.
				fixLatitude = (float) lastLocation.getLatitude();
				fixLongitude = (float) lastLocation.getLongitude();
			}
		}
	}
	
	/**
	 * Returns false while the staged latitude is still outside (-360, 360), for example the -999
	 * start value. The longitude is copied without a range check. commit writes synchronously, so
	 * the stored values are on disk when this returns.
	 */
	private boolean saveLocation() {
		boolean ok = false;
		if (fixLatitude < 360.0f && fixLatitude > -360.0f) {
			latitude = fixLatitude;
			longitude = fixLongitude;
			updateLocationText();
			SharedPreferences settings = getSharedPreferences("MFAPrefs", 0);
			SharedPreferences.Editor prefsEditor = settings.edit();
			prefsEditor.putFloat("Longitude", longitude);
			prefsEditor.putFloat("Latitude", latitude);
			prefsEditor.commit();
			ok = true;
		}
		return ok;
	}

	private void saveTargetSpecies() {
		SharedPreferences settings = getSharedPreferences("MFAPrefs", 0);
		SharedPreferences.Editor prefsEditor = settings.edit();
		prefsEditor.putInt("TargetSpecies", targetSpecies);
		prefsEditor.commit();
	}

	private void saveUseEstimatedTemp() {
		SharedPreferences settings = getSharedPreferences("MFAPrefs", 0);
		SharedPreferences.Editor prefsEditor = settings.edit();
		prefsEditor.putBoolean("UseEstimatedTemp", useEstimatedTemp);
		prefsEditor.commit();
	}

	private void loadIncludeFlags() {

		SharedPreferences settings = getSharedPreferences("MFAPrefs", 0);
		for (int i = 0; i < 38; ++i) {
			// Keys are zero-padded to two digits, for example i = 5 gives "IncludeLure05". A
			// missing key defaults to true, so every item counts as included until it is stored as
			// false.
			String key = String.format("IncludeLure%02d", i);
			includeLures[i] = settings.getBoolean(key, true);
		}
		for (int i = 0; i < 28; ++i) {
			String key = String.format("IncludeSpecies%02d", i);
			includeSpecies[i] = settings.getBoolean(key, true);
		}
		for (int i = 0; i < 7; ++i) {
			String key = String.format("IncludeTechnique%02d", i);
			includeTechniques[i] = settings.getBoolean(key, true);
		}
		includeBrandedLures = settings.getBoolean("IncludeBrandedLures", true);

	}
	
	/**
	 * Clears the lure and ad image fields before the task starts, so values from an earlier
	 * fetch are not kept. Returns 0 once the task has started, and -1 if building the URL,
	 * starting the task or sleeping throws.
	 */
	private int fetchAd(LinearLayout layout) {
		int result = 0;
		lureImageKey = null;
		lureName = null;
		adImageUrl = null;
		adLayout = layout;
		isLoading();
		try {
			String surl = "http://www.ads-service.example/mfaga.php";
			// For example, runCount 3 with clickedAnAd set gives "?rc=3&ca=1". extraQuery is
			// appended as it stands, so it must begin with "&" to form another parameter.
			surl = surl + String.format("?rc=%d", runCount);
			if (clickedAnAd) {
				surl = surl + "&ca=1";
			}
			if (extraQuery != null && extraQuery.length() > 0) {
				surl = surl + extraQuery;
			}

			// Only spaces are percent-encoded; every other character in the query passes through
			// unchanged.
			surl = surl.replace(" ", "%20");
			URL url = new URL(surl);
			// the content is loaded in the background and put into the layout
			AdFetchTask task = new AdFetchTask();
			task.setActivity(this);
			task.setLayout(layout);
			fetchStarted = true;
			adLureImage = null;
			adImage = null;
			task.execute(new URL[] { url });
			// Blocks the calling thread for one second after the task has started.
			Thread.sleep(1000);
		}
		catch (Exception ex) {
			result = -1;
		}
		return result;
	}

	public String lureImageKey = null;
	public Drawable adLureImage = null;
	public Drawable adImage = null;

	public boolean fetchStarted = false;
	
	/**
	 * Builds one line each for moonrise, moonset, moon phase and the major and minor solunar
	 * periods. moonRiseSet records whether a line has already been written, so a newline goes only
	 * between lines.
	 */
	private String buildSolunarText(
			int calcYear,
			int calcMonth,
			int calcDay,
			int startHour,
			int endHour,
			boolean requireSolunar,
			boolean skipInvalidSunMoonTimes,
			boolean showMoonPhase,
			boolean showTimes
			) {
		AstronomyCalculator moonCalc = new AstronomyCalculator();
		// Rise and set times use the date passed in, while the phase and the solunar calculator
		// below use the year, month and day fields.
		moonCalc.computeRiseSet(calcYear, calcMonth, calcDay, latitude, longitude, -timeZoneOffset, daylightSaving);
		// moon age within its cycle for the current date; the month is passed zero-based
		double moonAgeRadians = AstronomyCalculator.computeMoonPhase(year, month - 1, day);
		// The value is treated as a fraction of the lunar cycle, where 0.5 gives 100% lit. For
		// example, age 0.25 becomes 0.2611, so fractionLit is 0.2611, percentLit is 52 and the
		// text says waxing. Age 0.75 becomes 0.7611, giving 47% and waning. Values past 1 are
		// wrapped.
		moonAgeRadians += 0.0111;
		if (moonAgeRadians < 0) {
			moonAgeRadians += 1.0;
		}
		if (moonAgeRadians >= 1.0) {
			moonAgeRadians -= 1.0;
		}
		double fractionLit = 0.5 - Math.abs(0.5 - moonAgeRadians);
		int percentLit = (int) (2 * 100 * fractionLit);
		String phaseText = new String(String.format("Moon phase: %d", percentLit));
		phaseText = phaseText + "% lit and ";
		if (moonAgeRadians < 0.5) {
			phaseText = phaseText + "waxing";
		}
		else {
			phaseText = phaseText + "waning";
		}

		int moonRiseHour = moonCalc.getRiseHour();
		int moonRiseMinute = moonCalc.getRiseMinute();

		int moonSetHour = moonCalc.getSetHour();
		int moonSetMinute = moonCalc.getSetMinute();

		String moonRiseTime = new String("Moonrise: ");
		String moonSetTime = new String("Moonset: ");
		if (moonRiseHour >= 0) {
			String pmam;
			if (moonRiseHour >= 12) {
				pmam = new String("PM");
			}
			else {
				pmam = new String("AM");
			}
			// Converts to a 12-hour clock: 0 becomes 12 AM, 12 stays 12 PM and 15 becomes 3 PM.
			int moonRiseHour12 = (moonRiseHour % 12);
			if (moonRiseHour12 == 0) {
				moonRiseHour12 = 12;
			}
			moonRiseTime = moonRiseTime + String.format("%d:%02d ", moonRiseHour12, moonRiseMinute);
			moonRiseTime = moonRiseTime + pmam;
		}
		else {
			moonRiseTime = moonRiseTime + "None";
		}
		if (moonSetHour >= 0) {
			String pmam;
			if (moonSetHour >= 12) {
				pmam = new String("PM");
			}
			else {
				pmam = new String("AM");
			}
			int moonSetHour12 = (moonSetHour % 12);
			if (moonSetHour12 == 0) {
				moonSetHour12 = 12;
			}
			moonSetTime = moonSetTime + String.format("%d:%02d ", moonSetHour12, moonSetMinute);
			moonSetTime = moonSetTime + pmam;
		}
		else {
			moonSetTime = moonSetTime + "None";
		}

		String result = new String();
		boolean moonRiseSet = false;

		// These window checks compare moonRiseHour and moonSetHour on the 24-hour clock, so a 15:00
		// moonrise is compared as 15. With requireSolunar set, moonrise needs an hour strictly
		// above startHour, while moonset accepts an hour equal to it.
		if (showTimes) {
			// When skipInvalidSunMoonTimes is set, a negative hour (no event) leaves that line
			// out. Otherwise the "None" text is still subject to the window check.
			if (skipInvalidSunMoonTimes && moonRiseHour < 0) {
			}
			else {
				if (requireSolunar) {
					if (moonRiseHour >= 0 && moonRiseHour > startHour && moonRiseHour <= endHour) {
						result = result + moonRiseTime;
						moonRiseSet = true;
					}
				}
				else {
					if (moonRiseHour >= startHour && moonRiseHour <= endHour) {
						result = result + moonRiseTime;
						moonRiseSet = true;
					}
				}
			}

			if (skipInvalidSunMoonTimes && moonSetHour < 0) {
			}
			else {
				if (requireSolunar) {
					if (moonSetHour >= 0 && moonSetHour >= startHour && moonSetHour <= endHour) {
						if (moonRiseSet) {
							result = result + "\n";
						}
						moonRiseSet = true;
						result = result + moonSetTime;
					}
				}
				else {
					if (moonSetHour >= startHour && moonSetHour <= endHour) {
						if (moonRiseSet) {
							result = result + "\n";
						}
						moonRiseSet = true;
						result = result + moonSetTime;
					}
				}
			}
		}

		
		SolunarCalculator solunarCalc = new SolunarCalculator();
		solunarCalc.computeEvents(year, month, day, latitude, longitude, timeZoneOffset, daylightSaving);
		// Ratings 4, 3 and 2 get their own wording; 1 and any other value show "Average day".
		int rating = solunarCalc.getMoonRating(year, month, day);
		// The phase block is left out only when requireSolunar is set and showMoonPhase is not.
		if (!requireSolunar || showMoonPhase) {
			if (moonRiseSet) {
				result = result + "\n";
			}
			result = result + phaseText + "\n";
			result = result + "Moon phase factor: ";
			switch (rating) {
			case 4:
				result = result + "Excellent day";
				break;
			case 3:
				result = result + "Very good day";
				break;
			case 2:
				result = result + "Good day";
				break;
			case 1:
			default:
				result = result + "Average day";
				break;
			}
			moonRiseSet = true;
		}

		if (showTimes) {
			int solunarStartHour = solunarCalc.getPeriod1StartHour();
			int solunarStartMinute = solunarCalc.getPeriod1StartMinute();
			int solunarEndHour = solunarCalc.getPeriod1EndHour();
			int solunarEndMinute = solunarCalc.getPeriod1EndMinute();
			// Only the start hour is checked against the window, so a period's end time may fall
			// outside it. Major periods accept a start hour of 0.
			if (solunarStartHour >= 0 && solunarStartHour >= startHour && solunarStartHour <= endHour) {
				if (moonRiseSet) {
					result = result + "\n";
				}
				moonRiseSet = true;
				result = result + "Major solunar period: ";
				result = result + formatTime(solunarStartHour, solunarStartMinute) + " - ";
				result = result + formatTime(solunarEndHour, solunarEndMinute);
			}
			
			solunarStartHour = solunarCalc.getPeriod2StartHour();
			solunarStartMinute = solunarCalc.getPeriod2StartMinute();
			solunarEndHour = solunarCalc.getPeriod2EndHour();
			solunarEndMinute = solunarCalc.getPeriod2EndMinute();
			if (solunarStartHour >= 0 && solunarStartHour >= startHour && solunarStartHour <= endHour) {
				if (moonRiseSet) {
					result = result + "\n";
				}
				moonRiseSet = true;
				result = result + "Major solunar period: ";
				result = result + formatTime(solunarStartHour, solunarStartMinute) + " - ";
				result = result + formatTime(solunarEndHour, solunarEndMinute);
			}
			
			solunarStartHour = solunarCalc.getMinor1StartHour();
			solunarStartMinute = solunarCalc.getMinor1StartMinute();
			solunarEndHour = solunarCalc.getMinor1EndHour();
			solunarEndMinute = solunarCalc.getMinor1EndMinute();
			// Minor periods need a start hour above 0, so a minor period that starts in hour 0 is
			// never listed.
			if (solunarStartHour > 0 && solunarStartHour >= startHour && solunarStartHour <= endHour) {
				if (moonRiseSet) {
					result = result + "\n";
				}
				moonRiseSet = true;
				result = result + "Minor solunar period: ";
				result = result + formatTime(solunarStartHour, solunarStartMinute) + " - ";
				result = result + formatTime(solunarEndHour, solunarEndMinute);
			}

			solunarStartHour = solunarCalc.getMinor2StartHour();
			solunarStartMinute = solunarCalc.getMinor2StartMinute();
			solunarEndHour = solunarCalc.getMinor2EndHour();
			solunarEndMinute = solunarCalc.getMinor2EndMinute();
			if (solunarStartHour > 0 && solunarStartHour >= startHour && solunarStartHour <= endHour) {
				if (moonRiseSet) {
					result = result + "\n";
				}
				moonRiseSet = true;
				result = result + "Minor solunar period: ";
				result = result + formatTime(solunarStartHour, solunarStartMinute) + " - ";
				// Only the second minor period adds a trailing newline.
				result = result + formatTime(solunarEndHour, solunarEndMinute) + "\n";
			}
			
		}

		return result;
	}
	
	
	/**
	 * Returns an empty string when there is no weatherData or the current hour's temperature is
	 * -999. Otherwise it joins temperature, cloud cover and wind with newlines or ", ". cloudCover
	 * and currentWindSpeed are set as side effects.
	 */
	String buildWeatherText(boolean useAverageCloudCover, boolean multiLine) {

		prepareWeather();
		int todayHour = this.hour;
		String result = new String();
		if (weatherData == null) {
		}
		else {
			int count = 0;
			int weatherTemperature = weatherData.parser.temperatureAt(year, month, day, todayHour, minute);
			if (weatherTemperature == -999) {
			}
			else {
				int cloudCoverValue = weatherData.parser.skyCoverAt(year, month, day, todayHour, minute);
				weatherData.parser.windSpeedAt(year, month, day, todayHour, minute);
				String cloudText = new String();
				// A negative cloud value sets cloudCover to 50 for later use and produces no cloud
				// text.
				if (cloudCoverValue < 0) {
					cloudCover = 50;
				}
				else {
					cloudCover = cloudCoverValue;
					cloudText = cloudText + cloudCoverValue + "% cloud cover";
				}
				if (useAverageCloudCover) {
					// Averaging starts at hour 7, or at the current clock hour when
					// isLastUsedToday is true.
					int averageHour = 7;
					boolean useToday = isLastUsedToday();
					if (useToday) {
						Calendar now = Calendar.getInstance();
						averageHour = now.get(Calendar.HOUR_OF_DAY);
					}
					// average over the rest of the day and remember the warmest hour
					int forecastHour = averageHour;
					int windSum = 0;
					int cloudSum = 0;
					int temperatureComparison = -99;
					int maxTemperatureHour = todayHour;
					// Samples run through hour max(19, start + 4) and at least once. For example,
					// a start of 7 samples hours 7 to 19 (13 samples), and a start of 22 samples
					// 22 to 26, with hours past 23 passed to the parser unchanged.
					while (forecastHour <= Math.max(19, averageHour + 4) || count == 0) {
						++count;
						cloudSum += weatherData.parser.skyCoverAt(year, month, day, forecastHour, minute);
						windSum += weatherData.parser.windSpeedAt(year, month, day, forecastHour, minute);
						if (count == 1) {
							currentWindDirection = weatherData.parser.windDirectionAt(year, month, day, forecastHour, minute);
						}
						weatherTemperature = weatherData.parser.temperatureAt(year, month, day, forecastHour, minute);
						if (weatherTemperature > temperatureComparison) {
							maxTemperatureHour = forecastHour;
							temperatureComparison = weatherTemperature;
						}
						++forecastHour;
					}
					// Integer division truncates, and any negative cloud samples are included in
					// the sum.
					cloudSum = cloudSum / count;
					windSum = windSum / count;
					cloudCover = cloudSum;
					currentWindSpeed = windSum;
					// cloudCover takes the average even when it is negative; only the text is
					// skipped.
					if (cloudSum >= 0) {
						cloudText = cloudSum + "% average cloud cover";
					}
					// With averaging on, the displayed temperature is the warmest sampled hour
					// rather than the current one. If every sample is -99 or lower, todayHour is
					// used instead.
					weatherTemperature = weatherData.parser.temperatureAt(year, month, day, maxTemperatureHour, minute);
				}
				result = result + weatherTemperature + " degrees F";
				// Always true here, because the temperature text has just been appended.
				if (result.length() > 0) {
					if (multiLine) {
						result = result + "\n";
					}
					else {
						result = result + ", ";
					}
				}
				if (cloudText.length() > 0) {
					result = result + cloudText;
					if (multiLine) {
						result = result + "\n";
					}
					else {
						result = result + ", ";
					}
				}
				// Without averaging, the current hour's wind is read and currentWindSpeed is
				// updated; currentWindDirection is left unchanged.
				int displayWindSpeed;
				int windDirectionValue;
				if (useAverageCloudCover) {
					displayWindSpeed = currentWindSpeed;
					windDirectionValue = currentWindDirection;
				}
				else {
					displayWindSpeed = weatherData.parser.windSpeedAt(year, month, day, todayHour, minute);
					windDirectionValue = weatherData.parser.windDirectionAt(year, month, day, todayHour, minute);
					currentWindSpeed = displayWindSpeed;
				}
				if (displayWindSpeed > 0) {
					result = result + displayWindSpeed + " MPH wind from the ";
					// 45-degree compass sectors centred on each direction; for example 100 gives E
					// and 350 gives N. A negative direction falls into N.
					if (windDirectionValue < 22) {
						result = result + "N";
					}
					else if (windDirectionValue < 67) {
						result = result + "NE";
					}
					else if (windDirectionValue < 112) {
						result = result + "E";
					}
					else if (windDirectionValue < 157) {
						result = result + "SE";
					}
					else if (windDirectionValue < 202) {
						result = result + "S";
					}
					else if (windDirectionValue < 247) {
						result = result + "SW";
					}
					else if (windDirectionValue < 292) {
						result = result + "W";
					}
					else if (windDirectionValue < 337) {
						result = result + "NW";
					}
					else {
						result = result + "N";
					}
				}
				else { 
					result = result + "No wind";
				}
			}
		}
		return result;
	}

	/**
	 * Fills maxHoursToFill + 1 entries, so 12 gives 13 values. Date and time are saved first and
	 * restored after the loop. forecastText is built once, from the unchanged time, before the
	 * loop.
	 */
	private void refreshHours(int maxHoursToFill) {

		analyzeConditions();
		forecastText = model.buildForecastText();

		int saveDay = day;
		int saveMonth = month;
		int saveYear = year;
		int saveHour = hour;
		int saveMinute = minute;

		// Each hourly sample is taken on the hour.
		minute = 0;

		hourlyActivity.clear();
		// activity level for each hour from the current one on
		for (int hourToFill = 0; hourToFill <= maxHoursToFill; ++hourToFill) {
			// saveTime runs before analyzeConditions for each step, so each analysis follows the
			// newly stepped hour. The hour is incremented without changing day, month or year
			// here.
			saveTime();
			analyzeConditions();
			hourlyActivity.add(model.activity);
			++hour;
		}
			
		hour = saveHour;
		minute = saveMinute;
		day = saveDay;
		month = saveMonth;
		year = saveYear;
		// Restores the saved date and time and passes them to saveTime and saveDate, so later
		// calls do not see the last stepped hour.
		saveTime();
		saveDate();

	}

	/**
	 * Stores sunrise, sunset, moonrise and moonset for the given date in the shared fields. The
	 * moon calculator gets the negated offset and the sun calculator gets it unchanged, as in
	 * buildSolunarText.
	 */
	private void computeSunMoon(int sunMoonYear, int sunMoonMonth, int sunMoonDay) {
		AstronomyCalculator moonCalc = new AstronomyCalculator();
		moonCalc.computeRiseSet(sunMoonYear, sunMoonMonth, sunMoonDay, latitude, longitude, -timeZoneOffset, daylightSaving);
		int moonRiseHour = moonCalc.getRiseHour();
		int moonRiseMinute = moonCalc.getRiseMinute();
		int moonSetHour = moonCalc.getSetHour();
		int moonSetMinute = moonCalc.getSetMinute();
						
		SunTimesCalculator sunCalculator = new SunTimesCalculator();
		sunCalculator.computeSunTimes(latitude, longitude, timeZoneOffset, sunMoonYear, sunMoonMonth, sunMoonDay, daylightSaving);
		int sunRiseHour = sunCalculator.getRiseHour();
		int sunRiseMinute = sunCalculator.getRiseMinute();
		int sunSetHour = sunCalculator.getSetHour();
		int sunSetMinute = sunCalculator.getSetMinute();

		sunriseHour = sunRiseHour;
		sunriseMinute = sunRiseMinute;
		sunsetHour = sunSetHour;
		sunsetMinute = sunSetMinute;
		moonriseHour = moonRiseHour;
		moonriseMinute = moonRiseMinute;
		moonsetHour = moonSetHour;
		moonsetMinute = moonSetMinute;
	}

	private void setSpeciesImage(ImageButton button) {
		// Species indexes with no case, such as 2, 3, 4, 11 and 18, leave the button's image
		// unchanged.
		switch (targetSpecies) {
		case 0:
			button.setImageDrawable(getResources().getDrawable(R.drawable.largemouth_bass_104bk));
			break;
		case 1:
			button.setImageDrawable(getResources().getDrawable(R.drawable.smallmouth_bass_104bk));
			break;
		case 5:
			button.setImageDrawable(getResources().getDrawable(R.drawable.white_bass_104bk));
			break;
		case 6:
			button.setImageDrawable(getResources().getDrawable(R.drawable.striped_bass_104bk));
			break;
		case 7:
			button.setImageDrawable(getResources().getDrawable(R.drawable.crappie_104bk));
			break;
		case 8:
			button.setImageDrawable(getResources().getDrawable(R.drawable.bluegill_104bk));
			break;
		case 9:
			button.setImageDrawable(getResources().getDrawable(R.drawable.yellow_perch_104bk));
			break;
		case 10:
			button.setImageDrawable(getResources().getDrawable(R.drawable.walleye_104bk));
			break;
		case 12:
			button.setImageDrawable(getResources().getDrawable(R.drawable.northern_pike_104bk));
			break;
		case 13:
			button.setImageDrawable(getResources().getDrawable(R.drawable.musky_104bk));
			break;
		case 14:
			button.setImageDrawable(getResources().getDrawable(R.drawable.channel_cat_104bk));
			break;
		case 15:
			button.setImageDrawable(getResources().getDrawable(R.drawable.blue_catfish_104bk));
			break;
		case 16:
			button.setImageDrawable(getResources().getDrawable(R.drawable.white_catfish_104bk));
			break;
		case 17:
			button.setImageDrawable(getResources().getDrawable(R.drawable.flathead_catfish_104bk));
			break;
		case 19:
			button.setImageDrawable(getResources().getDrawable(R.drawable.carp_104bk));
			break;
		case 20:
			button.setImageDrawable(getResources().getDrawable(R.drawable.rainbow_trout_104bk));
			break;
		case 21:
			button.setImageDrawable(getResources().getDrawable(R.drawable.brown_trout_104bk));
			break;
		case 22:
			button.setImageDrawable(getResources().getDrawable(R.drawable.brook_trout_104bk));
			break;
		case 23:
			button.setImageDrawable(getResources().getDrawable(R.drawable.lake_trout_104bk));
			break;
		case 25:
			button.setImageDrawable(getResources().getDrawable(R.drawable.chinook_salmon_104bk));
			break;
		case 24:
			button.setImageDrawable(getResources().getDrawable(R.drawable.coho_salmon_104bk));
			break;
		case 26:
			button.setImageDrawable(getResources().getDrawable(R.drawable.steelhead_104bk));
			break;
		}
	}

	/*
	 * Holds the state of one fishing plan (date and time, weather, water, structure, target species,
	 * technique and lure) and turns it into screen content: icons for the spot and the lure, a sky
	 * image whose brightness follows sunrise and sunset, an action sentence, and check boxes for the
	 * options. Single selections, the current screen and a run count persist in the "MFAPrefs"
	 * preferences between launches. loadPreferences creates the model and reads a Julian date through
	 * weatherData's parser, so weatherData must already be non-null and the model-reading methods must
	 * run after it. Errors go through enterErrorScreen, which switches to screen 29 and shows a dialog
	 * built from errorMessage.
	 */
	/**
	* The fields below are shared state: the image, text and save methods read them directly rather
	* than taking parameters, so they must be set before those methods are called.
	*/
/**
 * When false, showError shows nothing, so errors stay silent outside diagnostics mode.
 */
	boolean diagnosticsMode = false;
	int countAp = 0;
	int windLevel = 0;
	/**
	 * Rebuilt only when lureSelection.findEntry succeeds, otherwise it keeps its previous value.
	 */
	String lureLabel = "";

	String checkboxTextColor = "#bcd3e5";

	public String adLureType = null;
	public String adSpecies = null;
	
	/**
	 * Every structure number without a case, including 3 and anything outside 0 to 13, shows the
	 * shore image.
	 */
	private void setStructureImage(ImageView structureImage) {
		//calculates which image to show as icon of a spot and displays it in given ImageView
		switch(structureType) {
		case 0:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_open_water));
			break;
		case 1:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_bay));
			break;
		case 2:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_point));
			break;
		case 4:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_flat));
			break;
		case 5:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_hump));
			break;
		case 6:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_saddle));
			break;
		case 7:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_dropoff));
			break;
		case 8:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_hole));
			break;
		case 9:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_dam));
			break;
		case 10:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_wing_dams));
			break;
		case 11:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_main_channel));
			break;
		case 12:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_backwaters));
			break;
		case 13:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_pool));
			break;
		default:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_shore));
			break;
		}
	}

	/**
	 * Tries three sources in turn and stops at the first that works: an image from the server if
	 * it was made for the same lure type and target species, then a drawable named by the lure
	 * lookup, then generic artwork tinted by lureColor.
	 */
	private void setLureImage(TwoLayerImageView lureImage) {
		//calculates which image to show as icon of a lure or bait and displays it in given ImageView
		
		if(lureImageKey!=null && adLureImage!=null && adLureType!=null && adSpecies!=null &&
				Integer.parseInt(adLureType)==lureType &&
				Integer.parseInt(adSpecies)==targetSpecies) {
			
			//the chosen lure and targeted species match the lure image from the server, so use that image
			try {
				// Clearing the overlay keeps a tint layer from an earlier generic lure off the
				// server picture; if either call throws, showError reports it and the generic path
				// below still sets an image.
				lureImage.setImageDrawable(adLureImage);
				lureImage.setOverlayDrawable(null);
				return;
			} catch (Exception e) {
				showError(e, "Setting lure image from server");
			}
		}
		
		// A lure overlay from an earlier call is cleared; the lure cases below set their own.
		lureImage.setOverlayDrawable(null);
		// Created lazily, so the lookup below never dereferences null even on the first call.
		if (lureSelection == null) lureSelection = new LureLookup();
		
		//pick the image named by the lure lookup, if there is one
		if (lureSelection.detailsText != "") {
			String resourceName = lureSelection.detailsText;
			// getIdentifier returns 0 when no drawable of that name exists in this package, so the
			// > 0 test lets an unknown name fall through to the generic artwork.
			int imageResource = getResources().getIdentifier(resourceName, "drawable", getPackageName());
			if (imageResource > 0) {
				lureImage.setImageDrawable(getResources().getDrawable(imageResource));
				return;
			}
		}

		//otherwise pick a generic artwork matching the lure/bait type
		lureLabel = "";  //erase any lure label here
		// Bait cases (1 to 10) set only the base image, while lure cases from 11 also set a white
		// overlay that the colour switch below tints. Numbers without a case, such as 0, 4, 7, 9,
		// 24 or 31 to 34, fall to the worm image.
		switch(lureType) {
		case 1: lureImage.setImageDrawable(getResources().getDrawable(R.drawable.bait_minnow)); break;
		case 2: lureImage.setImageDrawable(getResources().getDrawable(R.drawable.bait_cutfish)); break;
		case 3: lureImage.setImageDrawable(getResources().getDrawable(R.drawable.bait_grub)); break;
		case 5: lureImage.setImageDrawable(getResources().getDrawable(R.drawable.bait_stink)); break;
		case 6: lureImage.setImageDrawable(getResources().getDrawable(R.drawable.bait_dough)); break;
		case 8: lureImage.setImageDrawable(getResources().getDrawable(R.drawable.bait_eggs)); break;
		case 10: lureImage.setImageDrawable(getResources().getDrawable(R.drawable.bait_leech)); break;
		case 11: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_spinnerbait));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_spinnerbait_white));
			break;
		case 12: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_buzzbait));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_buzzbait_white));
			break;
		case 13: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_spinner));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_spinner_white));
			break;
		case 14: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_dressed_spinner));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_dressed_spinner_white));
			break;
		case 15: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_wf_spinner));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_wf_spinner_white));
			break;
		case 16:  
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_weedless_spoon));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_weedless_spoon_white));
			break;
		case 17: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_spoon));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_spoon_white));
			break;
		case 18: 		
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_jigging_spoon));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_jigging_spoon_white));
			break;
		case 19: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_jigging_minnow));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_jigging_minnow_white));
			break;
		case 20:
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_weedless_jig));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_weedless_jig_white));
			break;
		case 21: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_jig));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_jig_white));
			break;
		case 22: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_blade_bait));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_blade_bait_white));
			break;
		case 23: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_plastic_worm));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_plastic_worm_white));
			break;
		case 25: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_topwater_plug));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_topwater_plug_white));
			break;
		case 26: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_weedless_frog));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_weedless_frog_white));
			break;
		case 27: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_minnow_plug));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_minnow_plug_white));
			break;
		case 28: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_crankbait));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_crankbait_white));
			break;
		case 29: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_lipless_crankbait));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_lipless_crankbait_white));
			break;
		case 30: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_jerkbait));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_jerkbait_white));
			break;
		case 35: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_hard_swimbait));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_hard_swimbait_white));
			break;
		case 36: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_swimbait));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_swimbait_white));
			break;
		case 37: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_creature));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_creature_white));
			break;
		
		default: lureImage.setImageDrawable(getResources().getDrawable(R.drawable.bait_worm)); break;		
		}
		
		// The tint is applied after every generic image, baits included. Java matches cases
		// regardless of order, so the leading default only catches numbers without a case, such as
		// 3; those get full white.
		switch(lureColor) {
		default: lureImage.setOverlayColor(255,255,255); break;//default to 'clear
		case 0: lureImage.setOverlayColor(70,70,70); break;//black
		case 1: lureImage.setOverlayColor(70,70,145); break;//blue
		case 2: lureImage.setOverlayColor(66,0,110); break;//purple
		case 4: lureImage.setOverlayColor(202,246,248); break;//white
		case 5: lureImage.setOverlayColor(110,62,18); break;//brown
		case 6: lureImage.setOverlayColor(219,113,0); break;//orange
		case 7: lureImage.setOverlayColor(177,0,0); break;//red
		case 8: lureImage.setOverlayColor(165,227,45); break;//chartreuse
		case 9: lureImage.setOverlayColor(240,255,0); break;//yellow
		case 10: lureImage.setOverlayColor(25,110,32); break;//green
		}
	}
	
	/**
	 * Calls analyzeConditions before reading hour, minute, cloudCover, currentWindSpeed and
	 * model.iceFishing, so whatever it updates is in place before the image is configured.
	 */
	void showWeatherImage(WeatherImage weatherImage) {
		analyzeConditions();
		configureWeatherImage(weatherImage,hour,minute,cloudCover,currentWindSpeed,model.iceFishing);
	}

	/**
	 * Times are minutes after midnight, the same unit as model.sunriseMinutes. Brightness ramps
	 * linearly from 0% at 20 minutes before sunrise to 100% at 20 minutes after, and mirrors this
	 * around sunset. Example: with sunrise at 360 (6:00), 6:05 gives 5 minutes after, and (5 + 20)
	 * / 40 * 100 = 62; 5:40 gives -20, which is not below -20, so (0 / 40) gives 0.
	 */
	private void configureWeatherImage(WeatherImage weatherImage, int forecastHour, int forecastMinute,
			int forecastCloudCover, int forecastWind, boolean iceFishing) {
		//show daylight only from actual sunrise to sunset
		int sunriseMinutes = model.sunriseMinutes;
		int sunsetMinutes = model.sunsetMinutes;
		int minutes = forecastHour*60 + forecastMinute;

		// Both values are offsets from the sun event: -20 means 20 minutes before it, +20 means 20
		// minutes after it.
		int minutesBeforeSunriseIsNight = -20;//when start to open sky image
		int minutesBeforeSunriseAtFullBrightness = 20;//when 100% open sky image

		int daylightPercentage = 0;

		int minutesAfterSunrise = minutes - sunriseMinutes;
		if (minutesAfterSunrise < minutesBeforeSunriseIsNight) daylightPercentage = 0;
		else if (minutesAfterSunrise < minutesBeforeSunriseAtFullBrightness) 
			daylightPercentage = (int)((minutesAfterSunrise + (float)minutesBeforeSunriseAtFullBrightness)/
					(minutesBeforeSunriseAtFullBrightness*2.0f)*100);
		else {
			// Reached only once at least 20 minutes have passed since sunrise. Example: with
			// sunset at 1200 and the time 19:50, minutesBeforeSunset is 10, giving (10 + 20) / 40
			// * 100 = 75.
			int minutesBeforeSunset = sunsetMinutes - minutes;
			if (minutesBeforeSunset < minutesBeforeSunriseIsNight) daylightPercentage = 0;
			else if (minutesBeforeSunset < minutesBeforeSunriseAtFullBrightness) 
				daylightPercentage = (int)((minutesBeforeSunset + (float)minutesBeforeSunriseAtFullBrightness)/
						(minutesBeforeSunriseAtFullBrightness*2.0f)*100);
			else daylightPercentage = 100;
		}

		weatherImage.setDaylightPercent(daylightPercentage);

		// -999 means no forecast value, so a fixed middle value keeps the image drawable: 30 for
		// cloud cover here and 6 for wind below.
		if (forecastCloudCover != -999) weatherImage.setCloudCover(forecastCloudCover);
		else weatherImage.setCloudCover(30);//default cloud cover

		if (forecastWind != -999) weatherImage.setWind(forecastWind);
		else weatherImage.setWind(6);//default wind
		
		weatherImage.setIceFishing(iceFishing);
	}

	/**
	 * Appends four groups to OptionsLinearLayout, each with a divider and a heading: the brand box
	 * (id 4000), then one box per enabled species, lure and technique. Each box starts checked
	 * according to its include flag and shares a single listener. A disabled entry gets no box but
	 * keeps its include flag. Any exception is passed to showError, and boxes after the failing
	 * one are not added.
	 */
	private void addTechniqueOptions() //adds text labels and check boxes so user can choose multiple fish and tech plans
	{
		SpeciesCheckListener checkListener = new SpeciesCheckListener(this);
		try {
			int id;
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.OptionsLinearLayout);

			ImageView divider = new ImageView(this);
			divider.setImageDrawable(getResources().getDrawable(R.drawable.divider));
			linearLayout.addView(divider);

			TextView theBankButton = new TextView(this);
			theBankButton.setText("Pro Settings:");
			linearLayout.addView(theBankButton);

			CheckBox newCheckBox = new CheckBox(this);
			id = 4000;
			newCheckBox.setId(id);

			newCheckBox.setText("Name Brand Lures");
			newCheckBox.setOnCheckedChangeListener(checkListener);
			
			newCheckBox.setChecked(includeBrandedLures);
			newCheckBox.setTextColor(Color.parseColor(checkboxTextColor));
			
			linearLayout.addView(newCheckBox);

			divider = new ImageView(this);
			divider.setImageDrawable(getResources().getDrawable(R.drawable.divider));
			linearLayout.addView(divider);

			theBankButton = new TextView(this);
			theBankButton.setText("Fish Species:");
			linearLayout.addView(theBankButton);

			// The bound 28 must equal the length of includeSpecies; a speciesEnabled entry beyond
			// that would make includeSpecies[w] throw.
			for (int w=0;w<28;w++) 
				if (FishingModel.speciesEnabled[w]) {
					newCheckBox = new CheckBox(this);
					id = 2000+w;
					newCheckBox.setId(id);
					newCheckBox.setText(ConditionLabels.speciesNames[w]);
					newCheckBox.setOnCheckedChangeListener(checkListener);

					newCheckBox.setChecked(includeSpecies[w]);
					newCheckBox.setTextColor(Color.parseColor(checkboxTextColor));
					
					linearLayout.addView(newCheckBox);
				}
			
			divider = new ImageView(this);
			divider.setImageDrawable(getResources().getDrawable(R.drawable.divider));
			linearLayout.addView(divider);

			theBankButton = new TextView(this);
			theBankButton.setText("Lures and Baits:");
			linearLayout.addView(theBankButton);

			for (int w=0;w<38;w++) 
				if (FishingModel.luresEnabled[w]) {
					newCheckBox = new CheckBox(this);
					id = 1000+w;
					newCheckBox.setId(id);
					newCheckBox.setText(ConditionLabels.lureNames[w]);
					newCheckBox.setOnCheckedChangeListener(checkListener);

					newCheckBox.setChecked(includeLures[w]);
					newCheckBox.setTextColor(Color.parseColor(checkboxTextColor));
					
					linearLayout.addView(newCheckBox);
				}

			divider = new ImageView(this);
			divider.setImageDrawable(getResources().getDrawable(R.drawable.divider));
			linearLayout.addView(divider);

			theBankButton = new TextView(this);
			theBankButton.setText("Fishing Techniques:");
			linearLayout.addView(theBankButton);

			for (int w=0;w<7;w++) 
				if (FishingModel.techniquesEnabled[w]) {
					newCheckBox = new CheckBox(this);
					id = 3000+w;
					newCheckBox.setId(id);

					newCheckBox.setText(FishingModel.techniqueNames[w]);
					newCheckBox.setOnCheckedChangeListener(checkListener);

					newCheckBox.setChecked(includeTechniques[w]);
					newCheckBox.setTextColor(Color.parseColor(checkboxTextColor));
					
					linearLayout.addView(newCheckBox);
				}
		}
        catch(Exception e){
            showError(e, "Setting up tech buttons");
        }
	}

	/**
	 * Does nothing when errorMessage is null, so callers can call it without checking.
	 */
	private void showErrorDialog() {
        if (errorMessage!=null)
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
 
            // Setting Dialog Title
            alertDialog.setTitle("Error");
 
            // Setting Dialog Message
            alertDialog.setMessage(errorMessage + "\n" + 
            "This fishing plan can't continue.\n" +
            "Please try checking more boxes in the Options screen or selecting a different scenario.");
 
            // Showing Alert Message
            alertDialog.show();
        }
	}

	/**
	 * Compares today's device date with the plan's year, month and day fields, and returns true
	 * only when all three match. Calendar.MONTH is zero-based, hence the + 1.
	 */
	final boolean isLastUsedToday() {
		Calendar c = Calendar.getInstance();
		int lastUsedYear = c.get(Calendar.YEAR);
		int lastUsedDay = c.get(Calendar.DAY_OF_MONTH);
		int lastUsedMonth = c.get(Calendar.MONTH)+1;

		if ((lastUsedYear==year)&&(lastUsedMonth==month)&&(lastUsedDay==day)) return true;
		else return false;
	}

	private void saveStructure() 
	{
		// Mode 0 is Context.MODE_PRIVATE. commit writes synchronously and its boolean result is
		// ignored; the save methods below follow the same pattern, one key each.
		SharedPreferences settings = getSharedPreferences("MFAPrefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("Structure", structureType);
		editor.commit();
	}

	private void saveCover() 
	{
		SharedPreferences settings = getSharedPreferences("MFAPrefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("Cover", coverType);
		editor.commit();
	}

	private void saveLureSize() 
	{
		SharedPreferences settings = getSharedPreferences("MFAPrefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("LureSize", lureSize);
		editor.commit();
	}

	private void saveLureColor() 
	{
		SharedPreferences settings = getSharedPreferences("MFAPrefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("LureColor", lureColor);
		editor.commit();
	}

	/**
	 * A technique of 5 or a retrieve speed of 0 means the bait stays still, and ice fishing drops
	 * the word "Cast". Otherwise a verb is chosen from the technique (3 jig, 1 troll) or the lure
	 * type (20, 21, 30 "Work the lure") and the speed name is appended. Example: techniqueType 1
	 * gives "Troll " + retrieveSpeedNames[model.retrieveSpeedIndex()] + ".".
	 */
	private String getActionText() {
		String action = new String();
		if ((techniqueType==5)||(model.retrieveSpeed==0)) {
			if (model.iceFishing) action = "Let the bait sit motionless.";
			else action = "Cast and let the bait sit motionless.";
		} 
		else {
			if (techniqueType==3) action = "Jig the bait ";
			else if (techniqueType==1) action = "Troll ";
			else if ((lureType==21)||(lureType==20)||(lureType==30)) action = "Work the lure ";
			else action = "Retrieve the bait ";
			action += FishingModel.retrieveSpeedNames[model.retrieveSpeedIndex()]+".";
		}
		return action;
	}

	/**
	 * The steps run in order: set the flag and screen, show the dialog, persist screen 29 so a
	 * restart returns to it, then redraw behind the dialog.
	 */
	private void enterErrorScreen() {
		errorPending = true;
		currentScreen = 29;//error screen
		showErrorDialog();//appears in addition to main window, to show error
		saveScreen();//also need to remember error screen while app not running
		updateScreen();//show error (effect not really noticeable b/c of dialog)
	}

	private void saveWeatherManual() {
		SharedPreferences settings = getSharedPreferences("MFAPrefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("WeatherManual", estimating);
		editor.commit();
	}

	/**
	 * loadSettings runs first, so runCount and runBeforeInPro hold stored values before runCount
	 * is incremented and committed here.
	 */
	private void loadPreferences() {
		loadSettings();
		
		// Restore preferences
		runCount = runCount + 1;
		SharedPreferences settings = getSharedPreferences("MFAPrefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("RunCount", runCount);
		editor.commit();

		if (!runBeforeInPro) firstLaunch = true;
		
		currentScreen = settings.getInt("CurrentScreen", 0);
		
		diagnosticsMode = settings.getBoolean("TroubleshootingMode", false);

		// A saved screen 3 resumes as screen 2, and numbers of 45 or more reset to the opening
		// screen.
		if (currentScreen==3) currentScreen--;
		if (currentScreen>=45) currentScreen = 0;//fall back to the opening screen

		model = new FishingModel();
		setupLocation();
		updateLocationText();

		float lastUsed = settings.getFloat("LastUsedJulian", -1);
		Calendar c = Calendar.getInstance();
		int currentYear = c.get(Calendar.YEAR);
		int currentMonth = c.get(Calendar.MONTH)+1;
		int currentDay = c.get(Calendar.DAY_OF_MONTH);
		int currentHour = c.get(Calendar.HOUR_OF_DAY);
		int currentMinute = c.get(Calendar.MINUTE);

		// The Julian value counts days, so the 0.2 threshold below is about 4.8 hours.
		float now = (float)weatherData.parser.toJulianDay(currentYear, currentMonth, 
				currentDay, currentHour, currentMinute);
		editor.putFloat("LastUsedJulian", now);
		editor.commit();

		int currentUTCOffset = c.getTimeZone().getRawOffset();
		// getRawOffset is in milliseconds and excludes daylight saving. Integer division truncates
		// toward zero, so -25,200,000 gives -7 and a +5:30 zone (19,800,000) gives 5.
		timeZoneOffset = currentUTCOffset/(3600*1000);

		// A missing value (-1) fails lastUsed > 0 and also sends the app to the opening screen.
		if (!(lastUsed>0)||((now-lastUsed)>0.2f)) {//not used within the last 0.2 days: start at the opening screen
			currentScreen = 0;
		}

		// All include flags and the brand flag reset to true on every load, so the option choices
		// never carry over from an earlier run through this method.
		for (int w=0;w<38;w++) 
			includeLures[w] = true;
		for (int w=0;w<28;w++) 
			includeSpecies[w] = true;
		for (int w=0;w<7;w++) 
			includeTechniques[w] = true;
		includeBrandedLures = true;
	}

	/**
	 * Each field is reset to its boundary instead of being reduced by its range, so this suits
	 * single steps of one unit. Example: minute 60 becomes 0 with hour + 1; hour 24 then becomes 0
	 * with day + 1; on 31 December, day 32 becomes 1 with month 13, which becomes 1 with year + 1.
	 */
	private void normalizeTime() {
		//carry minutes, hours, days and months over into the next larger unit when they overflow or underflow

		if (minute > 59) {minute = 0; hour++;}
		if (minute < 0) {minute = 59; hour--;}

		if (hour > 23) {hour = 0; day++;}
		if (hour < 0) {hour = 23; day--;}

		if (day > daysInMonth(month, year)) {day = 1; month++;}
		if (day <= 0) {day = daysInMonth(month == 1 ? 12 : month - 1, year); month--;}

		if (month > 12) {month = 1; year++;}
		if (month <= 0) {month = 12; year--;}

	}

    /**
     * Draws the activity chart only after refreshHours(12) has run, so the chart uses the
     * refreshed hours.
     */
    private void resetSchedule() {
    	refreshHours(12);
    	drawActivityChart();
    }

	/*
	 * Runs a multi-screen fishing planner. Handlers set the numbered currentScreen and call
	 * updateScreen, and they write each choice (date, time, water, weather, filters) under its own key
	 * in the "MFAPrefs" shared preferences. Location text and condition lookups go through a
	 * WeatherFetcher that is created on first use. Its hasResult and cached flags stop repeat fetches,
	 * and the cache is dropped once it goes stale. Helpers build 12-hour time labels, sunrise and
	 * sunset text and an hourly activity chart, and buildQueryString packs the current selections into
	 * one query string.
	 */
    boolean quickPicksReady = false;
    int countAq = 0;
    int countAr = 0;
    int countAs = 0;
    int countAt = 0;
    int countAu = 0;
	/**
	 * Starts true, so the first pass that is not dirty shows the "Working..." dialog whatever the
	 * screen; it is cleared once the dialog is shown.
	 */
	boolean fishHereFlag = true;
	/**
	 * Screen 4 calls saveLocation only on the first pass after this is set, then clears it.
	 */
	boolean fishHereRequested = false;
    public boolean flagBz = false;
    public boolean flagBA = false;

    /**
     * Rebuilds the activity graph from hourlyActivity. It sizes every hour label to the width of
     * the bar bitmap so that each label sits under its bar.
     */
    private void drawActivityChart() {
        TableViewGraph graph = (TableViewGraph) findViewById(R.id.ActivityChart);
        if (graph != null) {
            int width = BitmapLoader.load(this, R.drawable.activity_bar).getWidth();
            graph.clear();
            for (int i = 0; i < this.hourlyActivity.size(); i++) {
                graph.addValue((Integer) this.hourlyActivity.get(i));
                TextView vHour = null;
                switch (i) {
                    case 0:
                        vHour = (TextView) findViewById(R.id.ActivityChartCol01);
                        break;
                    case 1:
                        vHour = (TextView) findViewById(R.id.ActivityChartCol02);
                        break;
                    case 2:
                        vHour = (TextView) findViewById(R.id.ActivityChartCol03);
                        break;
                    case 3:
                        vHour = (TextView) findViewById(R.id.ActivityChartCol04);
                        break;
                    case 4:
                        vHour = (TextView) findViewById(R.id.ActivityChartCol05);
                        break;
                    case 5:
                        vHour = (TextView) findViewById(R.id.ActivityChartCol06);
                        break;
                    case 6:
                        vHour = (TextView) findViewById(R.id.ActivityChartCol07);
                        break;
                    case 7:
                        vHour = (TextView) findViewById(R.id.ActivityChartCol08);
                        break;
                    case 8:
                        vHour = (TextView) findViewById(R.id.ActivityChartCol09);
                        break;
                    case 9:
                        vHour = (TextView) findViewById(R.id.ActivityChartCol10);
                        break;
                    case 10:
                        vHour = (TextView) findViewById(R.id.ActivityChartCol11);
                        break;
                    case 11:
                        vHour = (TextView) findViewById(R.id.ActivityChartCol12);
                        break;
                }
                if (vHour != null) {
                    // Labels start at the chosen hour and go up one per column. With hour 22 and i
                    // = 3, hr is 25, so hr12 is 1 and hr % 24 is 1, which gives "1:00" and "AM".
                    int hr = this.hour + i;
                    int wrapped = hr;
                    // Only a negative hour changes here. Values of 24 and above are folded by the
                    // modulo operations below.
                    while (wrapped < 0) {
                        wrapped += 24;
                    }
                    int hr12 = wrapped % 12;
                    String tail = ((hr % 24) >= 12 ? "PM" : "AM");
                    if (hr12 == 0) {
                        hr12 = 12;
                    }
                    // The minutes are always 00, and AM or PM goes on a second line under the
                    // hour.
                    vHour.setText(String.format("%d:%02d\n", hr12, 0) + tail);
                    vHour.setWidth(width);
                }
            }
            // Asks the graph to redraw after the values have been replaced.
            graph.postInvalidate();
        }
    }

    private void saveFinishedAPlan() {
        // commit writes synchronously, so the flag is stored before the method returns.
        SharedPreferences settings = getSharedPreferences("MFAPrefs", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("FinishedAPlan", this.finishedAPlan);
        editor.commit();
    }

    /**
     * Creates the fetcher on first use, then asks it once for weather at the current position. It
     * turns the result into the notes text and runs lookupConditions if the cache is valid.
     */
    private void updateLocationText() {
        if (this.weatherData == null) {
            this.weatherData = new WeatherFetcher();
            this.weatherData.setActivity(this);
        }
        // Returns without doing anything while a load flag is set or a request has already been
        // made, because isLoading also reports hasResult.
        if (!isLoading() && this.weatherData != null) {
            // The -999 default fails this range check, so no fetch happens until a real position
            // is set.
            if (this.latitude < -180.0f || this.latitude > 180.0f || this.longitude < -360.0f || this.longitude > 360.0f) {
                return;
            }
            expireStaleLocation();
            if (this.weatherData.hasResult) {
                return;
            }
            // hasResult is set before the fetch, so later calls stop at the isLoading test above.
            this.weatherData.hasResult = true;
            this.weatherData.fetchWeather(this.latitude, this.longitude);
            // The fetcher's distance is in miles and its direction is the word placed before "of".
            this.locationText = this.weatherData.locationName;
            this.placeDistance = this.weatherData.distance;
            this.directionText = this.weatherData.direction;
            this.notes = "";
            if (this.locationText != " near ") {
                String stationPrefix;
                // Under 5 miles the text is " near " plus the place. At 12.7 miles the cast
                // truncates the distance, giving " 12 miles " + directionText + " of " + the place.
                if (this.placeDistance < 5.0f) {
                    stationPrefix = " near ";
                } else {
                    stationPrefix = String.format(" %d miles ", (int) this.placeDistance) + this.directionText + " of ";
                }
                this.notes = stationPrefix + this.locationText;
            } else if (this.latitude > 0.0f && this.longitude < 0.0f) {
                this.notes = this.notes + String.format("%1.1fN, %1.1fW", this.latitude, Math.abs(this.longitude));
            }
            // Conditions are looked up only when the fetcher holds a cached result that is still
            // current.
            if (isLocationValid()) {
                lookupConditions();
            }
        }
    }

    /**
     * Returns to the screen saved by ClickChangeLocation. When no change of location is pending,
     * it does nothing.
     */
    private void restoreScreen() {
        if (this.changeLocationPending) {
            this.currentScreen = this.phase;
            this.changeLocationPending = false;
            updateScreen();
        }
    }

    /**
     * Checks for expiry first, so a stale cache makes this return false.
     */
    private boolean isLocationValid() {
        if (this.weatherData == null) {
            return false;
        }
        expireStaleLocation();
        return this.weatherData.cached;
    }

    // Drops the cached result once it no longer covers the next hour or the position has moved.
    private void expireStaleLocation() {
        if (this.weatherData.cached) {
            // MONTH counts from zero, hence the +1.
            Calendar c = Calendar.getInstance();
            int cyear = c.get(Calendar.YEAR);
            int cmonth = c.get(Calendar.MONTH) + 1;
            int cday = c.get(Calendar.DAY_OF_MONTH);
            // Asks for the score at minute 59 of the next hour, so at 23:xx the hour passed is 24.
            // A score below -990 is taken to mean the data no longer covers that time.
            if (this.weatherData.parser.temperatureAt(cyear, cmonth, cday, c.get(Calendar.HOUR_OF_DAY) + 1, 59) < -990) {
                this.weatherData.cached = false;
                return;
            }
            // A move of more than 0.01 degrees on either axis also clears the cache.
            if (Math.abs(this.weatherData.lastLat - this.latitude) > 0.01f || Math.abs(this.weatherData.lastLon - this.longitude) > 0.01f) {
                this.weatherData.cached = false;
            }
        }
    }

    /**
     * Reports loading while a server lookup or an ad check runs, or a weather request has been made.
     */
    private boolean isLoading() {
        boolean loadingWeather;
        if (this.serverLookupStarted || this.adCheckRunning) {
            loadingWeather = true;
        } else {
            loadingWeather = false;
        }
        return loadingWeather || (this.weatherData != null && this.weatherData.hasResult);
    }

    private void buildQueryString() {
        // osv holds the Android SDK level. apv holds the app's versionCode and stays empty if the
        // package lookup throws.
        String osv = String.format("%d", Build.VERSION.SDK_INT);
        String apv = "";
        try {
            apv = String.format("%d", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Each format key is matched to its argument by position, so a parameter must be added or
        // removed in both lists together. The model fields are read directly, so model must be set
        // before this runs. The last value is always 1.
        this.extraQuery = String.format("&qla=%f&qlo=%f&qts=%d&qwt=%d&qst=%d&qco=%d&qte=%d&qlt=%d&qls=%d&qlc=%d&sfs=%d&slt=%d&scr=%d&sfd=%d&sjw=%d&shs=%d&srg=%d&ssw=%d&qws=%d&qwd=%d&qwl=%d&qwlt=%d&qwcl=%d&qwcol=%d&qwe=%d&qsc=%d&awt=%d&qyr=%d&qmo=%d&qda=%d&qhr=%d&qmn=%d&osv=%s&apv=%s&pro=%d", this.latitude, this.longitude, this.targetSpecies, this.waterType, this.structureType, this.coverType, this.techniqueType, this.lureType, this.lureSize, this.lureColor, this.model.getSpeciesCount(), this.model.likelySpeciesCount, this.model.likelyTechniqueCount, this.model.techniqueCount, this.model.includedLureCount, this.model.likelyLureCount, this.model.queryActivity, this.model.querySeasonType, this.windSpeed, this.windDirection, this.waterLevel, this.waterLevelTrend, this.waterClarity, this.waterColor, this.weather, this.skyConditions, this.waterTemp, this.year, this.month, this.day, this.hour, this.minute, osv, apv, 1);
    }

    /**
     * Expects a 24-hour hour. For example, (0, 5) gives "12:05 AM" and (13, 30) gives "1:30 PM".
     */
    private static String formatTime(int hr, int min) {
        int hr12 = hr % 12;
        String tail = (hr >= 12 ? "PM" : "AM");
        if (hr12 == 0) {
            hr12 = 12;
        }
        return String.format("%d:%02d ", hr12, min) + tail;
    }

    /**
     * coverType values 0 to 12 pick an image. Any other value returns and leaves the view's
     * current image in place.
     */
    private void setCoverImage(ImageView iv) {
        switch (this.coverType) {
            case 0:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.cover_none));
                return;
            case 1:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.cover_logs));
                return;
            case 2:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.cover_stumps));
                return;
            case 3:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.cover_bridge));
                return;
            case 4:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.cover_riprap));
                return;
            case 5:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.cover_emergent));
                return;
            case 6:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.cover_submergent));
                return;
            case 7:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.cover_crib));
                return;
            case 8:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.cover_dock));
                return;
            case 9:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.cover_trees));
                return;
            case 10:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.cover_boulders));
                return;
            case 11:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.cover_brush));
                return;
            case 12:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.cover_slop));
                return;
            default:
                return;
        }
    }

    /**
     * Months are numbered 1 to 12. February gets 29 days whenever y % 4 == 0, and any month number
     * outside 1 to 12 gets 30.
     */
    static int daysInMonth(int m, int y) {
        switch (m) {
            case 1:
                return 31;
            case 2:
                return (y % 4 == 0 ? 1 : 0) + 28;
            case 3:
                return 31;
            case 4:
                return 30;
            case 5:
                return 31;
            case 6:
                return 30;
            case 7:
                return 31;
            case 8:
                return 31;
            case 9:
                return 30;
            case 10:
                return 31;
            case 11:
                return 30;
            case 12:
                return 31;
            default:
                return 30;
        }
    }

    /**
     * The water type is always saved. PickedALocation is only ever set to true here, in a second
     * commit, and never cleared.
     */
    private void saveWaterTypeAndLocation(boolean expired) {
        SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
        edit.putInt("WaterType", this.waterType);
        edit.commit();
        if (expired) {
            this.pickedALocation = true;
            edit = getSharedPreferences("MFAPrefs", 0).edit();
            edit.putBoolean("PickedALocation", this.pickedALocation);
            edit.commit();
        }
    }

    /**
     * Does a blocking HTTP read, so it has to run off Android's main thread. inScaled false keeps
     * the pixel size, and density 0 stops the drawable from being rescaled for the screen density.
     */
    public static Drawable loadBitmapFromUrl(String address) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setRequestProperty("User-agent", "Mozilla/4.0");
        conn.connect();
        InputStream is = conn.getInputStream();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap b = BitmapFactory.decodeStream(is, null, options);
        is.close();
        b.setDensity(0);
        return new BitmapDrawable(b);
    }

    // With afternoon set, sunrise and sunset are only listed when they are still ahead of the chosen hour.
    private String buildSunText(boolean afternoon) {
        SunTimesCalculator.computeSunTimes(this.latitude, this.longitude, this.timeZoneOffset, this.year, this.month, this.day, this.daylightSaving);
        int riseHr = SunTimesCalculator.getRiseHour();
        int riseMin = SunTimesCalculator.getRiseMinute();
        // Turns the 24-hour sunset hour into a 12-hour one. 19 becomes 7, and 5 becomes -7 before
        // the loop lifts it back to 5.
        int setHr = SunTimesCalculator.getSetHour() - 12;
        while (setHr < 0) {
            setHr += 12;
        }
        int setMin = SunTimesCalculator.getSetMinute();
        String msg = new String();
        boolean wroteSunrise = true;
        // The sunrise test uses the raw rise hour and the sunset test uses the raw 24-hour set
        // hour, each compared with the chosen hour.
        if (!afternoon || riseHr >= this.hour) {
            msg = msg + String.format("Sunrise: %d:%02d AM", riseHr, riseMin);
        } else {
            wroteSunrise = false;
        }
        if (!afternoon || SunTimesCalculator.getSetHour() >= this.hour) {
            // The newline is added only when a sunrise line comes before it. If both lines are
            // skipped, the result is an empty string.
            if (wroteSunrise) {
                msg = msg + "\n";
            }
            msg = msg + String.format("Sunset: %d:%02d PM", setHr, setMin);
        }
        return msg;
    }

    /**
     * Always returns true.
     */
    public static boolean isEnabled() {
        return true;
    }

    /**
     * Sets the date and time to the device clock, saves both, and jumps straight to screen 8.
     */
    private void initToday() {
        Calendar c = Calendar.getInstance();
        this.year = c.get(Calendar.YEAR);
        this.month = c.get(Calendar.MONTH) + 1;
        this.day = c.get(Calendar.DAY_OF_MONTH);
        this.hour = c.get(Calendar.HOUR_OF_DAY);
        this.minute = c.get(Calendar.MINUTE);
        saveDate();
        saveTime();
        this.currentScreen = 8;
        updateScreen();
    }

    /**
     * These save methods each write one key named after its field and commit it at once. The
     * stored key names must not change, or values saved earlier will no longer be found.
     */
    private void saveWaterLevel() {
        SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
        edit.putInt("WaterLevel", this.waterLevel);
        edit.commit();
    }

    private void saveWaterLevelTrend() {
        SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
        edit.putInt("WaterLevelTrend", this.waterLevelTrend);
        edit.commit();
    }

    private void saveWaterClarity() {
        SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
        edit.putInt("WaterClarity", this.waterClarity);
        edit.commit();
    }

    private void saveWaterColor() {
        SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
        edit.putInt("WaterColor", this.waterColor);
        edit.commit();
    }

    /**
     * Turns estimating off and saves the manual weather. It then moves to screen 13 and looks up
     * conditions before redrawing, so the new screen shows fresh values.
     */
    private void startFreshEstimate() {
        this.estimating = false;
        saveWeatherManual();
        this.currentScreen = 13;
        lookupConditions();
        updateScreen();
    }

    private void saveWeather() {
        SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
        edit.putInt("Weather", this.weather);
        edit.commit();
    }

    private void saveSkyConditions() {
        SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
        edit.putInt("SkyConditions", this.skyConditions);
        edit.commit();
    }

    private void saveWindSpeed() {
        SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
        edit.putInt("WindSpeed", this.windSpeed);
        edit.commit();
    }

    private void saveWindDirection() {
        SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
        edit.putInt("WindDirection", this.windDirection);
        edit.commit();
    }

    /**
     * The temperature and the flag for using the estimated temperature are stored together in one
     * commit.
     */
    private void saveWaterTemp() {
        SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
        edit.putInt("WaterTemp", this.waterTemp);
        edit.putBoolean("UseEstimatedTemp", this.useEstimatedTemp);
        edit.commit();
    }

    /**
     * December wraps to January of the next year. The day is then lowered until it fits, so the
     * 31st in January becomes the 28th or 29th in February.
     */
    public void CalendarNextMonth(View v) {
        this.month++;
        if (this.month > 12) {
            this.month = 1;
            this.year++;
        }
        while (this.day > daysInMonth(this.month, this.year)) {
            this.day--;
        }
        saveDate();
        updateScreen();
    }

    /**
     * January wraps back to December of the year before, and the day is clamped the same way as in
     * CalendarNextMonth.
     */
    public void CalendarPrevMonth(View v) {
        this.month--;
        if (this.month <= 0) {
            this.month = 12;
            this.year--;
        }
        while (this.day > daysInMonth(this.month, this.year)) {
            this.day--;
        }
        saveDate();
        updateScreen();
    }

    /**
     * These handlers jump to a fixed screen id and redraw, without saving the screen.
     */
    public void ClickAboutQuickPicks(View v) {
        this.currentScreen = 33;
        updateScreen();
    }

    public void ClickAcceptTerms(View v) {
        this.currentScreen = 29;
        updateScreen();
    }

    public void ClickActivityExplanation(View v) {
        this.currentScreen = 36;
        updateScreen();
    }

    public void ClickAndroidLicense(View v) {
        this.currentScreen = 44;
        updateScreen();
    }

    /**
     * Sends each screen back to a fixed earlier one. Grouped cases return to screen 29, and screen
     * 29 stays where it is. Any unlisted screen steps back by one but never below 0.
     */
    public void ClickBack() {
        this.backPressed = true;
        switch (this.currentScreen) {
            case 2:
            case 30:
            case 32:
            case 34:
            case 35:
            case 39:
            case 43:
                this.currentScreen = 29;
                break;
            case 5:
                this.currentScreen = 2;
                break;
            case 8:
                this.currentScreen = 5;
                break;
            case 9:
                this.currentScreen = 5;
                break;
            case 13:
                this.currentScreen = 8;
                break;
            case 18:
                this.currentScreen = 13;
                break;
            // Steps back one screen, or two when lureType is 10 or less, so 27 goes to 25 and
            // skips screen 26.
            case 27:
                this.currentScreen--;
                if (this.lureType <= 10) {
                    this.currentScreen--;
                    break;
                }
                break;
            case 29:
                break;
            case 31:
                this.currentScreen = 2;
                break;
            case 33:
                // Screen 33 returns to 39 once quick picks are ready and to 29 before that.
                if (!this.quickPicksReady) {
                    this.currentScreen = 29;
                    break;
                } else {
                    this.currentScreen = 39;
                    break;
                }
            case 36:
                this.currentScreen = 20;
                break;
            case 37:
                this.currentScreen = 6;
                break;
            case 38:
                this.currentScreen = 37;
                break;
            case 40:
                this.currentScreen = 39;
                break;
            case 41:
                this.currentScreen = 39;
                break;
            case 42:
                this.currentScreen = 41;
                break;
            case 44:
                this.currentScreen = 28;
                break;
            default:
                if (this.currentScreen > 0) {
                    this.currentScreen--;
                    break;
                }
                break;
        }
        // The screen is saved before the redraw so the saved preference always matches what is
        // shown.
        saveScreen();
        updateScreen();
    }

    /**
     * On screen 34 the filters are applied first. If they are valid, ClickFilterDone moves to 29
     * and ClickBack leaves it there. If not, the error dialog opens and ClickBack still moves from
     * 34 to 29.
     */
    public void ClickBack(View v) {
        switch (this.currentScreen) {
            case 34:
                ClickFilterDone(v);
                break;
        }
        ClickBack();
    }

    public void ClickCalendar(View v) {
        this.currentScreen = 37;
        saveScreen();
        updateScreen();
    }

    /**
     * Day buttons use ids of 1000 plus the day, so id 1015 selects the 15th. Ids outside 1001 to
     * 1000 plus the month's length are ignored.
     */
    public void ClickCalendarButton(View v) {
        if (v.getId() > 1000 && v.getId() <= daysInMonth(this.month, this.year) + 1000) {
            this.day = v.getId() - 1000;
            saveDate();
            ClickBack();
        }
    }

    public void ClickCalendarFish(View v) {
        this.currentScreen = 38;
        saveScreen();
        updateScreen();
    }

    /**
     * Remembers the current screen in phase so that restoreScreen can come back to it after the
     * location screen.
     */
    public void ClickChangeLocation(View v) {
        this.changeLocationPending = true;
        this.phase = this.currentScreen;
        this.currentScreen = 2;
        updateScreen();
    }

    public void ClickClarity1(View v) {
        this.waterClarity = 1;
        saveWaterClarity();
        this.currentScreen++;
        updateScreen();
    }

    /**
     * Moves forward two screens and sets waterColor to 1, which skips the colour step. Only the
     * clarity is saved here.
     */
    public void ClickClarity10(View v) {
        this.waterClarity = 3;
        saveWaterClarity();
        this.currentScreen++;
        this.waterColor = 1;
        this.currentScreen++;
        updateScreen();
    }

    public void ClickClarity11(View v) {
        this.waterClarity = 4;
        saveWaterClarity();
        this.currentScreen++;
        this.waterColor = 1;
        this.currentScreen++;
        updateScreen();
    }

    public void ClickClarity5(View v) {
        this.waterClarity = 2;
        saveWaterClarity();
        this.currentScreen++;
        updateScreen();
    }

    public void ClickClarityUnknown(View v) {
        this.waterClarity = 0;
        saveWaterClarity();
        this.currentScreen++;
        updateScreen();
    }

    /**
     * The button id minus 1000 gives coverType, using the same 0 to 12 numbering as setCoverImage.
     */
    public void ClickCoverButton(View v) {
        this.coverType = v.getId() - 1000;
        this.currentScreen++;
        saveCover();
        updateScreen();
    }

    /**
     * DatePicker months count from zero, hence the +1. Choosing a date also stores FishToday as
     * false.
     */
    public void ClickDateNext(View v) {
        DatePicker dp = (DatePicker) findViewById(R.id.DatePicker);
        SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
        edit.putBoolean("FishToday", false);
        edit.commit();
        this.month = dp.getMonth() + 1;
        this.year = dp.getYear();
        this.day = dp.getDayOfMonth();
        saveDate();
        this.currentScreen = 7;
        updateScreen();
    }

    public void ClickDatePicker() {
        updateScreen();
    }

    public void ClickFallingWaterLevel(View v) {
        this.waterLevelTrend = 3;
        saveWaterLevelTrend();
        this.currentScreen++;
        updateScreen();
    }

    /**
     * Requires at least one included and available entry in each group: lures, species and
     * techniques. allSet starts from the lure result and is cleared if either later group has
     * none.
     */
    public void ClickFilterDone(View v) {
        int k;
        boolean allSet = false;
        boolean set = false;
        for (k = 0; k < 38; k++) {
            if (!set && this.includeLures[k] && FishingModel.luresEnabled[k]) {
                set = true;
            }
        }
        if (set) {
            allSet = true;
        }
        set = false;
        for (k = 0; k < 28; k++) {
            if (!set && this.includeSpecies[k] && FishingModel.speciesEnabled[k]) {
                set = true;
            }
        }
        if (!set) {
            allSet = false;
        }
        set = false;
        for (k = 0; k < 7; k++) {
            if (!set && this.includeTechniques[k] && FishingModel.techniquesEnabled[k]) {
                set = true;
            }
        }
        if (!set) {
            allSet = false;
        }
        if (allSet) {
            SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
            for (k = 0; k < 38; k++) {
                // The keys carry two-digit indices. For example, k = 5 gives "IncludeLure05".
                edit.putBoolean(String.format("IncludeLure%02d", k), this.includeLures[k]);
            }
            for (k = 0; k < 28; k++) {
                edit.putBoolean(String.format("IncludeSpecies%02d", k), this.includeSpecies[k]);
            }
            for (k = 0; k < 7; k++) {
                edit.putBoolean(String.format("IncludeTechnique%02d", k), this.includeTechniques[k]);
            }
            edit.putBoolean("IncludeBrandedLures", this.includeBrandedLures);
            edit.commit();
            this.currentScreen = 29;
            updateScreen();
            return;
        }
        // On failure nothing is saved and the screen stays the same. Only the dialog is shown.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Error");
        alert.setMessage("Please include at least one species, bait or lure, and technique.");
        alert.show();
    }

    public void ClickFishFuture(View v) {
        SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
        // Storing -1 under LastDateTempEstimated marks the temperature estimate as not done yet,
        // and useEstimatedTemp is switched back on.
        edit.putInt("LastDateTempEstimated", -1);
        edit.commit();
        this.useEstimatedTemp = true;
        saveUseEstimatedTemp();
        this.currentScreen = 6;
        updateScreen();
    }

    /**
     * Sets fishHereFlag and fishHereRequested before showing screen 4.
     */
    public void ClickFishHere(View v) {
        this.currentScreen = 4;
        this.fishHereRequested = true;
        this.fishHereFlag = true;
        updateScreen();
    }

    public void ClickFishNewLocation(View v) {
        this.useEstimatedTemp = true;
        saveUseEstimatedTemp();
        this.currentScreen = 2;
        SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
        edit.putInt("LastDateTempEstimated", -1);
        edit.commit();
        updateScreen();
    }

    public void ClickFishNow(View v) {
        initToday();
    }

    public void ClickFishSameLocation(View v) {
        // The -999 defaults mean no earlier location exists. In that case the dialog is shown and
        // the screen does not change, but the screen is redrawn on both paths.
        if (this.latitude < -99.0f || this.longitude < -990.0f) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("No Previous Location");
            alert.setMessage("Please select a location by GPS or from the map this time.  In the future you will be able to use the same location if you choose.");
            alert.show();
        } else {
            this.currentScreen = 5;
        }
        updateScreen();
    }

	/*
	 * Runs a screen-by-screen fishing planner in which the integer currentScreen selects what
	 * updateScreen draws. Nearly every click handler follows the same pattern: store the user's choice
	 * in a field, persist it through the matching save method, then move currentScreen forward
	 * (usually by one) and call updateScreen. Choices, location, diagnostics mode and a few flags are
	 * written to the private SharedPreferences file named by mPrefs. A Google map supplies the picked
	 * location, and hourlyActivity holds a sliding window of model.activity values that the
	 * start-earlier and start-later buttons shift by one hour.
	 */
	/**
	* Implements OnMyLocationButtonClickListener so that onMyLocationButtonClick runs when the map's
	* my-location button is pressed.
	*/
	/**
	 * Sized 28 to match the species index range 0 to 27 that ClickNextSpecies and ClickPrevSpecies
	 * wrap within.
	 */
	boolean[] speciesFlags = new boolean[28];
	boolean[] dayFlags = new boolean[7];
	String statusMessage = null;
	String detailMessage = null;
	float scoreValue = 0;
	int weatherTrend = 0;
	boolean weatherSaved = false;
	int locationCount = 0;
			
/**
 * Screen 41 pairs with species chooser 42: ForecastChangeSpecies moves 41 to 42, and
 * ClickSpeciesButton returns 42 to 41.
 */
public void ClickForecastCalendar(View v)
{
    currentScreen = 41;
    updateScreen();
}
public void ClickForecastMonth(View v)
{
    currentScreen = 43;
    updateScreen();

}
public void ClickFullPlan(View v)
{
    currentScreen=2;
    changeLocationPending = false;
    updateScreen();
}
public void ClickHelp(View v)
{
	helpClickCount++;
	if(helpClickCount > 2)
	{
		helpClickCount = 0;
		diagnosticsMode= !diagnosticsMode;
	    AlertDialog.Builder help = new AlertDialog.Builder(this);
	    help.setTitle("Diagnostics Mode");
	    if(diagnosticsMode)
	    	help.setMessage("Entering troubleshooting mode.  Go to Help page 3 times to turn off this mode.");
	    else
	    	help.setMessage("Leaving troubleshooting mode.  Go to Help page 3 times to turn on troubleshooting again.");
	    help.show();
        // Persists the new mode under "TroubleshootingMode", so the toggle survives beyond this
        // activity instance.
        SharedPreferences settings = getSharedPreferences(mPrefs, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("TroubleshootingMode", diagnosticsMode);
        editor.commit();
	}
    // The help screen is shown on every click, whether or not the mode changed.
    currentScreen = 30;
    updateScreen();
}


public void ClickHighWater(View v)
{
	waterLevel = 3;
	saveWaterLevel();
    currentScreen++;
    updateScreen();
}

/**
 * Takes the camera target, the point at the centre of the visible map, as the chosen location. It
 * requires map to be non-null, because getCameraPosition is called without a check.
 */
public void ClickLocationOK(View v)
{
	 CameraPosition position = map.getCameraPosition();
   LatLng latlng = position.target;
	
   latitude = (float)latlng.latitude;
   longitude = (float)latlng.longitude;
   
	SharedPreferences settings = getSharedPreferences(mPrefs, MODE_PRIVATE);
	SharedPreferences.Editor editor = settings.edit();
	
	editor.putFloat("Longitude", longitude);
	editor.putFloat("Latitude", latitude);
	
   // commit writes synchronously, so the stored coordinates are in place before updateLocationText
   // and screen 4 run.
   editor.commit();
   
   this.updateLocationText();
   currentScreen = 4;
   updateScreen();
}

/**
 * Each press steps through Normal, Satellite, Hybrid, Terrain and back to Normal. Any other type
 * matches no case and is set again unchanged.
 */
public void ClickLocationSat(View v)
{
	if(map != null)
	{
	  int mapType = map.getMapType();
    
    // Cycle through map types: Normal, Satellite, Hybrid, Terrain
    switch (mapType) {
  	  case GoogleMap.MAP_TYPE_HYBRID:
  		mapType = GoogleMap.MAP_TYPE_TERRAIN;
        break;
      case GoogleMap.MAP_TYPE_NORMAL:
      	mapType = GoogleMap.MAP_TYPE_SATELLITE;
          break;
      case GoogleMap.MAP_TYPE_SATELLITE:
      	mapType = GoogleMap.MAP_TYPE_HYBRID;
          break;
      case GoogleMap.MAP_TYPE_TERRAIN:
      	mapType = GoogleMap.MAP_TYPE_NORMAL;
          break;
    }
    map.setMapType(mapType);
	}		
}

public void ClickLowWater(View v)
{
	waterLevel = 1;
	saveWaterLevel();
    currentScreen++;
    updateScreen();
}


public void ClickLureColorButton(View v)
{
  // Button ids are offset by 1000, so a button with id 1003 yields lureColor 3.
  // ClickLureSizeButton, ClickLureTypeButton, ClickSpeciesButton, ClickStructureButton and
  // ClickTechniqueButton decode ids the same way.
  lureColor = v.getId() - 1000;

  currentScreen++;
  saveLureColor();
  this.updateScreen();
}

public void ClickLureSizeButton(View v)
{
  lureSize = v.getId() - 1000;

  currentScreen++;
  saveLureSize();
  // For lure types 0 to 10, currentScreen advances twice, past the color screen, and color 11 is
  // stored. Without this step lureColor would keep a stale value.
  if(lureType <= 10)
  {
	  // Lure types up to 10 skip the color screen
	    currentScreen++;
	    lureColor = 11; // default color
	    saveLureColor();
  }
  this.updateScreen();
}

public void ClickLureTypeButton(View v)
{
  lureType = v.getId() - 1000;   

  saveLureType();
  currentScreen++;
  this.updateScreen();
}

public void ClickMap(View v)
{
}

public void ClickNewConditions(View v)
{
	  SharedPreferences settings = getSharedPreferences(mPrefs, MODE_PRIVATE);
	  SharedPreferences.Editor editor = settings.edit();
	  // Storing -1 guarantees that ClickNow's comparison with DAY_OF_YEAR (1 to 366) never
	  // matches, so the temperature is treated as not yet estimated today.
	  editor.putInt("LastDateTempEstimated", -1);
	  editor.commit();
	  currentScreen = 14;
	  this.useEstimatedTemp = true;
      saveUseEstimatedTemp();
	  this.updateScreen();
}

public void ClickNewPlan(View v)
{
	// Only screen 27 jumps to the quick-plan screen 32. From any other screen the plan is reset
	// and the same screen is redrawn.
	model.resetPlan();
	if(currentScreen == 27)
		currentScreen = 32;
	this.updateScreen();
}

/**
 * Steps forward with wraparound from 27 to 0, skipping species whose speciesEnabled entry is
 * false. For example, at 26 with 27 unavailable and 0 available, it lands on 0. At least one entry
 * must be true, or the while loop never ends.
 */
public void ClickNextSpecies(View v)
{
	targetSpecies++;
	if(targetSpecies >= 28)
		targetSpecies = 0;
	while(FishingModel.speciesEnabled[targetSpecies] == false)
	{
		targetSpecies++;
		if(targetSpecies >= 28)
			targetSpecies = 0;
	}
	saveTargetSpecies();
	this.updateScreen();
}

public void ClickNormalWaterLevel(View v)
{
	waterLevel = 2;
	saveWaterLevel();
    currentScreen++;
    updateScreen();

}

public void ClickNow(View v)
{
  SharedPreferences settings1 = getSharedPreferences(mPrefs, MODE_PRIVATE);
  Calendar c = Calendar.getInstance();
  // A day-of-year mismatch with the last estimate re-enables the estimated temperature.
  // ClickNewConditions forces this mismatch by storing -1.
  int lastDay = settings1.getInt("LastDateTempEstimated", -1);
  if(c.get(Calendar.DAY_OF_YEAR) != lastDay)
  {
      // We haven't estimated this one already
      this.useEstimatedTemp = true;
      saveUseEstimatedTemp();
  }
  
  // Screen 6 is the date screen. Calendar.MONTH is zero-based, which is the same convention
  // DatePicker.updateDate expects, so month is passed through without adjustment.
  if(currentScreen == 6)
  {
      SharedPreferences.Editor editor = settings1.edit();
      editor.putBoolean("FishToday", true);
      editor.commit();
      
	  DatePicker p = (DatePicker)findViewById(R.id.DatePicker);
	  	year = c.get(Calendar.YEAR);
	  	month = c.get(Calendar.MONTH);
	  	day = c.get(Calendar.DAY_OF_MONTH);
	  	hour = c.get(Calendar.HOUR_OF_DAY);
	  	minute = c.get(Calendar.MINUTE);
	  	
        p.updateDate(year,month,day);
  }

  // Screen 7 only sets the picker here. The hour and minute fields are read from it later, in
  // ClickTimeNext.
  if(currentScreen == 7)
  {
      SharedPreferences.Editor editor = settings1.edit();
      editor.putBoolean("FishNow", true);
      editor.commit();
      
	  TimePicker p = (TimePicker)findViewById(R.id.TimePicker);
	  	p.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
	  	p.setCurrentMinute(c.get(Calendar.MINUTE));
  }

}

public void ClickOptions(View v)
{
  currentScreen = 34;
  this.updateScreen();
}

public void ClickPickLocation(View v)
{
  currentScreen = 3;
  this.updateScreen();
}


/**
 * The mirror of ClickNextSpecies: it wraps from 0 to 27 and has the same requirement that some
 * species be available.
 */
public void ClickPrevSpecies(View v)
{
	targetSpecies--;
	if(targetSpecies < 0)
		targetSpecies = 27;
	while(FishingModel.speciesEnabled[targetSpecies] == false)
	{
		targetSpecies--;
		if(targetSpecies < 0)
			targetSpecies = 27;
	}
	saveTargetSpecies();

	this.updateScreen();
}

public void ClickQuickForecast(View v)
{
	// loadSettings runs first, so the restore below starts from persisted values.
	loadSettings();
	currentScreen = 39;
	// A pending location change is resolved from the cached coordinates. If the latitude is
	// invalid, including the -999 default, control falls back to the full-plan screen 2.
	if(changeLocationPending)
	{
		this.latitude = this.fixLatitude;
		this.longitude = this.fixLongitude;
		
		if(latitude > -90 && latitude < 90)
		{
			this.updateLocationText();
			  Calendar c = Calendar.getInstance();
			  timeZoneOffset = c.getTimeZone().getRawOffset()/(3600*1000);			
		}
		else
			currentScreen = 2;  // go do full plan
	}
	updateScreen();
}

public void ClickQuickPlan(View v)
{
	loadSettings();
	currentScreen = 32;
	model.startQuickPlan();
	// With no usable location, this records 32 in phase as the screen to return to and sends the
	// user through screen 2 first.
	if(latitude < -360 || latitude > 360 || !pickedALocation)  // we haven't picked a location yet
	{
		changeLocationPending = true;
		phase = 32;  // return to giving analysis for quick plan
		currentScreen = 2;  // go do change location plan
	}
	
	updateScreen();
}

public void ClickQuit(View v)
{
	  currentScreen = 0;
	  // Screen 0 is saved before finish, so the stored screen is the start screen.
	  saveScreen();
	  this.finish();
}

public void ClickRisingWaterLevel(View v)
{
	waterLevelTrend = 2;
	saveWaterLevelTrend();
    currentScreen++;
    updateScreen();
}


public void ClickSameConditions(View v)
{
	// The cached coordinates are adopted only once. After pickedALocation becomes true, later
	// calls leave latitude and longitude alone.
	if(!pickedALocation)
	{
		pickedALocation = true;
		latitude = fixLatitude;
		longitude = fixLongitude;
	    this.updateLocationText();
	}
  currentScreen = 18;
  updateScreen();
}

public void ClickSkyClear(View v)
{
	skyConditions = 1;
	saveSkyConditions();
    currentScreen++;
    updateScreen();
}

public void ClickSkyOvercast(View v)
{
	skyConditions = 3;
	saveSkyConditions();
    currentScreen++;
    updateScreen();
}


public void ClickSkyPartlyCloudy(View v)
{
	skyConditions = 2;
	saveSkyConditions();
    currentScreen++;
    updateScreen();
}
public void ClickSkyUnknown(View v)
{
	skyConditions = 0;
	saveSkyConditions();
    currentScreen++;
    updateScreen();
}


/**
 * Species choosers return to the screen that opened them: 40 goes to 39, 42 to 41, 35 to 32 and 38
 * to 37. Any other screen simply advances by one.
 */
public void ClickSpeciesButton(View v)
{
	targetSpecies = v.getId() - 1000;
	saveTargetSpecies();
	
	if(currentScreen == 40) 
		currentScreen = 39;
	else if(currentScreen == 42)
		currentScreen = 41;
	else if(currentScreen == 42)
		currentScreen = 41;
	else if(currentScreen == 35)
	{
	    currentScreen = 32;
	}
	else if(currentScreen == 38)
	{
	    currentScreen = 37;
	}
	else
		currentScreen++;
		
	saveScreen();
	updateScreen();
}

public void ClickStableWaterLevel(View v)
{
	waterLevelTrend = 1;
	saveWaterLevelTrend();
	
    currentScreen++;

    updateScreen();
}

public void ClickStart(View v)
{
  currentScreen = 28;
  this.updateScreen();
}

/**
 * Shifts the chart window one hour earlier. The new start hour is computed and normalised first,
 * and only then are the values saved, so the restore keeps the earlier hour. The last slot (index
 * 12) is dropped, the model is analysed at the new start time, and that result is inserted at
 * index 0.
 */
public void ClickStartEarlier(View v)
{
	hour--;
	normalizeTime();

	// save original values
	int savMin = minute;
	int savHour = hour;
	int savDay = day;
	int savMonth = month;
	int savYear = year;
	
	hourlyActivity.remove(12);
	// Sampled on the hour, as refreshHours does
	minute = 0;
	this.saveTime();
	this.saveDate();

	// analyzeConditions runs after saveTime and saveDate, so the time being analysed is stored
	// first.
	this.analyzeConditions();
	hourlyActivity.add(0, model.activity);
	
    hour = savHour;
    minute = savMin;
    day = savDay;
    month = savMonth;
    year = savYear;
    
	saveTime();
	saveDate();
	drawActivityChart();
    hour = savHour;
    minute = savMin;
    day = savDay;
    month = savMonth;
    year = savYear;
    
	saveTime();
	saveDate();
}

/**
 * Shifts the window one hour later. For example, a start of 6 becomes 7, and the new last slot is
 * analysed at 19, which is 12 hours after the new start.
 */
public void ClickStartLater(View v)
{
	hour++;
	normalizeTime();
	// save original time
	int savMin = minute;
	int savHour = hour;
	int savDay = day;
	int savMonth = month;
	int savYear = year;
	
	// Dropping index 0 before appending keeps the window the same length and ordered by hour.
	hourlyActivity.remove(0);
	
	// The analysed time is the start plus 12, which matches the last index of a 13-slot window (0
	// to 12).
	hour += 12;
	minute = 0;
	normalizeTime();
	saveTime();
	saveDate();

	this.analyzeConditions();
	hourlyActivity.add(model.activity);
	
	
	hour -= 12;
	normalizeTime();
	
	// The start values saved earlier are restored so the persisted time is the window start, not
	// the analysed hour.
	hour = savHour;
	minute = savMin;
	day = savDay;
	month = savMonth;
	year = savYear;
	saveTime();
	saveDate();
	drawActivityChart();

	hour = savHour;
	minute = savMin;
	day = savDay;
	month = savMonth;
	year = savYear;
	saveTime();
	saveDate();
}

public void ClickStartOver(View v)
{
	currentScreen = 29;
	updateScreen();
}

public void ClickStartOverFinal(View v)
{
	currentScreen = 0;
	updateScreen();
}

public void ClickStructureButton(View v)
{
	structureType = v.getId() - 1000;   

	currentScreen++;
	saveStructure();
	updateScreen();
}

public void ClickTechniqueButton(View v)
{
	techniqueType = v.getId() - 1000;   

	currentScreen++;
	saveTechnique();
	this.updateScreen();
}


/**
 * Picking a time by hand clears "FishNow", the flag that ClickNow sets when the current time is
 * used.
 */
public void ClickTimeNext(View v)
{
	SharedPreferences settings = getSharedPreferences(mPrefs, MODE_PRIVATE);
	SharedPreferences.Editor editor = settings.edit();
	editor.putBoolean("FishNow", false);
	editor.commit();
	
	TimePicker t = (TimePicker)findViewById(R.id.TimePicker);
	hour = t.getCurrentHour();
	minute = t.getCurrentMinute();
	saveTime();
	
	// Screen 8 is set explicitly, which is why OnClickNext delegates screen 7 here rather than
	// adding one.
	currentScreen = 8;
	this.updateScreen();
}

/**
 * Launches an activity by explicit class name in the ixneno.mfa package; its result comes back
 * to onActivityResult under request code 1. startActivityForResult throws
 * ActivityNotFoundException if no such component is installed.
 */
public void ClickTryIt(View ignore)
{
	Intent intent = new Intent();
	intent.setClassName("ixneno.mfa", "ixneno.mfa.MapLocationPicker");
	 startActivityForResult(intent, 1);
}

/**
 * Water type codes run from 0 to 6: pond 0, small lake 1, medium lake 2, large lake 3, stream 4,
 * small river 5 and large river 6.
 */
public void ClickTypeLargeLake(View v)
{
	waterType = 3;
	saveWaterTypeAndLocation(true);
    currentScreen++;
    updateScreen();
}

public void ClickTypeLargeRiver(View v)
{
	waterType = 6;
	saveWaterTypeAndLocation(true);
    currentScreen++;
    updateScreen();
}

public void ClickTypeMediumLake(View v)
{
	waterType = 2;
	saveWaterTypeAndLocation(true);
    currentScreen++;
    updateScreen();
}

public void ClickTypePond(View v)
{
	waterType = 0;
	saveWaterTypeAndLocation(true);
    currentScreen++;
    updateScreen();
}

public void ClickTypeSmallLake(View v)
{
	waterType = 1;
	saveWaterTypeAndLocation(true);
	    currentScreen++;
	    updateScreen();
}

public void ClickTypeSmallRiver(View v)
{
	waterType = 5;
	saveWaterTypeAndLocation(true);
	    currentScreen++;
	    updateScreen();
}

public void ClickTypeStream(View v)
{
	waterType = 4;
	saveWaterTypeAndLocation(true);
    currentScreen++;
    updateScreen();
}

public void ClickWaterColorBlue(View v)
{
	waterColor = 1;
	saveWaterColor();
    currentScreen++;
    updateScreen();
}
public void ClickWaterColorGreen(View v)
{
	waterColor = 2;
	saveWaterColor();
    currentScreen++;
    updateScreen();
}

public void ClickWaterColorRed(View v)
{
	waterColor = 3;
	saveWaterColor();
    currentScreen++;
    updateScreen();
}
public void ClickWaterColorUnknown(View v)
{
	waterColor = 0;
	saveWaterColor();
    currentScreen++;
    updateScreen();
}
/**
 * An empty or non-numeric field counts as the current waterTemp. Any manual change turns off the
 * estimated temperature.
 */
public void ClickWaterTempMinus(View v)
{
	EditText output = (EditText)findViewById(R.id.TempPicker);  
	int t = waterTemp;
	try {
		t = Integer.parseInt(output.getText().toString());
	} catch (NumberFormatException e) {
	}
	if(t > 32)
	    t--;
	
	output.setText(Integer.toString(t));
	
	this.useEstimatedTemp = false;
    saveUseEstimatedTemp();
}

public void ClickWaterTempNext(View v)
{
	EditText output = (EditText)findViewById(R.id.TempPicker);  
	// The typed value is stored as entered, without the 32 to 99 clamp that the plus and minus
	// buttons apply; an empty field keeps waterTemp.
	try {
		waterTemp = Integer.parseInt(output.getText().toString());
	} catch (NumberFormatException e) {
	}
	saveWaterTemp();

	currentScreen++;
    updateScreen();
}

public void ClickWaterTempPlus(View v)
{
	EditText output = (EditText)findViewById(R.id.TempPicker);  
	int t = waterTemp;
	try {
		t = Integer.parseInt(output.getText().toString());
	} catch (NumberFormatException e) {
	}
	if(t < 99)
	    t++;
	output.setText(Integer.toString(t));

	this.useEstimatedTemp = false;
    saveUseEstimatedTemp();
}


public void ClickWeatherAuto(View v)
{
	startFreshEstimate();
}

public void ClickWeatherCool(View v)
{
	weather = 3;
	saveWeather();
	    currentScreen++;
	    updateScreen();
}

public void ClickWeatherManual(View v)
{
	estimating = true;
    saveWeatherManual();

    currentScreen++;
    updateScreen();
}

public void ClickWeatherNormal(View v)
{
	weather = 2;
	saveWeather();
	    currentScreen++;
	    updateScreen();
}

/**
 * Jumps straight to screen 13, past the screens that follow this one. The sky and wind fields are
 * reset here, but they are not saved.
 */
public void ClickWeatherUnknown(View v)
{
	weather = 0;
	saveWeather();
	// reset sky and wind conditions to unknown as well
	skyConditions = 0;
	windDirection = 0;
	windSpeed = 0;
	
	currentScreen = 13;
    updateScreen();
}

public void ClickWeatherWarm(View v)
{
	weather = 1;
	saveWeather();
	    currentScreen++;
	    updateScreen();
}

public void ClickWindDirectionEast(View v)
{
	windDirection = 3;
	saveWindDirection();
    currentScreen++;
    updateScreen();
}

public void ClickWindDirectionNorth(View v)
{
	windDirection = 1;
	saveWindDirection();
    currentScreen++;
    updateScreen();
}

public void ClickWindDirectionSouth(View v)
{
	windDirection = 2;
	saveWindDirection();
    currentScreen++;
    updateScreen();
}

public void ClickWindDirectionUnknown(View v)
{
	windDirection = 0;
	saveWindDirection();
    currentScreen++;
    updateScreen();
}

public void ClickWindDirectionWest(View v)
{
	windDirection = 4;
	saveWindDirection();
    currentScreen++;
    updateScreen();
}

public void ClickWindSpeedBreeze(View v)
{
	windSpeed = 2;
	saveWindSpeed();
    currentScreen++;
    updateScreen();
}

public void ClickWindSpeedModerate(View v)
{
	windSpeed = 3;
	saveWindSpeed();
    currentScreen++;
    updateScreen();
}

/**
 * Adds two to currentScreen, skipping the wind direction screen, which has no meaning when the air
 * is still.
 */
public void ClickWindSpeedStill(View v)
{
	windSpeed = 1;
	saveWindSpeed();
    windDirection = 0;  // skip wind direction input
	saveWindDirection();
    currentScreen++;
    currentScreen++;  // skip wind direction screen
    updateScreen();
}

public void ClickWindSpeedStrong(View v)
{
	windSpeed = 4;
	saveWindSpeed();
    currentScreen++;
    updateScreen();
}

public void ClickWindSpeedUnknown(View v)
{
	windSpeed = 0;
	saveWindSpeed();
    currentScreen++;
    updateScreen();
}





/**
 * Opens a species chooser tied to the current forecast screen: 39 opens 40, 41 opens 42, and
 * anything else opens 19. ClickSpeciesButton maps 40 and 42 back.
 */
public void ForecastChangeSpecies(View v)
{
	if(currentScreen == 39) 
		currentScreen = 40;
	else if(currentScreen == 41)
		currentScreen = 42;
	else
		currentScreen = 19;
		
    saveScreen();
    updateScreen();
}


public void OnClickNext(View v)
{

  // Screens 6 and 7 delegate to handlers that set currentScreen themselves. In that case
  // updateScreen runs twice, once in the handler and once below.
  switch(this.currentScreen)
  {
  case 6:
	  ClickDateNext(v);	 
	  break;
  case 7:
	  ClickTimeNext(v);	 
	  break;
  default:
	  currentScreen += 1;
	  break;
  };
  this.updateScreen();
}

/**
 * Screen 32 opens species chooser 35, which ClickSpeciesButton returns to 32. Any other screen
 * goes to the general chooser 19.
 */
public void PlanChangeSpecies(View v)
{
	if(currentScreen == 32) 
		currentScreen = 35;
	else
		currentScreen = 19;
		
    saveScreen();
	this.updateScreen();

}

/**
 * With a null exception only the given string is shown. Otherwise the exception's message is
 * appended after a colon.
 */
public final void showError(Exception e, String string) {
    if(this.diagnosticsMode)
            {
                AlertDialog.Builder error = new AlertDialog.Builder(this);
                error.setTitle("Error");
                error.setMessage(e != null?string + ": " + e.getMessage() : string);
                error.show();
            }
}

@Override
public final boolean onMyLocationButtonClick() {
	 // Returning false lets the map go on with its default my-location behaviour after the toast.
	 Toast.makeText(this, "MyLocation button clicked", Toast.LENGTH_SHORT).show();
	    // Return false so that the event is not consumed
	    return false;
	}


/**
 * In forecast mode after noon, this describes the rest of today (hour up to 99) and then tomorrow
 * from 0 to (hour+12)%24. At 15, tomorrow covers 0 to 3. At noon or earlier it covers hour to
 * hour+12, so 9 covers 9 to 21. Outside forecast mode it passes -1 and 99.
 */
public final String describeConditions(boolean forecast)
{
	String desc;
	String forecastDesc;
	if(forecast)
	{
		desc = new String("");
        if(hour > 12)
        {
            desc = buildSolunarText(year, month, day, hour, 99, false, true, true, true);
            // Now for the next day
            forecastDesc = new String("");
            forecastDesc = buildSolunarText(year, month, day+1, 0, (hour+12)%24, true, true, true, true);
            // The "Tomorrow's" text is added only when non-empty, with a newline separating it
            // from today's text if both exist.
            if(forecastDesc.length() > 0)
            {
                if(desc.length() > 0)
                    desc = desc + "\n";
                desc = desc + "Tomorrow's " + forecastDesc;
            }
        }
        else
        	desc = buildSolunarText(year, month, day, hour, (hour+12), false, true, true, true);
	}
	else
		desc = buildSolunarText(year, month, day, -1, 99, false, false, true, true);


	return desc;
}


/**
 * The name of the single preferences file that every read and write in this activity uses.
 */
final private String mPrefs = "MFAPrefs";

/**
 * Stores the message under "ValidationError" and replaces any earlier value. commit writes
 * synchronously.
 */
public final void saveValidationError(String validationError)
{
    SharedPreferences settings = getSharedPreferences(mPrefs, MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString("ValidationError", validationError);
    editor.commit();
}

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
	/**
	* Single activity that holds every answer the user has given so far in plain fields; updateScreen
	* turns currentScreen into one layout at a time.
	*/
	/**
	 * Obtained once from getSupportFragmentManager() on the first visit to screen 3 and kept for every later visit.
	 */
	private FragmentManager fragmentManager = null;
	/**
	 * The fragment built on screen 3; it is set back to null when the user leaves screen 3 or
	 * before a new one is built, so at most one exists at a time.
	 */
	private SupportMapFragment mapFragment = null;
	float conditionFactor = 0.0F;
	/**
	 * True only while screen 39 is drawn; the main menu (29) clears it.
	 */
	boolean hourlyView = false;
	double conditionValue = 0.0;
	/**
	 * Keeps the blank layout from being set again on consecutive idle passes.
	 */
	boolean blankShown = false;
	/**
	 * Checked only on passes after the first; when it is true, finish() is called before anything
	 * else is drawn.
	 */
	boolean finishPending = false;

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
				if (mapFragment != null) {
					fragmentTransaction.remove(mapFragment);
					fragmentTransaction.hide(mapFragment);
					mapFragment = null;
				}
			}

			// Reset last screen
			lastScreen = currentScreen;

			// On any other screen, hide() is applied again to a map fragment that is still held.
			if (fragmentTransaction != null) {
				if (mapFragment != null) {
					fragmentTransaction.hide(mapFragment);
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
							&& (currentScreen < 45) && defaultFlags[currentScreen])) {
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
				if (fragmentManager == null) {
					// getSupportFragmentManager() is called only once, on the first visit to the map screen.
					fragmentManager = getSupportFragmentManager();
				}

				// Drop the map if we already have one.
				if (mapFragment != null) {
					// An earlier map fragment is discarded first so only one is ever attached.
					mapFragment.onPause();
					mapFragment = null;
					map = null;
				}

				// Now that we won't have two, make a new one.
				if (mapFragment == null) {
					// A fresh fragment is always built here, because the block above has just
					// cleared mapFragment.
					GoogleMapOptions options = new GoogleMapOptions();
					options.zoomControlsEnabled(true);
					mapFragment = SupportMapFragment.newInstance(options);
				}

				// Put the map on the screen
				if (mapFragment != null) {
					// The fragment is attached through a new transaction taken from fragmentManager,
					// and fragmentTransaction keeps that transaction for later passes.
					fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.add(R.id.map_rel_layout, mapFragment);
					fragmentTransaction.commit();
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
				dp.init(year, month - 1, day, new DatePickerListener(this));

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

						// Ad fetch failures are ignored, and adFetchResult then stays 0.
						adFetchResult = 0;
						try {
							adFetchResult = fetchAd((LinearLayout) findViewById(R.id.WeatherAdLayout));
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

				// A single candidate is picked without asking. Screen 38 jumps to 37, screen 35
				// to 32, 40 to 39 and 42 to 41; the others step by one, so 19 goes to 20, or to
				// 18 when going back.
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
					} else if (currentScreen == 40 || currentScreen == 42) {
						currentScreen--;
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

				adFetchResult = 0;
				try {
					adFetchResult = fetchAd((LinearLayout) findViewById(R.id.ActivityReportAdLayout));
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
					actionText = getActionText();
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
					structureText = ConditionLabels.structureNames[structureType];
					lureText = ConditionLabels.lureSizeNames[lureSize] + " inch ";
					// Only lures above type 10 carry a color word, which matches the rule on
					// screen 25.
					if (lureType > 10) {
						lureText += FishingModel.lureColorNames[lureColor] + " ";
					}
					lureText += FishingModel
							.describeLure(lureType, lureSize, targetSpecies);
					coverText = ConditionLabels.coverNames[coverType];
					actionText = getActionText();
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
					adFetchResult = 0;
					try {
						adFetchResult = fetchAd((LinearLayout) findViewById(R.id.QuickPlanAdLayout));
					} catch (Exception e) {
					}
				}

				// The plan text is the action text, the approach description, then the summary, in
				// that order.
				TextView quickPlanTextDisplay = (TextView) findViewById(R.id.QuickPlanText);
				quickPlanTextDisplay.setText("");
				planText = "";
				planText += actionText + " ";
				if ((lureName == null || lureName.length() == 0) && (lureLabel.length() == 0)) {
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
				float longerSide = Math.max(metrics.heightPixels, metrics.widthPixels);
				float sizeFactor = (longerSide / 480);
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
				stView.setText(structureText);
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
				float planWidth = metrics.widthPixels;
				if (planWidth > 480) {
					planWidth = 480;
				}
				stView = (TextView) findViewById(R.id.PlanTechniqueHeader);
				stView.setHeight(hbound);
				stView.setTextSize(tsize);
				stView.setWidth((int) planWidth);
				quickPlanTextDisplay.setWidth((int) planWidth);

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
				stView.setText(lureText);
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

						// The header reads "Current conditions", then the place (notes, e.g. " near
						// Boston, MA") when the station has a name, then ": " and the weather text.
						String lastLabel = new String(
								"Current conditions");

						if (locationText != "") {
							lastLabel = lastLabel + notes;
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
				adFetchResult = 0;
				try {
					adFetchResult = fetchAd((LinearLayout) findViewById(R.id.MainAdLayout));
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
				CalendarButtonListener btnClick = new CalendarButtonListener(this);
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

				adFetchResult = 0;
				try {
					adFetchResult = fetchAd((LinearLayout) findViewById(R.id.ForecastHourlyAdLayout));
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

				// The loop below reads hourlyActivity.get(i) for i from 0 to 24, so it relies on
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
				solunarCalculator.computeEvents(year, month, day, latitude, longitude, timeZoneOffset, daylightSaving);
				solunarCalculator.findNextEventForHour(hour);

				// nextEventHour, nextEventMinute and nextEventLabel hold the hour, minute and
				// label of that next event.
				nextEventHour = solunarCalculator.getNextEventHour();
				nextEventMinute = solunarCalculator.getNextEventMinute();
				nextEventLabel = solunarCalculator.getNextEventLabel();

				// 25 blocks: the current hour plus the next 24.
				for (int i = 0; i < 25; i++) {
					TextView block = new TextView(this);
					block.setHeight(40);
					block.setBackgroundColor(gColor);
					f2layout.addView(block);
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
							sustained_wind_speed_at_hour, model.iceFishing);
					cfig.setImageDrawable(getResources().getDrawable(R.drawable.weather_image));

					// A 12-hour label: counterHour 0 gives "12:00 AM", 12 gives "12:00 PM" and 13
					// gives "1:00 PM".
					String hourText = String.format("Conditions at %d:00 %cM:",
							(counterHour % 12 > 0) ? counterHour % 12 : 12, ((counterHour % 24 >= 0)
									&& (counterHour % 24 < 12)) ? 'A' : 'P');

					TextView hourHeading = new TextView(this);
					// The activity value also picks the background color of the activity line for
					// this hour.
					int fishingAction = (Integer) hourlyActivity.get(i);
					int heroColor = (Color.parseColor(FishingModel.activityColor(fishingAction - 2)));

					hourHeading.setText(hourText);
					hourHeading.setTextColor(textColor);
					hourHeading.setBackgroundColor(Color.WHITE);
					hourHeading.setTextSize(15);
					hourHeading.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
					f2layout.addView(hourHeading);
					LinearLayout.LayoutParams xLayout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					xLayout.gravity = Gravity.CENTER_HORIZONTAL;
					cfig.setLayoutParams(xLayout);
					f2layout.addView(cfig);

					TextView hourText2 = new TextView(this);
					hourText2.setText(String.format("%s activity: %d%c",
							ConditionLabels.speciesTitles[targetSpecies], hourlyActivity.get(i), '%'));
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
					if ((counterHour == nextEventHour) && (nextEventLabel.length() > 0)) {
						// After the event line is drawn, the search moves on from the next hour so
						// the same event is not shown twice.
						int a = (nextEventHour % 12 > 0) ? nextEventHour % 12 : 12;
						mtext = String.format("%s: %d:%02d", nextEventLabel, a, nextEventMinute);
						solunarCalculator.findNextEventForHour((counterHour + 1) % 24);
						nextEventHour = solunarCalculator.getNextEventHour();
						nextEventMinute = solunarCalculator.getNextEventMinute();
						nextEventLabel = solunarCalculator.getNextEventLabel();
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

						solunarCalculator.computeEvents(nextYear, nextMonth, nextDay, latitude, longitude, timeZoneOffset, daylightSaving);
						solunarCalculator.findNextEventForHour(0);
						nextEventHour = solunarCalculator.getNextEventHour();
						nextEventMinute = solunarCalculator.getNextEventMinute();
						nextEventLabel = solunarCalculator.getNextEventLabel();
						counterHour = 0;
					}
				}
				// A 30-pixel black spacer ends the list.
				TextView littlefishy = new TextView(this);
				littlefishy.setHeight(30);
				littlefishy.setBackgroundColor(gColor);
				f2layout.addView(littlefishy);

				// The user's chosen time and date are restored and saved for later screens.
				hour = sHour;
				minute = sMinute;
				day = sDay;
				month = sMonth;
				year = sYear;
				saveTime();
				saveDate();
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
						new SolunarCalculator().computeEvents(year, month, day, latitude, longitude, timeZoneOffset, daylightSaving);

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
				// CalendarButtonListener and there are buttons to move between months.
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
				CalendarButtonListener dayClick = new CalendarButtonListener(this);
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

	/*
	 * Holds the fishing-plan state for one activity: location, date and time, water conditions, target
	 * species, lure choice and ad details. It stores chosen values in the "MFAPrefs" preferences and
	 * redraws through updateScreen once weather data has a result. It adds a shop ad only on lure
	 * screens, and it sets up a map on screen 3, retrying every 100 ms until the map is available.
	 * Location updates start in onResume and are removed in onStop, and returning with request code 1
	 * reloads stored coordinates and moves to screen 4.
	 */
	String lureDetailText = "";
	public boolean serverLookupStarted = false;
	public boolean serverLookupDisabled = false;

	public final String getLabel() {
		return buildSunText(false);
	}

	public final void saveDate()
	{
		// Mode 0 keeps the file private to the app, and commit writes synchronously before
		// returning.
		SharedPreferences.Editor editor = getSharedPreferences("MFAPrefs", 0).edit();
		editor.putInt("Year", year);
		editor.putInt("Month", month);
		editor.putInt("Day", day);
		editor.commit();
		// Refreshes the daylight output so it follows the newly saved date.
		updateDaylight();
	}

	public final void saveTime()
	{
		SharedPreferences.Editor editor = getSharedPreferences("MFAPrefs", 0).edit();
		editor.putInt("Hour", hour);
		editor.putInt("Minute", minute);
		editor.commit();
	}

	public final void saveScreen()
	{
		// Screens 3 and 36 are never remembered, so a later launch never restores them; 3 is the
		// map screen that setupMap serves.
		if((currentScreen != 3) && (currentScreen != 36))
		{
			SharedPreferences.Editor editor = getSharedPreferences("MFAPrefs", 0).edit();
			editor.putInt("CurrentScreen", currentScreen);
			editor.commit();
		}
	}

	public final void refreshContent()
	{
		// A redraw only happens once weather has a result; dirty is raised just for this
		// updateScreen call and lowered after it.
		if((weatherData != null) && (weatherData.hasResult == true))
		{
			dirty = true;
			updateScreen();
			dirty = false;
		}
	}// method

	public final void updateAdContent()
	{
		try
		{
			// Ad ids arrive as text; a non-numeric value makes parseInt throw, which the catch
			// below reports instead of crashing.
			if((adLayout != null) && (adLureType != null) && (adSpecies != null) &&
					(Integer.parseInt(adLureType) == lureType) && (Integer.parseInt(adSpecies) == targetSpecies))
			{
				// the ad is only shown on the lure screens, for the lure and species it was made for
				if ( (currentScreen == 32 || currentScreen == 27) 
						&& (adLureImage != null) && (lureName != null) 
						&& (lureName.length() > 0) && (adLureType != null) 
						&& (adSpecies != null) && (Integer.parseInt(adLureType) == lureType) 
						&& (Integer.parseInt(adSpecies) == targetSpecies) 
						&& (adLinkUrl != null) && (adLinkUrl.length() > 0) && includeBrandedLures)
				{
					TwoLayerImageView tli2 = (TwoLayerImageView) findViewById(R.id.QuickPickLureImage);
					TextView quickPlanText = (TextView) findViewById(R.id.QuickPlanText);
					TextViewAd ad = new TextViewAd(this);
					// Both views must exist on the current layout; otherwise nothing is added and
					// the ad view built above is dropped.
					if ((tli2 != null)&&(quickPlanText != null))
					{
						setLureImage(tli2);
						quickPlanText.setText(lureName + " " + planText);
						ad.setUrl(adLinkUrl);
						ad.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank120x50));
						ad.setText("Shop For\nLures");
						ad.setTextSize(14);
						ad.setTextColor(Color.parseColor("#174d30"));

						ad.setLayoutParams(new RelativeLayout.LayoutParams(
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

						adLayout.addView(ad);
					}// tli2
				}
			}// if the content layout exists
		}
		catch (Exception e) {
			showError(e, "Update ad content");
		}
	}

	public final void lookupServerMessage()
	{
		// Skipped when lookups are disabled or isLoading reports true; the location text below is
		// refreshed in every case.
		if((serverLookupDisabled == false) && (this.isLoading() == false)){
			serverLookupStarted = true;
			ServerStatusTask serverstatustask = new ServerStatusTask();
			serverstatustask.setActivity(this);
			try {
				// Any exception while building the URL or starting the task goes to showError with
				// this label.
				serverstatustask.execute(new URL[] { new URL("http://www.anglerapp.example/mfasm.php") });
			}// try
			catch (Exception e) {
				showError(e, "Server message lookup");
			}//catch
		}// if

		updateLocationText();
	}

	public final void markRunBeforeInPro()
	{
		// Set both in memory and in preferences, so the current session and later launches see the
		// same flag.
		runBeforeInPro = true;
		SharedPreferences.Editor editor = getSharedPreferences("MFAPrefs", 0).edit();
		editor.putBoolean("RunBeforeInPro", true);
		editor.commit();
	}

	public final void setupMap()
	{

		// The guard order matters: leaving the map screen or having no fragment cancels the
		// pending setup, but a map that is not ready keeps it pending.
		if (currentScreen != 3){
			mapPending = false;
			return;
		}//if

		if (!mapPending){
			return;
		}

		if (mapFragment == null){
			mapPending = false;
			return;
		}

		map = mapFragment.getMap();
		if (map == null) {
			// the map is not ready yet, try again shortly
			Handler handler = new Handler();
			// Re-posts after 100 ms on this thread, leaving mapPending set so a later call can
			// finish the setup.
			handler.postDelayed(new RefreshRunnable(this), 100L);
			return;
		}//if

		map.clear();
		map.setOnMyLocationButtonClickListener(this);

		// Only latitude is tested, e.g. the default -999 is below -360, so the view centers on
		// 39.5, -98.0.
		if (latitude < -360 || latitude > 360) {
			latitude = 39.5f;
			longitude = -98.0f;
		}

		LatLng position = new LatLng(latitude, longitude);

		map.moveCamera(CameraUpdateFactory.newLatLng(position));
		map.moveCamera(CameraUpdateFactory.zoomIn());
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.map_rel_layout);
		// A transparent full-size text view with a red "X" is layered over the map layout.
		TextView tv = new TextView(this);
		tv.setLayoutParams(new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		tv.setBackgroundColor(Color.argb(0, 0, 0, 0));
		tv.setTextColor(Color.rgb(255, 0, 0));
		tv.setText("X");
		rl.addView(tv);
		mapPending = false;
	}

	@Override
	public void onActivityResult(int i, int i1, Intent intent)
	{
		// Only request code 1 is handled; the result code and intent are ignored.
		switch (i)
		{
			case 1:
				SharedPreferences sharedpreferences = getSharedPreferences("MFAPrefs", 0);
				latitude = sharedpreferences.getFloat("Latitude", 0.0F);
				longitude = sharedpreferences.getFloat("Longitude", 0.0F);

				// A missing key reads back as 0,0, which is treated as no stored location.
				if(latitude == 0.0F && longitude == 0.0F)
				{
					latitude = -999.0F;
					longitude = -999.0F;
				}
				updateLocationText();
				currentScreen = 4;
				updateScreen();
				break;
		}//switch
	}//method

	@Override
	public void onCreate(Bundle bl)
	{
		firstRun = true;

		// The idle handler is queued on this thread's looper before the base onCreate runs.
		Looper.myQueue().addIdleHandler(new IdleRefreshHandler(this));
		super.onCreate(bl);

		// The theme is applied before updateScreen so the views it builds use it.
		setTheme(R.style.IxnenoStyle);

		updateScreen();
	}

	@Override
	public void onBackPressed()
	{
		// Back presses go to ClickBack instead of the default finish.
		ClickBack();
	}// method

	@Override
	protected void onPause()
	{
		if (mapFragment != null){
			mapFragment.onPause();
		}// if

		// An exception from the base pause is printed rather than rethrown.
		try{
			super.onPause();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle bl)
	{
		super.onRestoreInstanceState(bl);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs on every resume, paired with the removal in onStop.
		setupLocation();
	}

	@Override
	public void onSaveInstanceState(Bundle bl)
	{
		super.onSaveInstanceState(bl);
	}

	@Override
	protected void onStop(){

		super.onStop();
		// The manager starts as null, so removal is attempted only once one has been assigned.
		if(locationManager != null){
			locationManager.removeUpdates(locationListener);
		}
	}
}
