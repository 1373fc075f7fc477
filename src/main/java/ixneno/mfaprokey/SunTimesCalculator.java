package ixneno.mfaprokey;

/**
 * Calculates sunrise and sunset times from the observer's latitude,
 * longitude and time zone.
 *
 * The day is examined in 24 one-hour slices; a rise or set is found where the
 * sun's altitude changes sign within a slice. Only one sunrise and sunset is
 * returned per day.
 */
public final class SunTimesCalculator
{
    private final double pi = Math.PI;
    private final double degreesToRadians = .017453292519943295;
    private final double siderealRate = .26251616834300473;

    private static double cosLatitude;
    private static double zenithAngle;
    private static double hourIndex;
    private static double hourIncrement;
    private static double dayFraction;
    private static double julianDayNumber;
    private static double gregorianCorrection;
    private static double monthOffset;
    private static double sunLongitudeStart;
    private static double sunLongitudeEnd;
    private static double sunLongitudeRaw;
    private static double sunDeclinationStart;
    private static double sunDeclinationMid;
    private static double sunDeclinationEnd;
    private static double sunDeclinationRaw;
    private static double longitudeSpan;
    private static double declinationSpan;
    private static double hourAngleStart;
    private static double hourAngleMid;
    private static double hourAngleEnd;
    private static double siderealStart;
    private static double siderealEnd;
    private static double daysSinceEpoch;
    private static double siderealAtMidnight;
    private static double centuriesSinceEpoch;
    private static double altitudeStart;
    private static double altitudeMid;
    private static double altitudeEnd;
    private static double latitude;
    private static double longitudeFraction;
    private static double utcOffsetDays;
    private static double sinLatitude;

    private static int riseHour = 0;
    private static int riseMinute = 0;
    private static int setHour = 0;
    private static int setMinute = 0;

    private static double riseHourRaw;
    private static double setHourRaw;
    private static double riseMinuteRaw;
    private static double setMinuteRaw;
    private static int julianDayInt;
    private static int loopIndex;
    private static int centurySign;

    private static boolean riseFound = false;
    private static boolean setFound = false;
    private static boolean neverRises = false;
    private static boolean neverSets = false;
    private static boolean reserved = false;
    private static boolean riseInInterval = false;
    private static boolean setInInterval = false;
    private static boolean gregorianCalendar = false;
    private static double sunLongitudeFirst = 0.0;
    private static double sunLongitudeSecond = 0.0;
    private static double sunDeclinationFirst = 0.0;
    private static double sunDeclinationSecond = 0.0;
    private static boolean daylightSaving = false;

    public SunTimesCalculator()
    {
    }

    /** Returns the sunrise hour, or -1 if no sunrise was found. */
    public static int getRiseHour()
    {
	return riseHour;
    }

