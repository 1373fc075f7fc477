/*
 * Holds the state of a fishing forecast screen and turns location, date and weather data into
 * display text. setupLocation picks a location provider, subscribes to it and stages the last
 * known fix in cachedCloud and cachedWind. saveLocation then copies that fix into latitude and
 * longitude and stores it in the MFAPrefs preferences, which also keep the target species, the
 * estimated-temperature flag and the include flags. The solunar text, weather text, hourly
 * activity counts and sun and moon times all read the shared latitude, longitude, date, time and
 * timeZoneOffset fields, so those fields must be set before any of them is built. fetchForecast
 * starts a background task that fills a given layout.
 */
package ixneno.mfaprokey;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

public class mfa extends FragmentActivity implements com.google.android.gms.maps.e {

	private LocationListener locationListener = null;
	private LocationManager locationManager = null;
	private String locationProvider = null;
	private Location lastLocation = null;

	/**
	 * Integer activity values filled by refreshHours; index 0 is the hour that was current when
	 * the refresh began, and each later index is one hour after it.
	 */
	ArrayList activityCounts = new ArrayList();

	boolean includeBrandedLures = true;
	/**
	 * The array sizes 38, 28 and 7 must match the loop bounds in loadIncludeFlags, or that method
	 * will index past the end.
	 */
	boolean[] includeLures = new boolean[38];
	boolean[] includeSpecies = new boolean[28];
	boolean[] includeTechniques = new boolean[7];

	/**
	 * -999 means no location yet. Because saveLocation only accepts a staged value between -360
	 * and 360, this starting value is never saved.
	 */
	float latitude = -999.0f;
	float longitude = -999.0f;
	/**
	 * setupLocation stores the last known latitude in cachedCloud and the longitude in cachedWind.
	 * They stay here until saveLocation copies them over.
	 */
	float cachedCloud = -999.0f;
	float cachedWind = -999.0f;

	String cachedText = null;
	String forecastText = null;

	boolean cacheLoaded = false;

	int waterClarity = 0;
	int waterColor = 0;
	int weather = 0;
	int activityLevel = 0;
	int counter = 0;
	double lastSunTime = 0;
	int windDirection = 0;
	int month = 1;
	int year = 1;
	int day = 1;
	boolean dataLoaded = false;
	/**
	 * Offset in hours. It is passed negated to AstronomyCalculator and unchanged to
	 * SunTimesCalculator and SolunarCalculator.
	 */
	int timeZoneOffset = -7;
	int minute = 1;
	int hour = 12;
	int sunriseHour = 0;
	int sunriseMinute = 0;
	int sunsetHour = 0;
	int sunsetMinute = 0;
	int moonriseHour = 0;
	int moonriseMinute = 0;
	int moonsetHour = 0;
	int moonsetMinute = 0;
	boolean useEstimatedTemp = true;

	int targetSpecies = 0;
	int cloudCover = 0;
	int currentWindSpeed = 0;
	int currentWindDirection = 0;

	WeatherFetcher weatherData = null;

	FishingModel model;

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
				cachedCloud = (float) lastLocation.getLatitude();
				cachedWind = (float) lastLocation.getLongitude();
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
		if (cachedCloud < 360.0f && cachedCloud > -360.0f) {
			latitude = cachedCloud;
			longitude = cachedWind;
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

	private boolean clickedAnAd = false;
	
	/**
	 * Clears the lure, solunar and image fields before the task starts, so values from an earlier
	 * fetch are not kept. Returns 0 once the task has started, and -1 if building the URL,
	 * starting the task or sleeping throws.
	 */
	private int fetchForecast(LinearLayout layout) {
		int result = 0;
		lureImageKey = null;
		lureName = null;
		solunarText = null;
		contentLayout = layout;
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
			backgroundImage = null;
			structureIcon = null;
			task.execute(url);
			// Blocks the calling thread for one second after the task has started.
			Thread.sleep(1000);
		}
		catch (Exception ex) {
			result = -1;
		}
		return result;
	}

	public String lureImageKey = null;
	public Drawable backgroundImage = null;
	public Drawable structureIcon = null;

	public boolean fetchStarted = false;

	public int runCount = 0;

	private String extraQuery = null;

	public LinearLayout contentLayout = null;

