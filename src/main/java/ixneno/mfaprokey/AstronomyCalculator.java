/*
 * Computes the moon's phase for a date and, separately, its rise and set times and azimuths for an
 * observer, keeping every result in static fields that the getters read afterwards. computeRiseSet
 * evaluates the moon's right ascension, declination and distance at three instants twelve hours
 * apart, then walks the day in one-hour slices, interpolating the position, computing the altitude
 * at each slice's ends and solving a quadratic where the sign changes. Both computations start
 * from julianDay. Because the results are shared static state, the getters reflect only the most
 * recent computeRiseSet call, and concurrent calls overwrite each other.
 */
package ixneno.mfaprokey;

public final class AstronomyCalculator
{
    /**
     * Results of the most recent computeRiseSet call; hour and minute are both -1 when no rise or
     * no set was found.
     */
    private static int riseHour = 0;
    private static int riseMinute = 0;
    private static int setHour = 0;
    private static int setMinute = 0;
    private static int dayOffset = 0;

    private static boolean enabled = true;

    private static int counter = 0;

    private static boolean valid = true;

    // Right ascension "[0]", declination "[1]" and distance in earth radii
    // "[2]" of the most recently computed position.
    private static double[] moonPosition =
    { 0, 0, 0 };
    // Right ascension at the start "[0]" and end "[2]" of the current hour.
    private static double[] rightAscensions =
    { 0, 0, 0 };
    // Declination at the start "[0]", middle "[1]" and end "[2]" of the
    // current hour.
    private static double[] declinations =
    { 0, 0, 0 };
    // Altitude above the horizon at the start "[0]", middle "[1]" and end
    // "[2]" of the current hour.
    private static double[] altitudes =
    { 0, 0, 0 };

    /**
     * Set by computeRiseSet; the azimuths are in degrees, with negative atan2 results shifted up
     * by 360.
     */
    private static boolean riseFound = false;
    private static boolean setFound = false;
    private static double riseAzimuth = 0;
    private static double setAzimuth = 0;
    /**
     * Written by computeMoonPhase: the illuminated fraction lies between 0 and 1, and the age is
     * in days.
     */
    private static double illuminatedFraction = 0;
    private static double moonAge = 0;

    private final double moonMeanLongitude = 64.975464;
    private final double moonPerigeeLongitude = 349.383063;
    private final double moonNodeLongitude = 151.950429;
    private final double moonInclination = 5.145396;
    private final double moonEccentricity = .054900;
    private final double moonEquationFactor = .5181;
    private final double moonDistanceKm = 384401.0;
    private final double moonParallax = 0.9507;
    private final double synodicMonth = 29.53058868;
    private final double julianEpochOffset = 2.423436E6;
    private final double earthRadiusKm = 6378.16;

    public AstronomyCalculator()
    {
    }

    /**
     * Subtracts whole turns; for example, 725 becomes 725 - 2 * 360 = 5, and -30 becomes -30 -
     * (-1) * 360 = 330.
     */
    private static double normalizeDegrees(final double degrees)
    {
	return degrees - Math.floor((float) (degrees / 360.0)) * 360.0;
    }

    /**
     * Fits a parabola through three equally spaced samples placed at fractions 0, 0.5 and 1, so
     * fraction 0 returns v1, 0.5 returns v2 and 1 returns v3; for example, 0, 1, 4 at fraction
     * 0.25 gives (2 + 2 * -0.5) * 0.25 = 0.25.
     */
    private static double interpolate(final double v1, final double v2,
	    final double v3, final double fraction)
    {
	final double a = v2 - v1;
	final double b = v3 - v2 - a;
	return (a * 2.0 + b * (2.0 * fraction - 1.0)) * fraction + v1;
    }

