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

/**
 * Most fields are package-private or public and act as state shared by the loading, analysis and
 * button-building methods. The integer condition fields are indices into the ConditionLabels name
 * arrays and are passed unchanged to the matching model setters.
 */
public class mfa extends FragmentActivity implements com.google.android.gms.maps.e {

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
		day = settings.getInt("Day", 0);
		month = settings.getInt("Month", 0);
		year = settings.getInt("Year", 0);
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
			// prepareModel runs before the setters, and updateSunAndMoon refreshes dataLoaded and
			// timeZoneOffset before they are passed to the model below.
			prepareModel();
			updateSunAndMoon();
			model.setWaterClarity(waterClarity);
			model.setSkyConditions(skyConditions);
			model.setDay(day);
			model.setMonth(month);
			model.setYear(year);
			model.setDaylightSaving(dataLoaded);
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
			model.setSunTime(lastSunTime);
			model.setWindDirection(windDirection);
			model.setWindSpeed(windSpeed);
			model.setSunTime(lastSunTime);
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
		prepareModel();
		updateSunAndMoon();
		model.setWaterClarity(waterClarity);
		model.setSkyConditions(skyConditions);
		model.setDay(day);
		model.setMonth(month);
		model.setYear(year);
		model.setDaylightSaving(dataLoaded);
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
		model.setSunTime(lastSunTime);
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

	public String footerText = "";
	
	public String extraText = "";
	
	public String tipText = "";

	public String adviceText = "";

	public String adImageUrl = "";

	public String solunarText = null;

	boolean tipShown = false;
	
	boolean resultShown = false;
	
	public String lureName = null;

	public String forecastText = null;
	
	String errorMessage = null;

	public String detailText = "";

	public Drawable lureDrawable = null;

	public Drawable speciesDrawable = null;
	
	private boolean pickedALocation = false;

	private boolean finishedAPlan = false;
	
	private String extraQuery = null;
	
	public int runCount = 0;
	
	public boolean runBeforeInPro = false;
	
	public boolean firstLaunch = false;

	private boolean clickedAnAd = false;
	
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

	public LinearLayout contentLayout = null;

	boolean[] sectionFlags = new boolean[4];
	
	boolean fishCaught = false;

	/**
	 * Fallback coordinates start outside the valid range; loadSettings copies them when the saved
	 * location is invalid.
	 */
	float fallbackLatitude = -999.0f;

	float fallbackLongitude = -999.0f;

	/** Names of the the days of the week */
	String[] dayNames = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };

	WeatherFetcher weatherData = null;

	int selectedStructure = -1;

	int selectedCover = -1;

	public int currentScreen = 0;
	public int lastScreen = -1;

	String cachedText = null;
	String estimateText = null;
	String coverText = null;
	String coverText2 = null;
	String selectedText = null;
	String summaryText = null;

	boolean backPressed = false;

	boolean detailsShown = false;

	String nameText = "";

	float ratingValue = 0.0f;

	String locationText = "";

	String noteText = "";

	boolean changeLocationPending = false;

	boolean planShown = false;
	
	FishingModel model;

	LureLookup lureSelection;

	int phase = 0;
	/**
	 * Passed to model.setSunTime on every analysis.
	 */
	double lastSunTime = 0.0;

	boolean busy = false;

	/**
	 * Array sizes set the index ranges used by the include loops and the button builders.
	 */
	boolean[] includeLures = new boolean[38];
	boolean[] includeSpecies = new boolean[28];
	boolean[] includeTechniques = new boolean[7];

	/**
	 * -999 is outside both valid ranges and marks "no location" for the checks in loadSettings.
	 */
	float latitude = -999.0f;
	float longitude = -999.0f;

	int day = 1;
	int month = 1;
	int year = 1;
	int minute = 1;
	int hour = 12;

	boolean manualTime = false;
	/**
	 * Set by updateSunAndMoon to whether the device time zone is in daylight time on the chosen
	 * date, and passed to model.setDaylightSaving.
	 */
	boolean dataLoaded = false;
	/**
	 * Replaced by updateSunAndMoon with the device's raw offset in hours on every analysis.
	 */
	int timeZoneOffset = -7;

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
	boolean showOnlyLikely = true;
	boolean showEmptyStructures = true;
	boolean filterCovers = true;
	boolean filterTechniques = true;
	boolean filterLures = true;
	boolean filterSizes = true;
	boolean filterColors = true;

	int targetSpecies = 0;

	boolean speciesChosen = false;
	boolean firstPlan = true;
	boolean planStarted = false;
	boolean planSaved = false;

	int lureScore = 0;
	int sizeScore = 0;
	int colorScore = 0;
	int previousSpecies = -99;

	int structureType = 0;
	int coverType = 0;
	int techniqueType = 0;
	int lureType = 0;
	int lureSize = 0;
	int lureColor = 0;

	String planText = "";
	String resultText = "";

	String highlightColor = "#17304d";
	String lightColor = "#bcd3e5";

	boolean hasPending = false;

	ArrayList activityCounts = new ArrayList();

	boolean dirty = false;

	boolean needsRefresh = true;
	
	private com.google.android.gms.maps.c map = null;

	private boolean mapPending = false;

	private android.support.v4.app.t fragmentTransaction = null;

	private android.support.v4.app.l fragmentManager = null;

	private com.google.android.gms.maps.i mapFragment = null;

	private LocationListener locationListener = null;
	private LocationManager locationManager = null;
	private String locationProvider = null;
	private Location lastLocation = null;
	private int locationAttempts = 0;

	/**
	 * Uses the deprecated Date setters, so the year is reduced by 1900 and the 1-based month by
	 * one. For example, month 7 becomes setMonth(6). It then checks whether the current time zone
	 * is in daylight time on that date and stores the result in dataLoaded. Finally it runs the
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

		dataLoaded = tz.inDaylightTime(dateZ);

		new SunTimesCalculator();
		int timezone_offset = calendar.getTimeZone().getRawOffset() / 3600000;

		SunTimesCalculator.computeSunTimes(43.7209, -91.1136, timezone_offset, year, month + 1, day, dataLoaded);
		
		new AstronomyCalculator();

		AstronomyCalculator.computeRiseSet(year, month + 1, day, 43.7209, -91.1136, timezone_offset, dataLoaded);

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
}