	public String lureName = null;
	public String solunarText = null;
	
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
		moonCalc.computeRiseSet(calcYear, calcMonth, calcDay, latitude, longitude, -timeZoneOffset, dataLoaded);
		// moon age within its cycle for the current date; the month is passed zero-based
		double moonAgeRadians = AstronomyCalculator.computeMoonPhase(year, month - 1, day);
		// The value is treated as a fraction of the lunar cycle, where 0.5 gives 100% lit. For
		// example, age 0.25 becomes 0.2611, so fractionLit is 0.2611, percentLit is 52 and the
		// text says waxing. Age 0.75 becomes 0.7611, giving 47% and waning. Only negative values
		// are wrapped.
		moonAgeRadians += 0.0111;
		if (moonAgeRadians < 0) {
			moonAgeRadians += 1.0;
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
			moonRiseHour = (moonRiseHour % 12);
			if (moonRiseHour == 0) {
				moonRiseHour = 12;
			}
			moonRiseTime = moonRiseTime + String.format("%d:%02d ", moonRiseHour, moonRiseMinute);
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
			moonSetHour = (moonSetHour % 12);
			if (moonSetHour == 0) {
				moonSetHour = 12;
			}
			moonSetTime = moonSetTime + String.format("%d:%02d ", moonSetHour, moonSetMinute);
			moonSetTime = moonSetTime + pmam;
		}
		else {
			moonSetTime = moonSetTime + "None";
		}

		String result = new String();
		boolean moonRiseSet = false;

		// These window checks compare moonRiseHour and moonSetHour after the 12-hour conversion
		// above, so a 15:00 moonrise is compared as 3. With requireSolunar set, moonrise needs an
		// hour strictly above startHour, while moonset accepts an hour equal to it.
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
		solunarCalc.computeEvents(year, month, day, latitude, longitude, timeZoneOffset, dataLoaded);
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
	private String buildWeatherText(boolean useAverageCloudCover, boolean multiLine) {

		prepareWeather();
		int todayHour = this.hour;
		String result = new String();
		if (weatherData == null) {
		}
		else {
			int count = 0;
			int weatherTemperature = weatherData.parser.getTemperature(year, month, day, todayHour, minute);
			if (weatherTemperature == -999) {
			}
			else {
				int cloudCoverValue = weatherData.parser.getCloudCover(year, month, day, todayHour, minute);
				weatherData.parser.getWindSpeed(year, month, day, todayHour, minute);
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
						cloudSum += weatherData.parser.getCloudCover(year, month, day, forecastHour, minute);
						windSum += weatherData.parser.getWindSpeed(year, month, day, forecastHour, minute);
						if (count == 1) {
							currentWindDirection = weatherData.parser.getWindDirection(year, month, day, forecastHour, minute);
						}
						weatherTemperature = weatherData.parser.getTemperature(year, month, day, forecastHour, minute);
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
						cloudText = String.valueOf(cloudSum) + "% average cloud cover";
					}
					// With averaging on, the displayed temperature is the warmest sampled hour
					// rather than the current one. If every sample is -99 or lower, todayHour is
					// used instead.
					weatherTemperature = weatherData.parser.getTemperature(year, month, day, maxTemperatureHour, minute);
				}
				result = result + String.valueOf(weatherTemperature) + " degrees F";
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
					displayWindSpeed = weatherData.parser.getWindSpeed(year, month, day, todayHour, minute);
					windDirectionValue = weatherData.parser.getWindDirection(year, month, day, todayHour, minute);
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
	 * Fills maxHoursToFill + 1 entries, so 12 gives 13 counts. Date and time are saved first and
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

		activityCounts.clear();
		// activity level for each hour from the current one on
		for (int hourToFill = 0; hourToFill <= maxHoursToFill; ++hourToFill) {
			// saveTime runs before analyzeConditions for each step, so each analysis follows the
			// newly stepped hour. The hour is incremented without changing day, month or year
			// here.
			saveTime();
			analyzeConditions();
			activityCounts.add(Integer.valueOf(model.hourActivity));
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
		moonCalc.computeRiseSet(sunMoonYear, sunMoonMonth, sunMoonDay, latitude, longitude, -timeZoneOffset, dataLoaded);
		int moonRiseHour = moonCalc.getRiseHour();
		int moonRiseMinute = moonCalc.getRiseMinute();
		int moonSetHour = moonCalc.getSetHour();
		int moonSetMinute = moonCalc.getSetMinute();
						
		SunTimesCalculator sunCalculator = new SunTimesCalculator();
		sunCalculator.computeSunTimes(latitude, longitude, timeZoneOffset, sunMoonYear, sunMoonMonth, sunMoonDay, dataLoaded);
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

}
