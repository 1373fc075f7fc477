package ixneno.mfaprokey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Sun and moon times for La Crosse, WI (east longitude positive, clock UTC-6), checked against
 * an independent computation (NOAA sun formulas, Schlyter moon series) within three minutes.
 */
public class AstronomyTest {
	static final double LAT = 43.7209, LON = -91.1136;

	static void assertTime(int hour, int minute, int actualHour, int actualMinute) {
		assertEquals(hour * 60 + minute, actualHour * 60 + actualMinute, 3);
	}

	static void assertSun(int riseH, int riseM, int setH, int setM) {
		assertTime(riseH, riseM, SunTimesCalculator.getRiseHour(), SunTimesCalculator.getRiseMinute());
		assertTime(setH, setM, SunTimesCalculator.getSetHour(), SunTimesCalculator.getSetMinute());
	}

	static void assertMoon(int riseH, int riseM, int setH, int setM) {
		assertTime(riseH, riseM, AstronomyCalculator.getRiseHour(), AstronomyCalculator.getRiseMinute());
		assertTime(setH, setM, AstronomyCalculator.getSetHour(), AstronomyCalculator.getSetMinute());
	}

	/** Distance of two moon ages in the cycle 0..1, across the wrap. */
	static double ageGap(double a, double b) {
		return Math.abs((a - b + 1.5) % 1.0 - 0.5);
	}

	@Test
	public void sunRisesAndSetsAtKnownTimes() {
		SunTimesCalculator.computeSunTimes(LAT, LON, -6, 2024, 6, 20, false);
		assertSun(4, 22, 19, 49);
		// Sydney in its summer, UTC+10
		SunTimesCalculator.computeSunTimes(-33.87, 151.21, 10, 2024, 12, 21, false);
		assertSun(4, 40, 19, 5);
	}

	@Test
	public void sunDaylightSavingAddsAnHour() {
		SunTimesCalculator.computeSunTimes(LAT, LON, -6, 2024, 6, 20, true);
		assertSun(5, 22, 20, 49);
	}

	@Test
	public void sunPolarNightAndMidnightSunGiveNoTimes() {
		// Tromso: midnight sun in June, polar night in December
		for (int month : new int[] { 6, 12 }) {
			SunTimesCalculator.computeSunTimes(69.65, 18.96, 1, 2024, month, 21, false);
			assertEquals(-1, SunTimesCalculator.getRiseHour());
			assertEquals(-1, SunTimesCalculator.getRiseMinute());
			assertEquals(-1, SunTimesCalculator.getSetHour());
			assertEquals(-1, SunTimesCalculator.getSetMinute());
		}
	}

	@Test
	public void moonRiseAndSetFollowThePhase() {
		// new moon: rises in the morning and sets in the evening, with the sun
		assertTrue(AstronomyCalculator.computeRiseSet(2026, 1, 18, LAT, LON, 6, false));
		assertMoon(7, 50, 16, 47);
		// full moon: rises at dusk and sets at dawn
		assertTrue(AstronomyCalculator.computeRiseSet(2026, 1, 3, LAT, LON, 6, false));
		assertMoon(16, 56, 8, 16);
	}

	@Test
	public void moonDaylightSavingAddsAnHour() {
		AstronomyCalculator.computeRiseSet(2026, 1, 18, LAT, LON, 6, true);
		assertMoon(8, 50, 17, 47);
	}

	@Test
	public void moonDayWithoutRiseOrSet() {
		assertFalse(AstronomyCalculator.computeRiseSet(2026, 1, 9, LAT, LON, 6, false));
		assertEquals(-1, AstronomyCalculator.getRiseHour());
		assertEquals(-1, AstronomyCalculator.getRiseMinute());
		assertTime(10, 54, AstronomyCalculator.getSetHour(), AstronomyCalculator.getSetMinute());
		assertFalse(AstronomyCalculator.computeRiseSet(2026, 1, 25, LAT, LON, 6, false));
		assertEquals(-1, AstronomyCalculator.getSetHour());
		assertEquals(-1, AstronomyCalculator.getSetMinute());
		assertTime(10, 29, AstronomyCalculator.getRiseHour(), AstronomyCalculator.getRiseMinute());
	}

	@Test
	public void moonAgeAtKnownNewAndFullMoons() {
		// the age is taken at 12:00 UTC; 2000-01-01 12:00 UTC is Julian day 2451545.0
		assertEquals(0.992, AstronomyCalculator.computeMoonPhase(2000, 1, 6), 0.01); // new 18:14 UTC
		assertEquals(0.0, ageGap(0.0, AstronomyCalculator.computeMoonPhase(2024, 1, 11)), 0.01); // new 11:57
		assertEquals(0.494, AstronomyCalculator.computeMoonPhase(2024, 1, 25), 0.01); // full 17:54
	}

	@Test
	public void moonTimesAndAgeInEveryYearOfTheLeapCycle() {
		assertEquals(0.486, AstronomyCalculator.computeMoonPhase(2025, 1, 13), 0.01); // full 22:27
		assertEquals(0.0, ageGap(0.991, AstronomyCalculator.computeMoonPhase(2026, 1, 18)), 0.01);
		AstronomyCalculator.computeRiseSet(2024, 1, 11, LAT, LON, 6, false);
		assertMoon(8, 17, 16, 53);
		AstronomyCalculator.computeRiseSet(2025, 1, 29, LAT, LON, 6, false);
		assertMoon(7, 53, 17, 27);
	}
}
