/*
 * The forecast engine. mfa hands it the date, place, weather and water conditions and the plan's
 * choices; calculate turns them into the target species' activity (0 to 100) and every score and
 * text the screens show. Each species has a row of preferences (water temperatures, light habit,
 * habitat, structures, covers, techniques, lures, colours, sizes and depths); the conditions then
 * move those up or down. Scores run from 0 to 100, and an excluded option scores 0.
 */
package ixneno.mfaprokey;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class FishingModel
{
	public static final boolean[] speciesEnabled = new boolean[28];
	public static final boolean[] luresEnabled = new boolean[38];
	public static final boolean[] techniquesEnabled = { true, true, true, true, true, true, true };
	static
	{
		// Species 27 ("other fish") has no preferences of its own and is not offered.
		for (int i = 0; i < 27; i++)
			speciesEnabled[i] = true;
		for (int i = 0; i < 38; i++)
			luresEnabled[i] = true;
	}

	public static final String[] techniqueNames = { "Casting", "Trolling", "Drifting", "Jigging", "Fly fishing",
			"Still fishing", "Float fishing" };
	public static final String[] lureColorNames = { "Black", "Blue", "Purple", "Silver", "White", "Brown", "Orange",
			"Red", "Chartreuse", "Yellow", "Green", "Natural" };
	public static final String[] retrieveSpeedNames = { "very slowly", "slowly", "at a moderate speed", "quickly",
			"very quickly" };
	public static final String[] monthNames = { "January", "February", "March", "April", "May", "June", "July",
			"August", "September", "October", "November", "December" };

	/** Filled by calculate for the conditions: an option is likely at a score of 50 and up. */
	public static final boolean[] likelySpecies = new boolean[28];
	public static final boolean[] likelyTechniques = new boolean[7];
	public static final boolean[] likelyLures = new boolean[38];

	// Trend codes from mfa.computeTrends: 1 wind shift, 2/3 wind rising/falling, 4/5 clouds rising/falling.
	private static final int[] trends = new int[8];
	private static int trendCount = 0;
	private static final String[] TREND_TEXT = { "", "wind shifting", "wind picking up", "wind dying down",
			"clouds moving in", "skies clearing" };
	private static final int[] TREND_POINTS = { 0, -3, 3, -1, 4, -3 };

	// Per species: lowest, best low, best high and highest water temperature, spawning low and high
	// (F); light habit (0 day, 1 dim light, 2 night); spawns in fall (1); current liked (0 slack to
	// 3 fast); lure size index low and high; depth low and high (feet).
	private static final int[][] FISH = {
		{ 40, 68, 80, 92, 62, 72, 1, 0, 0, 3, 8, 2, 20 },
		{ 38, 62, 75, 88, 58, 68, 0, 0, 2, 2, 5, 4, 25 },
		{ 40, 66, 80, 92, 60, 70, 1, 0, 1, 2, 6, 5, 30 },
		{ 38, 65, 78, 88, 60, 70, 1, 0, 1, 1, 3, 2, 12 },
		{ 42, 65, 80, 90, 60, 70, 1, 0, 2, 3, 6, 5, 35 },
		{ 40, 65, 78, 90, 58, 68, 1, 0, 2, 2, 4, 3, 25 },
		{ 45, 60, 72, 85, 58, 68, 1, 0, 2, 4, 10, 10, 50 },
		{ 36, 60, 75, 88, 58, 68, 1, 0, 0, 1, 3, 3, 25 },
		{ 42, 70, 82, 92, 68, 80, 0, 0, 0, 0, 2, 1, 15 },
		{ 28, 60, 72, 82, 45, 52, 0, 0, 0, 1, 3, 4, 30 },
		{ 30, 58, 70, 82, 42, 50, 2, 0, 2, 2, 6, 4, 35 },
		{ 30, 55, 68, 80, 42, 50, 2, 0, 2, 2, 5, 8, 40 },
		{ 28, 55, 70, 80, 38, 48, 0, 0, 0, 4, 9, 3, 25 },
		{ 36, 62, 75, 85, 50, 60, 0, 0, 1, 6, 10, 4, 25 },
		{ 45, 75, 85, 95, 70, 80, 2, 0, 1, 2, 6, 3, 25 },
		{ 40, 70, 82, 95, 70, 80, 2, 0, 2, 4, 10, 8, 50 },
		{ 45, 72, 84, 95, 70, 78, 2, 0, 1, 2, 5, 3, 20 },
		{ 50, 75, 86, 95, 70, 80, 2, 0, 1, 4, 10, 5, 30 },
		{ 42, 70, 82, 92, 68, 78, 2, 0, 0, 1, 4, 1, 10 },
		{ 45, 68, 82, 92, 62, 72, 0, 0, 0, 0, 2, 1, 12 },
		{ 32, 52, 64, 75, 42, 55, 1, 0, 2, 1, 4, 3, 30 },
		{ 32, 52, 65, 77, 44, 50, 2, 1, 1, 2, 6, 2, 25 },
		{ 30, 50, 62, 70, 40, 49, 1, 1, 1, 0, 3, 1, 10 },
		{ 30, 45, 55, 65, 42, 50, 0, 1, 1, 3, 8, 20, 100 },
		{ 34, 48, 58, 68, 42, 52, 1, 1, 2, 2, 6, 10, 60 },
		{ 34, 48, 58, 68, 45, 55, 1, 1, 2, 3, 7, 15, 90 },
		{ 32, 48, 60, 72, 40, 50, 1, 0, 2, 1, 4, 3, 30 },
		{ 40, 60, 78, 90, 58, 68, 1, 0, 1, 1, 5, 2, 20 } };

	// Per species, digits 0 (never) to 9 (best): habitat by water type (7), structures (14),
	// covers (13), techniques (7), lures and baits (38), colours (12).
	private static final String[] LIKES = {
		"9997367 18887657454285 2886688788598 9546445 78128003005986538453985968979872215799 878478567588",
		"2578787 35866879678528 4656835755951 9667645 78139004107647643567687697488784447676 655669766589",
		"3677467 25767778565436 3676836765852 9557445 78128003005866535466896876678773324787 767578667588",
		"3676776 14765656666448 2765737656853 7246657 88138006006528632434584574266456666356 755568676578",
		"1368157 73856767497613 8334513444520 8867354 39612001003637552887288357188982216683 464994457658",
		"1368157 74856767498623 8334613444520 9768445 39511001003638662888298356178973326573 464994457658",
		"0249037 93746867487703 9324513434520 7976274 39912000003535442887287338187881105993 464994356559",
		"8998267 46756768675373 3898647979493 6568469 49151003004518642566395292155445656363 666785669768",
		"9998256 28686534344185 3767488687465 5134869 93192019136217521233272244132229884122 655567677689",
		"5899246 46768767554354 5445468644653 5378278 99274002305316541588296361144543444243 444665778878",
		"1689378 35868889689747 5556746645852 6989167 89233001109516762588398662189781224785 455675868768",
		"0136058 24556678799826 5556824434841 5789165 89333001107415652487399551168761113564 455675868768",
		"4899356 28787655445384 3664489455467 9754467 39711000003978648944465448787891107894 444874788868",
		"1478256 37786675455474 3664469456666 9842335 19301000001784933422353348676590006997 854674877668",
		"8776479 24555557988877 3787744568783 3152197 87935972336212111222232221122221112222 555555555559",
		"1358058 25445557998926 5676733456772 2272095 58914640113101111233122110022210001331 555555555559",
		"6675267 25554446876766 4776655566674 3152197 87835872335212111122232221122221112222 555555555559",
		"2456379 13443446989858 2998623549792 2141096 39515100004101111122122110022110001331 555555555559",
		"9865355 27484335434184 3664487456366 2032198 95654883237101111111121110011111111111 555555555559",
		"8888568 28678434456284 5444587355446 2031497 71233392292000000000010000000001241000 555555555559",
		"6567886 55657567586629 6644546436841 7765978 86172065975109751833164141075459997241 554876877778",
		"2457995 35566557686639 3865656448872 8655966 88166005615219752834264253196588899562 754868765678",
		"3532951 35565446554429 3863466337772 7344967 96173007534109741722153132065349998231 554767886778",
		"0159000 92644889720202 9222413512720 4958152 17701000101103331998287281075650003682 465994656568",
		"0028057 94635667794718 9334523434630 6956545 15600000801208651944144121087664547651 566974867578",
		"0029057 94635677795728 9334523434630 5956444 15700000801207551955144121088663436761 566974768588",
		"0027797 54546556686839 6755634437961 6574859 64152002903109751823184131076456897241 555765987768",
		"5555555 55555555555555 5555555555555 5555555 55555555555555555555555555555555555555 555555555555" };
	private static final int HABITAT = 0, STRUCTURE = 8, COVER = 23, TECHNIQUE = 37, LURE = 45, COLOR = 84;

	// Structures found in each water type (0 to 9).
	private static final String[] STRUCTURE_IN = { "63496316560000", "85897767750000", "98998879760320",
			"99998989770430", "00185005742639", "22496327876878", "56797548899994" };
	// Depth of each structure: 0 shallow, 1 middle, 2 deep.
	private static final String STRUCTURE_DEPTH = "20100112211201";
	// Covers found at each structure (0 to 9).
	private static final String[] COVER_AT = { "9112003301210", "6773399487279", "7663858656863", "6874898498687",
			"7572269534566", "8341228613851", "8331216413740", "8663537737871", "8653313426760", "6324912232930",
			"6321901103930", "8745612238660", "6983298359289", "7964524227960" };
	// How well each technique suits each water type.
	private static final String[] TECHNIQUE_IN = { "9999999", "1699037", "2689689", "8888588", "7653984",
			"8888888", "9876886" };
	// How well each lure suits each technique.
	private static final String[] LURE_FOR = { "55535333335999999955999999999990000999",
			"65311000105308783922133210099650004760", "99835122729206682543584560033323675456",
			"67353002406101234699999690021720000457", "00000000000000000000000000000009999000",
			"99968996898000000000000000000000000000", "99595139849000000000070250000000450000" };
	// Lure speed (0 slow, 1 medium, 2 fast) and size range (index, hex digits).
	private static final String LURE_SPEED = "00000000000122111211001001112210001110";
	private static final String SIZE_LO = "21101000001331222111211422221130001323";
	private static final String SIZE_HI = "88614111004664545644553a56485470114a86";
	// Colours by water clarity (0 to 9), and the colours that stand out in blue, green and red/brown water.
	private static final String[] COLOR_IN = { "665776667667", "976463769733", "665685879766", "464877455489",
			"363967343389" };
	private static final String[] COLOR_BOOST = { "", "13b", "48a", "678" };
	private static final int[] MAX_DEPTH = { 12, 30, 50, 120, 5, 12, 40 };
	private static final String[] SEASON_NAMES = { "winter", "spring", "early summer", "late summer", "fall" };
	// Activity points by weather (warm, normal, cool) in each season, wind speed and wind direction.
	private static final int[][] WEATHER_POINTS = { { 0, 4, 0, -3 }, { 0, 5, 0, -6 }, { 0, -3, 0, 3 },
			{ 0, -3, 0, 3 }, { 0, -2, 0, 3 } };
	private static final int[] WIND_POINTS = { 0, -3, 4, 2, -6 };
	private static final int[] WIND_FROM_POINTS = { 0, -3, 2, -5, 2 };
	private static final String[] WIND_FROM = { "", "north", "south", "east", "west" };

	// Inputs
	private int year = 2000, month = 6, day = 1, hour = 12, minute = 0, timeZoneOffset = -6;
	private boolean daylightSaving = false;
	private float latitude = -999, longitude = -999;
	private int waterType = 2, waterLevel, waterLevelTrend, waterClarity, waterColor, weather, skyConditions;
	private int windSpeed, windDirection, waterTemp = 60;
	private double pressure = 0;
	private int species = 0, structure = 0, cover = 0, technique = 0, lureType = 21, lureSize = 3, lureColor = 0;
	private final boolean[] speciesIncluded = new boolean[28], luresIncluded = new boolean[38],
			techniquesIncluded = new boolean[7];
	private final boolean[] speciesPending = new boolean[28], luresPending = new boolean[38],
			techniquesPending = new boolean[7];

	// Results
	/** The target species' activity, 0 to 100, at the set time (after computeDailyActivity: the day's peak). */
	public int activity = 0;
	public String activityDescription = "";
	/** 0 winter, 1 spring, 2 early summer, 3 late summer, 4 fall. */
	public int seasonType = 0;
	/** Index into ConditionLabels.spawningNames. */
	public int spawningStatus = 0;
	public boolean iceFishing = false;
	/** Sunrise and sunset, minutes after midnight. */
	public int sunriseMinutes = 360, sunsetMinutes = 1140;
	/** For moving water: index into ConditionLabels.currentNames. */
	public int currentType = 0;
	/** About miles per hour; 0 means the bait sits still. */
	public float retrieveSpeed = 0;
	/**
	 * Counts for the server query: likelySpeciesCount likely species, likelyTechniqueCount likely
	 * techniques, techniqueCount included techniques, includedLureCount included lures,
	 * likelyLureCount likely lures, queryActivity the target's activity, querySeasonType the season type.
	 */
	public int likelySpeciesCount, likelyTechniqueCount, techniqueCount, includedLureCount, likelyLureCount, queryActivity, querySeasonType;

	private final int[] speciesActivity = new int[28];
	private int timeOfDay = 2;	// 0 night, 1 twilight, 2 day
	private String explanation = "";
	private int targetArea = 0, minDepth = 0, maxDepth = 0, depth = 0;
	private float prospects = 0;
	private boolean quickPlan = false;
	private final SolunarCalculator solunar = new SolunarCalculator();
	private int moonRating = 1;
	private String sunKey = "";
	private int y, m, d, h, min, dayOfYear;

	public FishingModel()
	{
		for (int i = 0; i < 38; i++)
			luresIncluded[i] = luresPending[i] = true;
		for (int i = 0; i < 28; i++)
			speciesIncluded[i] = speciesPending[i] = true;
		for (int i = 0; i < 7; i++)
			techniquesIncluded[i] = techniquesPending[i] = true;
	}

	public void setYear(int v) { year = v; }
	public void setMonth(int v) { month = v; }
	public void setDay(int v) { day = v; }
	public void setHour(int v) { hour = v; }
	public void setMinute(int v) { minute = v; }
	public void setDaylightSaving(boolean v) { daylightSaving = v; }
	public void setTimeZoneOffset(int v) { timeZoneOffset = v; }
	public void setLatitude(float v) { latitude = v; }
	public void setLongitude(float v) { longitude = v; }
	public void setWaterType(int v) { waterType = v; }
	public void setWaterLevel(int v) { waterLevel = v; }
	public void setWaterLevelTrend(int v) { waterLevelTrend = v; }
	public void setWaterClarity(int v) { waterClarity = v; }
	public void setWaterColor(int v) { waterColor = v; }
	public void setWeather(int v) { weather = v; }
	public void setSkyConditions(int v) { skyConditions = v; }
	public void setWindSpeed(int v) { windSpeed = v; }
	public void setWindDirection(int v) { windDirection = v; }
	/** The barometric pressure in inches; 0 (or any value outside 27 to 32) when unknown. */
	public void setPressure(double v) { pressure = v; }
	public void setWaterTemp(int v) { waterTemp = v; }
	/** The water temperature in F: calculate replaces it with the estimate for the set conditions. */
	public int getWaterTemp() { return waterTemp; }

	public void setStructureAndCover(int s, int c) { structure = s; cover = c; }
	public void setStructure(int s) { structure = s; }
	public void setCover(int c) { cover = c; }
	public void setTechnique(int t) { technique = t; }
	public void setLureType(int t) { lureType = t; }
	public void setLureSize(int s) { lureSize = s; }
	public void setLureColor(int c) { lureColor = c; }

	public void setLureIncluded(int i, boolean b) { luresPending[i] = b; }
	public void setSpeciesIncluded(int i, boolean b) { speciesPending[i] = b; }
	public void setTechniqueIncluded(int i, boolean b) { techniquesPending[i] = b; }

	/** Makes the set...Included flags count: from here on an excluded option scores 0. */
	public void applyIncludes()
	{
		System.arraycopy(luresPending, 0, luresIncluded, 0, 38);
		System.arraycopy(speciesPending, 0, speciesIncluded, 0, 28);
		System.arraycopy(techniquesPending, 0, techniquesIncluded, 0, 7);
	}

	public void resetTrends() { trendCount = 0; }

	public void addTrend(int code)
	{
		if (code >= 1 && code <= 5 && trendCount < trends.length)
			trends[trendCount++] = code;
	}

	/** The trends added since resetTrends, as one line. */
	public static String getTrendText()
	{
		if (trendCount == 0)
			return "Trend: steady conditions";
		String text = "Trend: ";
		for (int i = 0; i < trendCount; i++)
			text += (i > 0 ? ", " : "") + TREND_TEXT[trends[i]];
		return text;
	}

	/** Estimates the water temperature for the set date, place, water type and weather, then updates everything. */
	public void calculate()
	{
		normalizeDate();
		double lat = Math.abs(knownLatitude() ? latitude : 40);
		double mean = 56 - (lat - 44) * 0.9;
		double swing = (23 - 0.5 * Math.abs(lat - 44)) * new double[] { 1.1, 1, 0.95, 0.8, 0.9, 1, 0.9 }[waterType];
		if (waterType == 4)
			mean -= 3;	// streams run cooler
		int lag = new int[] { 0, 0, 8, 20, 0, 0, 8 }[waterType];	// big water warms and cools late
		double t = mean + swing * Math.cos(2 * Math.PI * (northernDay() - 205 - lag) / 365.25);
		t += new int[] { 0, 3, 0, -3 }[weather] * new double[] { 1.5, 1.2, 1, 0.5, 1.5, 1.2, 0.8 }[waterType];
		waterTemp = (int) Math.round(Math.max(33, Math.min(95, t)));
		update();
	}

	/** Makes a species the target; with estimate true the water temperature is estimated again first. */
	public void selectSpecies(int s, boolean estimate)
	{
		species = s;
		if (estimate)
			calculate();
		else
			update();
	}

	/**
	 * Leaves the species' peak activity over the day in activity (every hour with allHours, else
	 * the hours from one before sunrise to sunset), with the texts for that hour. The set time is kept.
	 */
	public void computeDailyActivity(int s, boolean allHours)
	{
		species = s;
		update();
		int saveHour = hour, saveMinute = minute, best = -1, bestHour = 12;
		for (int hr = 0; hr < 24; hr++)
		{
			if (!allHours && (hr * 60 < sunriseMinutes - 60 || hr * 60 > sunsetMinutes))
				continue;
			int a = activityAt(s, hr, 0, null);
			if (a > best)
			{
				best = a;
				bestHour = hr;
			}
		}
		hour = hour - h + bestHour;	// same day, even when the set hour ran past midnight
		minute = 0;
		update();
		hour = saveHour;
		minute = saveMinute;
	}

	// Brings the set date and time (hour may run past 23) to a real date.
	private void normalizeDate()
	{
		GregorianCalendar c = new GregorianCalendar(year, month - 1, day, hour, minute);
		y = c.get(Calendar.YEAR);
		m = c.get(Calendar.MONTH) + 1;
		d = c.get(Calendar.DAY_OF_MONTH);
		h = c.get(Calendar.HOUR_OF_DAY);
		min = c.get(Calendar.MINUTE);
		dayOfYear = c.get(Calendar.DAY_OF_YEAR);
	}

	private boolean knownLatitude() { return latitude >= -90 && latitude <= 90; }

	// Day of the year as seen in the northern hemisphere.
	private int northernDay() { return latitude < 0 && knownLatitude() ? (dayOfYear + 182) % 365 : dayOfYear; }

	private void update()
	{
		normalizeDate();
		String key = y + "/" + m + "/" + d + "/" + latitude + "/" + longitude + "/" + timeZoneOffset + "/" + daylightSaving;
		if (!key.equals(sunKey))
		{
			sunKey = key;
			// Without a place, use latitude 40 and the middle of the time zone.
			double lat = knownLatitude() ? latitude : 40;
			double lon = longitude >= -180 && longitude <= 180 ? longitude : timeZoneOffset * 15;
			SunTimesCalculator.computeSunTimes(lat, lon, timeZoneOffset, y, m, d, daylightSaving);
			boolean found = SunTimesCalculator.getRiseHour() >= 0 && SunTimesCalculator.getSetHour() >= 0;
			sunriseMinutes = found ? SunTimesCalculator.getRiseHour() * 60 + SunTimesCalculator.getRiseMinute() : 360;
			sunsetMinutes = found ? SunTimesCalculator.getSetHour() * 60 + SunTimesCalculator.getSetMinute() : 1140;
			solunar.computeEvents(y, m, d, lat, lon, timeZoneOffset, daylightSaving);
			moonRating = SolunarCalculator.getMoonRating(y, m, d);
		}
		int nd = northernDay();
		seasonType = nd < 60 || nd >= 335 ? 0 : nd < 152 ? 1 : nd < 197 ? 2 : nd < 254 ? 3 : 4;
		iceFishing = waterTemp <= 36 && waterType <= 3 && seasonType != 2 && seasonType != 3;
		int now = h * 60 + min;
		timeOfDay = Math.abs(now - sunriseMinutes) <= 75 || Math.abs(now - sunsetMinutes) <= 75 ? 1
				: now > sunriseMinutes && now < sunsetMinutes ? 2 : 0;

		for (int i = 0; i < 28; i++)
			speciesActivity[i] = activityAt(i, h, min, null);
		StringBuilder why = new StringBuilder();
		activity = activityAt(species, h, min, why);
		spawningStatus = spawnStatus(species);
		activityDescription = describeActivity(activity);
		explanation = why.append("Overall: " + activity + "% (" + activityDescription + ")").toString();

		likelySpeciesCount = likelyTechniqueCount = techniqueCount = includedLureCount = likelyLureCount = 0;
		for (int i = 0; i < 28; i++)
			if (likelySpecies[i] = getSpeciesScore(i) >= 50)
				likelySpeciesCount++;
		for (int i = 0; i < 7; i++)
		{
			if (likelyTechniques[i] = getTechniqueScore(i, true) >= 50)
				likelyTechniqueCount++;
			if (techniquesIncluded[i])
				techniqueCount++;
		}
		for (int i = 0; i < 38; i++)
		{
			if (likelyLures[i] = lureTypeScore(i) >= 50)
				likelyLureCount++;
			if (luresIncluded[i])
				includedLureCount++;
		}
		queryActivity = activity;
		querySeasonType = seasonType;
	}

	/** Included and enabled species. */
	public int getSpeciesCount()
	{
		int n = 0;
		for (int i = 0; i < 28; i++)
			if (speciesIncluded[i] && speciesEnabled[i])
				n++;
		return n;
	}

	private static int digit(String s, int i) { return Character.digit(s.charAt(i), 16); }

	private double like(int field, int i) { return digit(LIKES[species], field + i) / 9.0; }

	private static float percent(double v) { return (float) Math.max(0, Math.min(100, Math.round(v * 1000) / 10.0)); }

	private static double tempFactor(int[] f, int t)
	{
		if (t <= f[0] || t >= f[3])
			return 0.05;
		if (t < f[1])
			return 0.1 + 0.9 * (t - f[0]) / (f[1] - f[0]);
		if (t <= f[2])
			return 1;
		return 1 - 0.9 * (t - f[2]) / (f[3] - f[2]);
	}

	private int spawnStatus(int s)
	{
		int[] f = FISH[s];
		int t = waterTemp;
		if (f[7] == 1)	// fall spawners spawn as the water cools
		{
			if (seasonType != 4 && seasonType != 0)
				return 0;
			return t > f[5] ? (t <= f[5] + 8 ? 1 : 0) : t >= f[4] ? 2 : t >= f[4] - 6 ? 3 : 0;
		}
		if (seasonType != 1 && seasonType != 2)
			return 0;
		return t < f[4] ? (t >= f[4] - 8 ? 1 : 0) : t <= f[5] ? 2 : t <= f[5] + 8 ? 3 : 0;
	}

	private static int note(StringBuilder why, String what, int points)
	{
		if (why != null && points != 0)
			why.append(what + ": " + (points > 0 ? "+" : "") + points + "\n");
		return points;
	}

	// Activity of species s at hr:mn of the set day; why (when not null) collects the reasons.
	private int activityAt(int s, int hr, int mn, StringBuilder why)
	{
		int[] f = FISH[s];
		int t = waterTemp;
		double factor = tempFactor(f, t);
		double a = 12 + 50 * factor;
		if (why != null)
			why.append("Water temperature " + t + " F (best " + f[1] + " to " + f[2] + " F): " + (int) a + "\n");
		int now = hr * 60 + mn;
		int tod = Math.abs(now - sunriseMinutes) <= 75 || Math.abs(now - sunsetMinutes) <= 75 ? 1
				: now > sunriseMinutes && now < sunsetMinutes ? 2 : 0;
		int spawn = spawnStatus(s);
		a += note(why, ConditionLabels.spawningNames[spawn], new int[] { 0, 10, -8, -5 }[spawn]);
		if (spawn == 0 && seasonType == 4 && t >= f[0] + 8 && t <= f[2])
			a += note(why, "Fall feeding", 6);
		if (seasonType == 0)
			a += note(why, "Winter", -4);
		a += note(why, new String[] { "Night", "Dawn or dusk", "Daytime" }[tod],
				new int[][] { { -20, 6, 4 }, { -6, 14, -4 }, { 8, 12, -10 } }[f[6]][tod]);
		if (tod == 2 && f[6] > 0)
			a += note(why, "Sky", new int[] { 0, -4, 0, 5 }[skyConditions]);
		if (tod == 2 && t < f[1] - 10 && hr >= 11 && hr <= 16)
			a += note(why, "Warmest part of the day", 5);
		int period = solunar.getActivityAt(hr, mn);
		a += note(why, period == 2 ? "Solunar major period" : "Solunar minor period", new int[] { 0, 5, 10 }[period]);
		a += note(why, "Moon phase", new int[] { 0, 0, 1, 3, 5 }[moonRating]);
		if (pressure >= 27 && pressure <= 32)
			a += note(why, "Barometer " + describePressure(pressure), pressure < 29.7 ? 4 : pressure > 30.3 ? -6 : 0);
		a += note(why, "Wind", WIND_POINTS[windSpeed]);
		a += note(why, "Wind from the " + WIND_FROM[windDirection], WIND_FROM_POINTS[windDirection]);
		a += note(why, "Weather for the season", WEATHER_POINTS[seasonType][weather]);
		for (int i = 0; i < trendCount; i++)
			a += note(why, "Trend: " + TREND_TEXT[trends[i]], TREND_POINTS[trends[i]]);
		if (waterType >= 4)
		{
			a += note(why, "Water level trend", new int[] { 0, 0, 4, -4 }[waterLevelTrend]);
			a += note(why, "Water level", new int[] { 0, -2, 0, -3 }[waterLevel]);
		}
		else
			a += note(why, "Water level", new int[] { 0, -2, 0, 2 }[waterLevel]);
		if (waterClarity == 1)
			a += note(why, "Muddy water", f[6] == 2 || s == 19 ? 2 : -8);
		if (waterClarity == 4 && tod == 2)
			a += note(why, "Very clear water in daylight", -4);
		if (iceFishing)
			a += note(why, "Ice cover", f[0] <= 30 ? -3 : -15);
		return (int) Math.round(Math.max(0, Math.min(100, a)));
	}

	private static String describeActivity(int a)
	{
		return a >= 85 ? "extremely active" : a >= 70 ? "very active" : a >= 55 ? "active" : a >= 40
				? "moderately active" : a >= 25 ? "slightly active" : a >= 10 ? "sluggish" : "inactive";
	}

	/** How likely the species is to be caught here now: its habitat and its activity. */
	public float getSpeciesScore(int s)
	{
		if (!speciesIncluded[s] || !speciesEnabled[s])
			return 0;
		return percent(digit(LIKES[s], HABITAT + waterType) / 9.0 * (0.3 + 0.7 * speciesActivity[s] / 100.0));
	}

	// 0 deep to 1 shallow: where the target species is likely to hold now.
	private double shallowness()
	{
		int[] f = FISH[species];
		double s = 0.5 + new double[] { 0, 0.35, 0.35, 0.1 }[spawningStatus]
				+ new double[] { -0.3, 0.15, 0, -0.05, 0.1 }[seasonType];
		if (waterTemp > f[2])
			s -= 0.25;
		else if (waterTemp < f[1] - 10 && seasonType != 1)
			s -= 0.15;
		s += timeOfDay < 2 ? 0.2 : skyConditions == 1 ? -0.15 : 0;
		s += new double[] { 0, 0.2, 0.1, -0.05, -0.15 }[waterClarity] + new double[] { 0, -0.1, 0, 0.1 }[waterLevel];
		if (iceFishing)
			s -= 0.1;
		return Math.max(0, Math.min(1, s));
	}

	/** The structure s for the target species in this water at the depth the fish hold now. */
	public float getStructureScore(int s)
	{
		double v = like(STRUCTURE, s) * digit(STRUCTURE_IN[waterType], s) / 9.0;
		double shallow = 1 - digit(STRUCTURE_DEPTH, s) / 2.0;
		return percent(v * (1 - 0.4 * Math.abs(shallowness() - shallow)));
	}

	/** Cover c at the set structure; withConditions adds light, temperature and clarity. */
	public float getCoverScore(int c, boolean withConditions)
	{
		double v = like(COVER, c) * digit(COVER_AT[structure], c) / 9.0;
		if (withConditions)
		{
			boolean bright = timeOfDay == 2 && skyConditions == 1;
			if (c == 0)
				v *= bright ? 0.8 : timeOfDay < 2 ? 1.2 : 1;
			else
			{
				if (bright && "35689c".indexOf(Character.forDigit(c, 16)) >= 0)
					v *= 1.15;	// fish hold in the shade
				if (waterTemp < FISH[species][1] - 10)
					v *= c == 4 || c == 10 ? 1.15 : c == 5 || c == 6 || c == 12 ? 0.8 : 1;
				if (waterClarity == 1)
					v *= 1.1;	// and tight to cover in muddy water
			}
		}
		return percent(v);
	}

	/** Technique t for the target species in this water; withConditions adds ice, wind, temperature, activity and structure. */
	public float getTechniqueScore(int t, boolean withConditions)
	{
		if (!techniquesIncluded[t] || !techniquesEnabled[t])
			return 0;
		double v = like(TECHNIQUE, t) * digit(TECHNIQUE_IN[t], waterType) / 9.0;
		if (withConditions)
		{
			boolean slow = t == 3 || t == 5 || t == 6;
			if (iceFishing)
				v *= slow ? 1.1 : 0;
			if (windSpeed == 4)
				v *= new double[] { 0.85, 1, 1.15, 1, 0.4, 1, 0.7 }[t];
			if (windSpeed == 1 && t == 2)
				v *= 0.6;
			if (waterTemp < FISH[species][1] - 8)
				v *= slow ? 1.1 : t <= 1 ? 0.85 : 1;
			if (activity >= 65 && t <= 1)
				v *= 1.1;
			if (activity < 35 && slow)
				v *= 1.1;
			if (structure == 0)
				v *= t == 1 ? 1.2 : t == 0 || t == 6 ? 0.8 : 1;
			if ((structure == 1 || structure == 3 || structure == 12) && t == 1)
				v *= 0.6;
			if ((structure == 8 || structure == 13) && (t == 3 || t == 5))
				v *= 1.1;
		}
		return percent(v);
	}

	/** Lure or bait type l for the target species with the set technique, cover and conditions. */
	public float lureTypeScore(int l)
	{
		if (!luresIncluded[l] || !luresEnabled[l])
			return 0;
		double v = like(LURE, l) * Math.sqrt(digit(LURE_FOR[technique], l) / 9.0);
		int speed = digit(LURE_SPEED, l);
		if (waterTemp < FISH[species][1] - 8)
			v *= speed == 0 ? 1.15 : speed == 2 ? 0.6 : 1;
		else if (activity >= 65)
			v *= speed == 2 ? 1.1 : speed == 0 ? 0.95 : 1;
		if (l == 12 || l == 25 || l == 26 || l == 31)	// topwater
		{
			if (waterTemp < 58 || iceFishing)
				v *= 0.2;
			if (windSpeed == 4)
				v *= 0.5;
			v *= timeOfDay < 2 || skyConditions == 3 ? 1.2 : skyConditions == 1 ? 0.75 : 1;
		}
		boolean heavy = cover == 5 || cover == 12;
		if (l == 16 || l == 20 || l == 23 || l == 26)
			v *= cover == 1 || cover == 5 || cover == 6 || cover == 11 || cover == 12 ? 1.2 : 1;
		else if (l > 12 && l < 31 && heavy)
			v *= 0.6;	// open hooks foul in heavy weeds
		if ((l == 11 || l == 13) && (windSpeed >= 2 || waterClarity == 1 || waterClarity == 2))
			v *= 1.15;
		if (waterClarity == 1)
			v *= l == 11 || l == 12 || l == 22 || l == 29 || l == 0 || l == 2 || l == 5 || l == 6 ? 1.15
					: l >= 31 && l <= 34 ? 0.7 : 1;
		if (waterClarity == 4 && (l == 24 || l == 27 || l == 30 || (l >= 31 && l <= 34)))
			v *= 1.1;
		if (seasonType == 4 && (l == 27 || l == 30 || l >= 35))
			v *= 1.1;	// fish chase baitfish in the fall
		if (iceFishing && " 0 1 3 8 10 18 19 21 22 24 ".indexOf(" " + l + " ") < 0)
			v *= 0.15;	// not an ice lure
		return percent(v);
	}

	/** The size (index into ConditionLabels.lureSizeNames) for the target species and lure type. */
	public int recommendedLureSize()
	{
		int[] f = FISH[species];
		double c = (f[9] + f[10]) / 2.0;
		if (waterTemp < f[1] - 8)
			c -= 1;	// smaller in cold water
		if (seasonType == 4)
			c += 1;	// bigger in the fall
		if (waterClarity == 1)
			c += 0.5;
		return Math.max(digit(SIZE_LO, lureType), Math.min(digit(SIZE_HI, lureType), (int) Math.round(c)));
	}

	/** Size s: best within one inch of the recommended size, lower outside the lure's usual sizes. */
	public float lureSizeScore(int s)
	{
		int off = Math.abs(s - recommendedLureSize());
		double v = off <= 1 ? 1 : 1 - 0.25 * (off - 1);
		if (s < digit(SIZE_LO, lureType) || s > digit(SIZE_HI, lureType))
			v *= 0.4;
		return percent(v);
	}

	/** Colour c for the set lure: by clarity, water colour, light and the species; baits are natural only. */
	public float lureColorScore(int c)
	{
		if (lureType <= 10)
			return c == 11 ? 100 : 0;
		double v = digit(COLOR_IN[waterClarity], c) / 9.0 * (0.5 + 0.5 * like(COLOR, c));
		boolean dim = timeOfDay < 2 || skyConditions == 3;
		if (dim && (c == 0 || c == 2))
			v *= 1.15;	// dark colours show against a dim sky
		if (!dim && skyConditions == 1 && (c == 3 || c == 11))
			v *= 1.1;
		if (COLOR_BOOST[waterColor].indexOf(Character.forDigit(c, 16)) >= 0)
			v *= 1.1;
		return percent(v);
	}

	public void resetPlan()
	{
		targetArea = minDepth = maxDepth = depth = currentType = 0;
		retrieveSpeed = 0;
		prospects = 0;
		quickPlan = false;
	}

	public void startQuickPlan()
	{
		resetPlan();
		quickPlan = true;
	}

	public void prepareQuickPlan()
	{
		prepareStrategy();
		finishStrategy();
	}

	/** Works out the target area, the current and the retrieve speed for the set choices. */
	public void prepareStrategy()
	{
		int[] f = FISH[species];
		boolean cold = waterTemp < f[1] - 8;
		if (lureType == 12 || lureType == 25 || lureType == 26 || lureType == 31)
			targetArea = 3;
		else if (technique == 6)
			targetArea = 2;
		else if (technique == 3 || technique == 5 || lureType <= 10 || (lureType >= 18 && lureType <= 24) || lureType == 37)
			targetArea = 1;
		else if (technique == 1 || structure == 0)
			targetArea = 2;
		else
			targetArea = 0;
		currentType = 0;
		if (waterType >= 4)
		{
			int c = f[8] - (cold ? 1 : 0) - (activity < 30 ? 1 : 0);
			currentType = waterLevel == 3 || waterLevelTrend == 2 || structure == 9 || structure == 10 ? 4
					: Math.max(0, Math.min(3, c));
		}
		retrieveSpeed = 0;
		if (technique != 5 && technique != 6)
		{
			double v = (0.6 + 0.6 * digit(LURE_SPEED, lureType)) * (0.5 + activity / 100.0);
			if (cold)
				v *= 0.7;
			if (lureType <= 10)
				v *= 0.5;	// baits are dragged slowly
			if (technique == 1)
				v *= 1.2;
			retrieveSpeed = (float) v;
		}
	}

	/** Works out the depths and the prospects of the plan. */
	public void finishStrategy()
	{
		int[] f = FISH[species];
		int hi = Math.min(f[12], MAX_DEPTH[waterType]);
		int lo = Math.min(f[11], hi);
		double c = hi - (hi - lo) * shallowness();
		int sd = digit(STRUCTURE_DEPTH, structure);
		if (sd == 0)
			c = Math.min(c, 8);
		else if (sd == 2)
			c = Math.max(c, (lo + hi) / 2.0);
		minDepth = Math.max(1, (int) Math.round(c * 0.75));
		maxDepth = Math.max(minDepth, (int) Math.round(c * 1.25));
		depth = targetArea == 3 ? 0 : targetArea == 1 ? maxDepth : (minDepth + maxDepth) / 2;
		double picks = 0.25 * getStructureScore(structure) + 0.15 * getCoverScore(cover, true)
				+ 0.2 * getTechniqueScore(technique, true) + 0.25 * lureTypeScore(lureType)
				+ 0.075 * lureSizeScore(lureSize) + 0.075 * lureColorScore(lureColor);
		prospects = (float) (0.45 * activity + 0.55 * picks);
	}

	/** 0 no particular area, 1 the bottom, 2 suspended, 3 the surface. */
	public int targetAreaType() { return targetArea; }
	public int getMinDepth() { return minDepth; }
	public int getMaxDepth() { return maxDepth; }
	/** The depth to run the lure or bait at, in feet. */
	public int getDepth() { return depth; }
	public float getProspectScore() { return prospects; }

	/** Index into retrieveSpeedNames for retrieveSpeed. */
	public int retrieveSpeedIndex()
	{
		return retrieveSpeed < 0.5 ? 0 : retrieveSpeed < 0.8 ? 1 : retrieveSpeed < 1.2 ? 2 : retrieveSpeed < 1.6 ? 3 : 4;
	}

	public static String getLureIntro() { return "Try "; }

	public static String lureName(int type, int s)
	{
		boolean catfish = s >= 14 && s <= 18;
		if (type == 2 && catfish)
			return "Cut bait";
		if (type == 1 && (s == 12 || s == 13 || catfish))
			return "Sucker minnow";
		if (type == 1 && s == 7)
			return "Crappie minnow";
		if (type == 8 && s >= 20)
			return "Spawn sacks";
		if (type == 0 && (catfish || s == 10 || s == 11))
			return "Nightcrawler";
		return ConditionLabels.lureNames[type];
	}

	/** Lower-case lure name for a sentence; small worms and cut fish are pieces. */
	public static String describeLure(int type, int size, int s)
	{
		String name = lureName(type, s).toLowerCase();
		return (type == 0 || type == 2) && size <= 1 ? "piece of " + name : name;
	}

	/** "72% - very good": a score with its word. */
	public static String scoreLabel(int score) { return score + "% - " + describeProspects(score); }

	public static String describeProspects(int p)
	{
		return p >= 85 ? "excellent" : p >= 70 ? "very good" : p >= 55 ? "good" : p >= 40 ? "fair" : p >= 25
				? "poor" : "very poor";
	}

	public static String describePressure(double p)
	{
		return p >= 30.5 ? "very high" : p >= 30.2 ? "high" : p >= 29.8 ? "normal" : p >= 29.5 ? "low" : "very low";
	}

	/** Red for low activity through yellow to green for high. */
	public static String activityColor(int a)
	{
		a = Math.max(0, Math.min(100, a));
		int r = a <= 50 ? 255 : 255 - (a - 50) * 3;
		int g = a >= 50 ? 255 : 96 + a * 159 / 50;
		return String.format("#%02x%02x%02x", r, g, 96);
	}

	/** The target species' rating for the species buttons. */
	public String getRatingText() { return scoreLabel((int) getSpeciesScore(species)) + ", " + activityDescription; }

	/** One line per condition that moved the activity, then the total. */
	public String getActivityExplanation() { return explanation; }

	public String buildForecastText()
	{
		String text = ConditionLabels.speciesTitles[species] + " on " + m + "/" + d + "/" + y + " at "
				+ new TimeFormatter(h, min).formatTime() + ": " + activityDescription + " (" + activity + "%).\n"
				+ "Water temperature " + waterTemp + " F, " + SEASON_NAMES[seasonType];
		if (spawningStatus != 0)
			text += ", " + ConditionLabels.spawningNames[spawningStatus].toLowerCase();
		if (iceFishing)
			text += ", ice fishing";
		return text + ".\nSunrise " + new TimeFormatter(sunriseMinutes / 60, sunriseMinutes % 60).formatTime()
				+ ", sunset " + new TimeFormatter(sunsetMinutes / 60, sunsetMinutes % 60).formatTime() + ".\n"
				+ getTrendText();
	}

	/** Where and how to fish the plan, as a sentence; withLure names the lure too. */
	public String describeApproach(boolean withLure)
	{
		String text = (quickPlan ? "For a quick trip, fish " : "Fish ")
				+ ConditionLabels.structureNames[structure].toLowerCase();
		if (cover != 0)
			text += " near " + ConditionLabels.coverNames[cover].toLowerCase();
		text += new String[] { "", ", working the bottom", ", suspended off the bottom", ", on the surface" }[targetArea];
		if (withLure)
			text += " with a " + ConditionLabels.lureSizeNames[lureSize] + " inch "
					+ (lureType > 10 ? lureColorNames[lureColor].toLowerCase() + " " : "")
					+ describeLure(lureType, lureSize, species);
		return text + ". ";
	}
}