    /**
     * Returns the moon's age as a fraction of the synodic month and stores
     * the illuminated fraction and the age in days.
     */
    public static double computeMoonPhase(int year, final int month,
	    final int day)
    {
	// Shifts julianDay's count so that day zero is the fixed epoch from which the mean-motion
	// constants below are measured.
	final double date = julianDay(year, month, day);
	final double daysSinceEpoch = date - 2444238.5;

	final double ec = 0.016718;
	final double ew = 282.596403;
	final double mm = 64.975464;
	final double ec2 = 13.1763966;
	final double mj = 0.1114041;
	final double lm = 349.383063;
	final double nm = 0.0529539;
	final double nd = 151.950429;
	final double ev = 1.2739;
	final double ah = 0.1858;
	final double a3 = 0.37;
	final double agm = 6.2886;
	final double ae = 0.214;
	final double v2 = 0.6583;
	final double ln = 0.16;
	final double mmsun = 0.9856473320990837;
	final double mpdeg = 0.017453292519943295;

	// Sun's mean anomaly in radians
	final double m = mpdeg
		* normalizeDegrees(normalizeDegrees(mmsun * daysSinceEpoch) + 278.83354 - ew);

	// Solve Kepler's equation for the eccentric anomaly
	double f = m;
	double check;
	do
	{
	    // Newton step on f - ec * sin f = m: the residual is divided by its derivative 1 - ec *
	    // cos f, and the loop stops once the residual is within 1e-6 radians.
	    check = f - ec * Math.sin(f) - m;
	    f -= check / (1.0 - ec * Math.cos(f));
	} while (Math.abs(check) > 1e-06);
	final double efac = Math.sqrt(1.0340044870138985);
	// true anomaly in degrees
	final double sd = Math.atan(Math.tan(f / 2.0) * efac)
		* 57.29577951308232 * 2.0;
	// sun's longitude
	final double lp = normalizeDegrees(ew + sd);
	Math.cos(sd * mpdeg);

	// moon's mean longitude, mean anomaly and ascending node
	final double ml = normalizeDegrees(ec2 * daysSinceEpoch + mm);
	final double psmm = normalizeDegrees(ml - mj * daysSinceEpoch - lm);
	final double node = normalizeDegrees(nd - daysSinceEpoch * nm);
	final double evection = ev
		* Math.sin((2.0 * (ml - lp) - psmm) * mpdeg);
	final double annual = ah * Math.sin(m);
	// The corrections build on each other: the corrected anomaly feeds the equation of centre, and
	// plm then feeds the final longitude term.
	final double anomaly = psmm + evection - annual - a3 * Math.sin(m);
	final double centre = agm * Math.sin(mpdeg * anomaly);
	final double plm = ml + evection + centre - annual + ae
		* Math.sin(2.0 * anomaly * mpdeg);
	// moons longitude:
	final double moonlong = plm + v2 * Math.sin(2.0 * (plm - lp) * mpdeg);
	final double lmn = node - Math.sin(m) * ln;
	final double y = Math.sin((moonlong - lmn) * mpdeg)
		* Math.cos(0.08980410151894615);
	final double fromNode = moonlong - lmn;
	Math.atan2(y, Math.cos(mpdeg * fromNode));
	Math.asin(Math.sin(fromNode * mpdeg) * Math.sin(0.08980410151894615));

	// moon's age in degrees
	final double paa = moonlong - lp;
	// Illuminated fraction from the sun-moon elongation paa as (1 - cos paa) / 2, which gives 0 at
	// 0 degrees, 0.5 at 90 and 1 at 180.
	final double pac = (1.0 - Math.cos(mpdeg * paa)) / 2.0;
	Math.cos((anomaly + centre) * mpdeg);
	illuminatedFraction = pac;
	// Scales the elongation's share of a full turn by the synodic month; for example, 90 degrees
	// gives 29.53058868 * 0.25, about 7.38 days.
	moonAge = 29.53058868 * (normalizeDegrees(paa) / 360.0);

	// The same fraction of a turn, which is 0 when the elongation is 0 and approaches 1 just below
	// 360 degrees.
	return normalizeDegrees(paa) / 360.0;
    }

    public static int getRiseHour()
    {
	return riseHour;
    }