    /**
     * Calculates the sunrise and sunset times for the given day.
     *
     * @param degreesNorth
     *            is the latitude.
     * @param degreesEast
     *            is the geographical longitude.
     * @param gmtOffsetHours
     *            is the clock time zone.
     * @param year
     *            is the year
     * @param monthHuman
     *            is the month, 1-12
     * @param dayOfMonth
     *            is the day
     * @param daylightSavingTime
     *            adds one hour to the results when <code>true</code>.
     */
    public static void computeSunTimes(
	    final double degreesNorth, final double degreesEast,
	    final double gmtOffsetHours,
	    final int year, final int monthHuman, final int dayOfMonth,
	    final boolean daylightSavingTime)
    {
	latitude = degreesNorth;
	longitudeFraction = degreesEast;
	utcOffsetDays = gmtOffsetHours;
	daylightSaving = daylightSavingTime;

	// initialize variables

	utcOffsetDays /= 24; // convert to offset-days
	utcOffsetDays = -utcOffsetDays; // change sign for calculation
	longitudeFraction /= 360; // convert to fraction-of-circumference

	// Gregorian calendar started October 15, 1582
	if (year >= 1583)
	    gregorianCalendar = true;

	julianDayNumber = -Math.floor(7.0
		* (Math.floor((monthHuman + 9.0) / 12.0) + year) / 4.0)
		+ Math.floor(monthHuman * 275.0 / 9.0) + dayOfMonth
		+ 1721027.0 + year * 367.0;

	if (gregorianCalendar)
	{
	    if (monthHuman - 9.0 < 0.0)
	    {
		centurySign = -1;
	    }
	    else
	    {
		centurySign = 1;
	    }
	    monthOffset = Math.abs(monthHuman - 9.0);
	    gregorianCorrection = -Math.floor((Math.floor(Math.floor(year
		    + centurySign * Math.floor(monthOffset / 7.0)) / 100.0) + 1.0) * 0.75);
	    julianDayNumber += gregorianCorrection;
	    julianDayNumber += 2;
	}

	julianDayInt = ((int) julianDayNumber) - 1;
	daysSinceEpoch = julianDayInt - 2451545 + .5;
	centuriesSinceEpoch = (1. + daysSinceEpoch / 36525.);

	siderealAtMidnight = (24110.5 + 8640184.813 * daysSinceEpoch
		/ 36525.0 + 86636.6 * utcOffsetDays + 86400.0 * longitudeFraction)
		/ 86400.0;

	// Midnight sidereal time in fractions of a day

	siderealAtMidnight -= Math.floor(siderealAtMidnight);
	siderealAtMidnight = siderealAtMidnight * 2.0 * Math.PI;
	// Now's sidereal time + longitude=local sidereal time at midnight

	daysSinceEpoch += utcOffsetDays;

	// Loop to cover 2 sun positions
	for (loopIndex = 0; loopIndex <= 1; loopIndex++)
	{
	    double meanLongitude = 0.779072 + 0.00273790931 * daysSinceEpoch;
	    meanLongitude = (meanLongitude - Math.floor(meanLongitude)) * 2.0 * Math.PI;
	    double g = 0.993126 + 0.0027377785 * daysSinceEpoch;
	    g = (g - Math.floor(g)) * 2.0 * Math.PI;
	    final double dl = 0.39785 * Math.sin(meanLongitude) - 0.01 * Math.sin(meanLongitude - g)
		    + 0.00333 * Math.sin(meanLongitude + g) - 0.00021 * Math.sin(meanLongitude)
		    * centuriesSinceEpoch;
	    final double r = 1 - 0.03349 * Math.cos(g) - 0.00014 * Math.cos(2.0 * meanLongitude)
		    + 0.00008 * Math.cos(meanLongitude);
	    final double br = -0.00010 - 0.04129 * Math.sin(2.0 * meanLongitude) + 0.03211
		    * Math.sin(g) - 0.00104 * Math.sin(2.0 * meanLongitude - g) - 0.00035
		    * Math.sin(2.0 * meanLongitude + g) - 0.00008 * Math.sin(g)
		    * centuriesSinceEpoch;

	    // Take the sine betw. -1 and 1:
	    final double DL = br / Math.sqrt(r - dl * dl);
	    sunLongitudeRaw = meanLongitude + Math.atan(DL / Math.sqrt(1 - DL * DL));
	    final double BL = dl / Math.sqrt(r);
	    sunDeclinationRaw = Math.atan(BL / Math.sqrt(1 - BL * BL));
	    if (loopIndex == 0)
	    {
		sunLongitudeFirst = sunLongitudeRaw;
		sunDeclinationFirst = sunDeclinationRaw;
	    }
	    else
	    {
		sunLongitudeSecond = sunLongitudeRaw;
		sunDeclinationSecond = sunDeclinationRaw;
	    }
	    daysSinceEpoch += 1;
	}
	if (sunLongitudeSecond < sunLongitudeFirst)
	{
	    sunLongitudeSecond += (Math.PI * 2.0);
	}

	// Setup for sunrise calculation

	zenithAngle = 1.5853349194640092; // 90.833 degrees
	sinLatitude = Math.sin(latitude * Math.PI / 180.00);
	cosLatitude = Math.cos(latitude * Math.PI / 180.00);

	sunLongitudeStart = sunLongitudeFirst;
	sunDeclinationStart = sunDeclinationFirst;
	longitudeSpan = sunLongitudeSecond - sunLongitudeFirst;
	declinationSpan = sunDeclinationSecond - sunDeclinationFirst;
	hourIncrement = .26251616834300473; // sidereal angle per hour

	riseHourRaw = 99;
	setHourRaw = 99;
	riseMinuteRaw = 99;
	setMinuteRaw = 99;
	altitudeStart = 0;
	altitudeEnd = 0;
	riseFound = false;
	setFound = false;

	// INCREMENT DAY IN 24, 1-hour chunks
	for (loopIndex = 0; loopIndex < 24; loopIndex++)
	{
	    hourIndex = loopIndex;
	    dayFraction = (hourIndex + 1) / 24.0;
	    sunLongitudeEnd = sunLongitudeFirst + dayFraction * longitudeSpan;
	    sunDeclinationEnd = sunDeclinationFirst + dayFraction
		    * declinationSpan;
	    siderealStart = siderealAtMidnight + hourIndex * hourIncrement;
	    siderealEnd = siderealStart + hourIncrement;
	    hourAngleStart = siderealStart - sunLongitudeStart;
	    hourAngleEnd = siderealEnd - sunLongitudeEnd;
	    hourAngleMid = (hourAngleEnd + hourAngleStart) / 2.0; // interpolated
								  // HA at
								  // midpoint
	    sunDeclinationMid = (sunDeclinationEnd + sunDeclinationStart) / 2.0;
	    // interpolated dec at
	    // midpoint
	    if (loopIndex == 0)
	    {
		altitudeStart = sinLatitude * Math.sin(sunDeclinationStart)
			+ cosLatitude * Math.cos(sunDeclinationStart)
			* Math.cos(hourAngleStart) - Math.cos(zenithAngle);
	    }
	    else
	    {
		altitudeStart = altitudeEnd;
	    }

	    altitudeEnd = sinLatitude * Math.sin(sunDeclinationEnd)
		    + cosLatitude * Math.cos(sunDeclinationEnd)
		    * Math.cos(hourAngleEnd) - Math.cos(zenithAngle);
	    if (altitudeStart >= 0 && altitudeEnd >= 0 || altitudeStart < 0
		    && altitudeEnd < 0)
	    {
		sunLongitudeStart = sunLongitudeEnd;
		sunDeclinationStart = sunDeclinationEnd;
		continue;
	    }
	    // Altitude at the middle of the slice
	    altitudeMid = sinLatitude * Math.sin(sunDeclinationMid)
		    + cosLatitude * Math.cos(sunDeclinationMid)
		    * Math.cos(hourAngleMid) - Math.cos(zenithAngle);
	    double a = 2.0 * altitudeEnd - 4.0 * altitudeMid;
	    double b = 2.0 * altitudeStart + a;
	    double c = 4.0 * altitudeMid - 3.0 * altitudeStart - altitudeEnd;
	    double discriminant = c * c - 4.0 * b * altitudeStart;
	    // no real crossing within this slice
	    if (discriminant < 0)
	    {
		sunLongitudeStart = sunLongitudeEnd;
		sunDeclinationStart = sunDeclinationEnd;
		continue;
	    }
	    discriminant = Math.sqrt(discriminant);
	    riseInInterval = false;
	    setInInterval = false;
	    double r; // root of the altitude parabola within the slice
	    if (altitudeStart < 0 && altitudeEnd > 0)
	    {
		riseInInterval = true;
		riseFound = true;
	    }
	    if (altitudeStart > 0 && altitudeEnd < 0)
	    {
		setInInterval = true;
		setFound = true;
	    }
	    r = (discriminant - c) / (2.0 * b);
	    if (r > 1 || r < 0)
	    {
		r = (-discriminant - c) / (2.0 * b);
	    }
	    if (riseInInterval)
	    {
		riseHourRaw = Math.floor(hourIndex + r + 0.008333333333333333);
		riseMinuteRaw = Math.floor((hourIndex + r + 0.008333333333333333 - riseHourRaw) * 60);
	    }
	    if (setInInterval)
	    {
		setHourRaw = Math
			.floor(hourIndex + r + 0.008333333333333333);
		setMinuteRaw = Math
			.floor((r + hourIndex + 0.008333333333333333
				- setHourRaw) * 60);
	    }
	    sunLongitudeStart = sunLongitudeEnd;
	    sunDeclinationStart = sunDeclinationEnd;
	}
	if (!riseFound && !setFound)
	{
	    if (altitudeEnd < 0.0)
	    {
		neverRises = true;
	    }
	    else
	    {
		neverSets = true;
	    }
	}

	// Convert times from fraction of day to integers
	if (riseFound) // is sunrise found?
	{
	    riseHour = (int) riseHourRaw;
	    riseMinute = (int) riseMinuteRaw;
	}
	else
	{
	    riseHour = -1;
	    riseMinute = -1;
	}
	if (setFound) // is Sunset found?
	{
	    setHour = (int) setHourRaw;
	    setMinute = (int) setMinuteRaw;
	}
	else
	{
	    setHour = -1;
	    setMinute = -1;
	}

	if (daylightSaving) // Adjust by adding 1 hour for daylight savings time
	{
	    if (riseFound)
		riseHour = (riseHour + 1) % 24;
	    if (setFound)
		setHour = (setHour + 1) % 24;
	}

	return;
    }

    public static int getRiseMinute()
    {
	return riseMinute;
    }

    public static int getSetHour()
    {
	return setHour;
    }

    public static int getSetMinute()
    {
	return setMinute;
    }
}
