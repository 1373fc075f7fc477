/*
 * Checks SolunarCalculator's major and minor periods, its next-event lookup and its moon-phase
 * names and ratings against known moon times. Each test builds a fresh calculator through eventsOn
 * and calls the next-event methods only after computeEvents has filled it. Times are compared as
 * clock minutes (hour times 60 plus minute), mostly within 10 minutes.
 */
package ixneno.mfaprokey;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Solunar periods for La Crosse, WI (clock UTC-6) in January 2026. On the 18th the moon rises
 * 7:50, transits 12:18, sets 16:47 and is underfoot at 0:33 on the 19th; on the 4th it transits 1:02
 * and is underfoot at 13:37.
 */
public class SolunarTest {
	static SolunarCalculator eventsOn(int day) {
		SolunarCalculator s = new SolunarCalculator();
		// The arguments are year, month, day, latitude, longitude (west negative) and the clock's
		// offset from UTC in hours.
		s.computeEvents(2026, 1, day, 43.7209, -91.1136, -6, false);
		return s;
	}

	/**
	 * The length must be exact and the midpoint within 10 minutes: for a 12:18 transit (738
	 * minutes), a period from 11:18 to 13:18 gives (678 + 798) / 2 = 738.
	 */
	static void assertPeriod(int centre, int length, int startH, int startM, int endH, int endM) {
		int start = startH * 60 + startM, end = endH * 60 + endM;
		assertEquals(length, end - start);
		assertEquals(centre, (start + end) / 2, 10);
	}

	@Test
	public void majorPeriodIsAnHourEitherSideOfTransit() {
		SolunarCalculator s = eventsOn(18);
		assertPeriod(12 * 60 + 18, 120, s.getPeriod2StartHour(), s.getPeriod2StartMinute(),
				s.getPeriod2EndHour(), s.getPeriod2EndMinute());
	}

	@Test
	public void majorPeriodIsClippedAtMidnight() {
		SolunarCalculator s = eventsOn(4);
		// The day-4 transit is at 1:02, so an hour before would fall on the previous day; the
		// start is held at 0:00 while the end stays at 2:02 (122 minutes).
		assertEquals(0, s.getPeriod1StartHour());
		assertEquals(0, s.getPeriod1StartMinute());
		assertEquals(2 * 60 + 2, s.getPeriod1EndHour() * 60 + s.getPeriod1EndMinute(), 10);
	}

	@Test
	public void minorPeriodsAreHalfAnHourEitherSideOfRiseAndSet() {
		SolunarCalculator s = eventsOn(18);
		assertPeriod(7 * 60 + 50, 60, s.getMinor1StartHour(), s.getMinor1StartMinute(),
				s.getMinor1EndHour(), s.getMinor1EndMinute());
		assertPeriod(16 * 60 + 47, 60, s.getMinor2StartHour(), s.getMinor2StartMinute(),
				s.getMinor2EndHour(), s.getMinor2EndMinute());
	}

	@Test
	public void nextEventIsTheNextTransitWithItsLabel() {
		SolunarCalculator s = eventsOn(18);
		// At 6:00 on day 18 the 0:33 underfoot time is past, so the 12:18 transit comes next; on
		// day 4 the 1:02 transit is past, so 13:37 underfoot comes next.
		s.findNextEventForHour(6);
		assertEquals(12 * 60 + 18, s.getNextEventHour() * 60 + s.getNextEventMinute(), 10);
		assertEquals("Moon overhead", s.getNextEventLabel());
		s = eventsOn(4);
		s.findNextEventForHour(6);
		assertEquals(13 * 60 + 37, s.getNextEventHour() * 60 + s.getNextEventMinute(), 10);
		assertEquals("Moon underfoot", s.getNextEventLabel());
		s = eventsOn(18);
		// At 20:00 nothing is left that day, so the next event is the underfoot time after
		// midnight, read as 33 minutes past 0:00.
		s.findNextEventForHour(20);
		assertEquals(0 * 60 + 33, s.getNextEventHour() * 60 + s.getNextEventMinute(), 10);
	}

	@Test
	public void nextEventAtTimeIsLabelledByTheNextRiseOrSet() {
		SolunarCalculator s = eventsOn(18);
		s.findNextEventAtTime(6, 0);
		assertEquals("Moon overhead", s.getNextEventLabel());
		// At 12:00 the 12:18 transit is still ahead, yet the label reads underfoot, because the
		// next rise or set (16:47) chooses it.
		s.findNextEventAtTime(12, 0);
		assertEquals("Moon underfoot", s.getNextEventLabel());
	}

	@Test
	public void phaseNameAndRating() {
		assertEquals("new moon", SolunarCalculator.getMoonPhaseName(2024, 1, 11));
		assertEquals(4, SolunarCalculator.getMoonRating(2024, 1, 11));
		assertEquals("approaching full moon", SolunarCalculator.getMoonPhaseName(2024, 1, 18));
		assertEquals(1, SolunarCalculator.getMoonRating(2024, 1, 18));
		assertEquals("full moon", SolunarCalculator.getMoonPhaseName(2024, 1, 25));
		assertEquals(4, SolunarCalculator.getMoonRating(2024, 1, 25));
		assertEquals("recent full moon", SolunarCalculator.getMoonPhaseName(2024, 1, 27));
		assertEquals(3, SolunarCalculator.getMoonRating(2024, 1, 27));
	}
}