    /**
     * Calculates moonrise and moonset times and azimuths for the given date
     * and observer.
     *
     * @return <code>true</code> if both a rise and a set were found.
     */
    static boolean computeRiseSet(int year, int month, int day,
	    double latitude, final double longitude, final int timeZoneOffsetHours,
	    final boolean daylightSaving)
    {
	final double mpdeg = 0.017453292519943295;
	// Rows 0 to 2 receive right ascension, declination and distance for the three samples; the
	// fourth row and column stay zero.
	final double[][] rs =
	{
	{ 0.0, 0.0, 0.0, 0.0 },
	{ 0.0, 0.0, 0.0, 0.0 },
	{ 0.0, 0.0, 0.0, 0.0 },
	{ 0.0, 0.0, 0.0, 0.0 } };
	rs[0][0] = 0;
	// For 1 January 2000, julianDay returns 2451545.0, so jd is -0.5.
	final double jd = julianDay(year, month, day) - 2451545.5;
	for (int ra = 0; ra < 3; ra++)
	{
	    for (int de = 0; de < 3; de++)
	    {
		rs[ra][de] = 0;
	    }
	}
	// Time-zone offset in days (for example, +2 hours gives about 0.0833); it enters the sidereal
	// formula and is also added to jd to set the first sample's time.
	final double dt = timeZoneOffsetHours / 24.00;
	// Sidereal time at the start of the day as a fraction of a day, shifted by longitude/360 of a
	// day; only the fractional part is kept next, converted to radians.
	final double tw = (longitude / 360.0 * 86400.00 + (24110.5
		+ 8640184.813 * jd / 36525.0 + 86636.6 * dt)) / 86400.00;
	// local sidereal time at midnight
	final double sidereal = (tw - Math.floor(tw)) * 360.00 * mpdeg;
	double time = jd + dt;

	// moon's RA, Dec and distance for t+0, t+12, t+24
	for (int ra = 0; ra < 3; ra++)
	{
	    // Fractions of a revolution that grow linearly with time; the integer parts are dropped
	    // and all except l3 are turned into radians, while l3 is scaled only when the right
	    // ascension is formed.
	    double l3 = 0.606434 + (0.03660110129 * time);
	    double m3 = 0.374897 + (0.03629164709 * time);
	    double f3 = 0.259091 + (0.0367481952 * time);
	    double d2 = 0.827362 + (0.03386319198 * time);
	    double n2 = 0.347343 - (0.00014709391 * time);
	    double g2 = 0.993126 + (0.0027377785 * time);
	    l3 = l3 - Math.floor(l3);
	    m3 = m3 - Math.floor(m3);
	    f3 = f3 - Math.floor(f3);
	    d2 = d2 - Math.floor(d2);
	    n2 = n2 - Math.floor(n2);
	    g2 = g2 - Math.floor(g2);
	    m3 = (m3 * 2.0) * Math.PI;
	    f3 = (f3 * 2.0) * Math.PI;
	    d2 = (d2 * 2.0) * Math.PI;
	    n2 = (n2 * 2.0) * Math.PI;
	    g2 = (g2 * 2.0) * Math.PI;
	    final double dl = 0.39558 * Math.sin(f3 + n2) + 0.082
		    * Math.sin(f3) + 0.03257
		    * Math.sin(m3 - f3 - n2) + 0.01092
		    * Math.sin(m3 + f3 + n2) + 0.00666 * Math.sin(m3 - f3)
		    - 0.00644
		    * Math.sin(m3 + f3 - 2.0 * d2 + n2) - 0.00331
		    * Math.sin(f3 - 2.0 * d2 + n2) - 0.00304
		    * Math.sin(f3 - 2.0 * d2) - 0.0024
		    * Math.sin(m3 - f3 - 2.0 * d2 - n2) + 0.00226
		    * Math.sin(m3 + f3) - 0.00108
		    * Math.sin(m3 + f3 - 2.0 * d2) - 0.00079
		    * Math.sin(f3 - n2) + 0.00078
		    * Math.sin(2.0 * d2 + f3 + n2);
	    final double r = 1 - 0.10828 * Math.cos(m3) - 0.0188
		    * Math.cos(m3 - 2.0 * d2) - 0.01479 * Math.cos(2.0 * d2)
		    + 0.00181 * Math.cos(2.0 * m3 - 2.0 * d2) - 0.00147
		    * Math.cos(2.0 * m3) - 0.00105
		    * Math.cos(2.0 * d2 - g2) - 0.00075
		    * Math.cos(m3 - 2.0 * d2 + g2);
	    final double br = (0.10478 * Math.sin(m3) - 0.04105
		    * Math.sin(2.0 * f3 + 2.0 * n2) - 0.0213
		    * Math.sin(m3 - 2.0 * d2) - 0.01779 * Math.sin(2.0 * f3 + n2)
		    + 0.01774 * Math.sin(n2) + 0.00987 * Math.sin(2.0 * d2)
		    - 0.00338 * Math.sin(m3 - 2.0 * f3 - 2.0 * n2) - 0.00309
		    * Math.sin(g2) - 0.0019 * Math.sin(2.0 * f3) - 0.00144
		    * Math.sin(m3 + n2) - 0.00144
		    * Math.sin(m3 - 2.0 * f3 - n2)
		    - Math.sin(f3 * 2.0 + m3 + n2 * 2.0) * 0.00113
		    - 0.00094 * Math.sin(g2 + (m3 - 2.0 * d2))
		    - Math.sin(m3 * 2.0 - d2 * 2.0) * 0.00092)
		    / Math.sqrt(r - dl * dl);
	    // Right ascension is l3 in radians plus arcsin(br), written as atan(br / sqrt(1 - br²));
	    // declination is the arcsine of dl / sqrt(r), and distance scales sqrt(r).
	    moonPosition[0] = l3 * 2.0 * Math.PI
		    + Math.atan(br / Math.sqrt(1.0 - br * br));
	    final double DL = dl / Math.sqrt(r);
	    moonPosition[1] = Math.atan(DL / Math.sqrt(1.0 - DL * DL));
	    moonPosition[2] = 60.40974 * Math.sqrt(r);
	    // Copied into row ra so each sample survives moonPosition being overwritten on the next
	    // pass.
	    rs[ra][0] = moonPosition[0];
	    rs[ra][1] = moonPosition[1];
	    rs[ra][2] = moonPosition[2];
	    // Advances twelve hours, so rows 0, 1 and 2 are 0, 12 and 24 hours after the start time.
	    time += 0.5;
	}
	// Unwraps right ascension across 2π so the samples increase and the interpolation does not
	// swing through a whole turn; for example, 6.2 followed by 0.1 becomes 6.2 followed by 6.383.
	if (rs[1][0] <= rs[0][0])
	{
	    rs[1][0] = rs[1][0] + (Math.PI * 2.0);
	}
	if (rs[2][0] <= rs[1][0])
	{
	    rs[2][0] = rs[2][0] + (Math.PI * 2.0);
	}

	// Start-of-slice values carry from slice to slice, so they are seeded from the first sample;
	// the static flags are cleared so an earlier call's events do not remain.
	rightAscensions[0] = rs[0][0];
	declinations[0] = rs[0][1];
	riseFound = false;
	setFound = false;
	// examine the day in 24 one-hour slices
	for (int sg = 0; sg < 24; sg++)
	{
	    // Fraction of the 24-hour span at the end of slice sg; for example, sg 5 gives 6/24 =
	    // 0.25, halfway between samples 0 and 1.
	    final double et = (sg + 1) / 24.0;
	    rightAscensions[2] = interpolate(rs[0][0], rs[1][0], rs[2][0], et);
	    declinations[2] = interpolate(rs[0][1], rs[1][1], rs[2][1], et);
	    final double hour = sg;
	    // The middle sample's distance is used for every slice rather than an interpolated one.
	    final double distance = rs[1][2];
	    final double[] ss =
	    { 0.0, 0.0, 0.0 };
	    if (rightAscensions[2] < rightAscensions[0])
	    {
		rightAscensions[2] = rightAscensions[2] + (Math.PI * 2.0);
	    }
	    // hour angles at the start, middle and end of the slice
	    ss[0] = sidereal - rightAscensions[0]
		    + .26251616834300473 * hour;
	    // Hour angle is sidereal time minus right ascension, with sidereal time advancing by a
	    // fixed angle per clock hour, so the end of slice sg adds sg + 1 steps.
	    ss[2] = sidereal - rightAscensions[2]
		    + .26251616834300473 * hour + .26251616834300473;
	    ss[1] = (ss[2] + ss[0]) / 2.0;
	    declinations[1] = (declinations[2] + declinations[0]) / 2.0;
	    final double sinLatitude = Math.sin(mpdeg * latitude);
	    final double cosLatitude = Math.cos(mpdeg * latitude);
	    // Cosine of a zenith angle that depends on distance; the altitudes below are measured
	    // relative to it, so zero means the moon is on that threshold.
	    final double HH = Math.cos((90.567 - 41.685 / distance) * mpdeg);
	    // Only the first slice computes its start altitude; later slices reuse the end altitude
	    // copied at the bottom of the loop.
	    if (hour <= 0.0)
	    {
		altitudes[0] = Math.sin(declinations[0]) * sinLatitude
			+ Math.cos(declinations[0]) * cosLatitude * Math.cos(ss[0]) - HH;
	    }
	    altitudes[2] = Math.sin(declinations[2]) * sinLatitude
		    + Math.cos(declinations[2]) * cosLatitude * Math.cos(ss[2]) - HH;
	    if (Math.signum(altitudes[0]) != Math.signum(altitudes[2]))
	    {
		altitudes[1] = Math.sin(declinations[1]) * sinLatitude
			+ Math.cos(declinations[1]) * cosLatitude * Math.cos(ss[1]) - HH;
		// Models altitude over the slice as b·t² + c·t + altitudes[0] for t from 0 to 1, passing
		// through the start, middle and end values; for example, -0.2, 0.05 and 0.2 give b = -0.2
		// and c = 0.6, with a root at about 0.382.
		final double a = 2.0 * altitudes[2] - 4.0 * altitudes[1];
		final double b = 2.0 * altitudes[0] + a;
		final double c = 4.0 * altitudes[1] - 3.0 * altitudes[0]
			- altitudes[2];
		final double d = c * c - 4.0 * b * altitudes[0];
		// A negative discriminant leaves the slice without a reported event.
		if (!(d < 0))
		{
		    final double sqrt = Math.sqrt(d);
		    double E = (-c + sqrt) / (2.0 * b);
		    // Keeps whichever root lies inside the slice, trying the '+' root first.
		    if (E > 1.0 || E < 0)
		    {
			E = (-c - sqrt) / (b * 2.0);
		    }
		    // Adds half a minute (1/120 hour) before flooring, so the minute rounds to nearest;
		    // for example, hour 5 with E = 0.382 gives 5.3903, which is 5:23.
		    final double eventTime = hour + E + 0.008333333333333333;
		    final double eventHour = Math.floor(eventTime);
		    final double eventMinute = Math
			    .floor((eventTime - eventHour) * 60.0);
		    // The hour angle at the event, interpolated linearly between the slice ends, feeds the
		    // azimuth.
		    final double ht = E * (ss[2] - ss[0]) + ss[0];
		    final double Hs = -Math.cos(declinations[1]) * Math.sin(ht);
		    final double DT = cosLatitude * Math.sin(declinations[1]);
		    final double DS = sinLatitude * Math.cos(declinations[1]);
		    double AZS = Math.atan2(Hs, DT - Math.cos(ht) * DS) / mpdeg;
		    if (AZS < 0.0)
			AZS += 360.0;
		    // A rise is an upward crossing and a set a downward one; a later crossing of the same
		    // kind in the day overwrites an earlier one.
		    if (altitudes[0] < 0.0 && altitudes[2] > 0.0)
		    {
			riseHour = (int) eventHour;
			riseMinute = (int) eventMinute;
			riseAzimuth = AZS;
			riseFound = true;
		    }
		    if (altitudes[0] > 0.0 && altitudes[2] < 0.0)
		    {
			setHour = (int) eventHour;
			setMinute = (int) eventMinute;
			setAzimuth = AZS;
			setFound = true;
		    }
		}
	    }
	    rightAscensions[0] = rightAscensions[2];
	    declinations[0] = declinations[2];
	    altitudes[0] = altitudes[2];
	}
	// Daylight saving adds one hour, so 23 wraps to 0.
	if (riseFound)
	{
	    if (daylightSaving)
		riseHour = (riseHour + 1) % 24;
	}
	else
	{
	    riseHour = -1;
	    riseMinute = -1;
	}
	if (setFound)
	{
	    if (daylightSaving)
		setHour = (setHour + 1) % 24;
	}
	else
	{
	    setHour = -1;
	    setMinute = -1;
	}
	return setFound && riseFound;
    }

    /**
     * Whole years since 2000 contribute ceil(365.25 * years) days, then come the lengths of the
     * months before month, then day - 1; for example, 2001-03-05 gives the base plus 366 + 31 + 28
     * + 4.
     */
    private static double julianDay(
	    int year, final int month, final int day)
    {
	double jd = 0;
	jd = 2451545.0 + Math.ceil(365.25 * (year - 2000));
	for (int im = 1; im < month; im++)
	{
	    switch (im)
	    {
	    case 1:
	    case 3:
	    case 5:
	    case 7:
	    case 8:
	    case 10:
	    case 12:
		jd = jd + 31;
		break;
	    case 2:
		if (year % 4 == 0)
		    jd = jd + 29;
		else
		    jd = jd + 28;
		break;
	    default:
		jd = jd + 30;
		break;
	    }
	}
	jd = jd + (day - 1);
	return jd;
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
