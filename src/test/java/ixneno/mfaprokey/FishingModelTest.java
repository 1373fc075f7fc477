/*
 * Unit tests of FishingModel: they build a model for a fixed place and date, run calculate, then
 * read activity, scores, likely flags, trend text and water temperature after selectSpecies and
 * the other calls. The likely flags and the trend text are static fields of FishingModel, so they
 * are read through the class and hold the results of the most recent calculation. Hours and dates
 * are set through setters before calculate or selectSpecies, and the tests then check relations
 * such as one value being larger than another, not exact numbers.
 */
package ixneno.mfaprokey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FishingModelTest {
	/**
	 * Indices passed to the model: the first three are species, JIG is a lure type and JIGGING is
	 * a technique.
	 */
	private static final int LARGEMOUTH = 0, WALLEYE = 10, CHANNEL_CAT = 14, JIG = 21, JIGGING = 3;

	// A medium lake in Wisconsin on the 15th of the month, partly cloudy with a breeze.
	private static FishingModel model(int month, int hour, float latitude) {
		FishingModel m = new FishingModel();
		m.setYear(2024);
		m.setMonth(month);
		m.setDay(15);
		m.setHour(hour);
		m.setMinute(0);
		m.setLatitude(latitude);
		m.setLongitude(-91.1f);
		m.setTimeZoneOffset(-6);
		// Daylight saving is on from April through October and off in the other months.
		m.setDaylightSaving(month > 3 && month < 11);
		m.setWaterType(2);
		m.setWaterClarity(2);
		m.setSkyConditions(2);
		m.setWindSpeed(2);
		m.setWeather(2);
		m.setWaterLevel(2);
		// calculate runs after every setter, so the returned model already has its sun times and
		// its water temperature estimate.
		m.calculate();
		return m;
	}

	/**
	 * The water temperature is set before selectSpecies because activity is read only after
	 * selectSpecies has recomputed it.
	 */
	private static int activity(FishingModel m, int species, int waterTemp) {
		m.setWaterTemp(waterTemp);
		m.selectSpecies(species, false);
		return m.activity;
	}

	@Test
	public void activityFollowsTemperatureSeasonAndTimeOfDay() {
		FishingModel january = model(1, 10, 43.7f), july = model(7, 10, 43.7f);
		january.selectSpecies(LARGEMOUTH, false);
		july.selectSpecies(LARGEMOUTH, false);
		// Requires a gap of more than 20 activity points between July and January at the same
		// hour.
		assertTrue(july.activity > january.activity + 20);

		// Cold water suits walleye better than catfish, warm water the other way round.
		FishingModel m = model(7, 10, 43.7f);
		assertTrue(activity(m, WALLEYE, 45) > activity(m, CHANNEL_CAT, 45));
		assertTrue(activity(m, CHANNEL_CAT, 82) > activity(m, WALLEYE, 82));
		assertTrue(activity(m, LARGEMOUTH, 75) > activity(m, LARGEMOUTH, 50));

		// Walleye feed at dusk rather than at midday; July sun times in central daylight time.
		FishingModel noon = model(7, 13, 43.7f), dusk = model(7, 20, 43.7f);
		assertTrue(activity(dusk, WALLEYE, 70) > activity(noon, WALLEYE, 70));
		// Sun times are minutes after midnight, so sunrise must fall between 4:00 and 6:00 and
		// sunset between 20:00 and 21:00.
		assertTrue(noon.sunriseMinutes > 4 * 60 && noon.sunriseMinutes < 6 * 60);
		assertTrue(noon.sunsetMinutes > 20 * 60 && noon.sunsetMinutes < 21 * 60);

		// Walleye gather to spawn in spring at 42 to 50 F.
		FishingModel april = model(4, 10, 43.7f);
		activity(april, WALLEYE, 46);
		assertEquals(2, april.spawningStatus);
		assertEquals(1, april.seasonType);
		// The same 46 F in July gives status 0, so spawning depends on the season and not only on
		// the temperature.
		activity(july, WALLEYE, 46);
		assertEquals(0, july.spawningStatus);
	}

	@Test
	public void excludedOptionsScoreZeroOnceApplied() {
		FishingModel m = model(6, 10, 43.7f);
		m.selectSpecies(WALLEYE, false);
		m.setTechnique(0);
		m.setSpeciesIncluded(WALLEYE, false);
		m.setLureIncluded(JIG, false);
		m.setTechniqueIncluded(JIGGING, false);
		// Setting an exclusion alone leaves each score positive.
		assertTrue(m.getSpeciesScore(WALLEYE) > 0);
		assertTrue(m.lureTypeScore(JIG) > 0);
		assertTrue(m.getTechniqueScore(JIGGING, true) > 0);

		// The exclusions take effect only after applyIncludes and a new calculate, and then all
		// three scores are 0.
		m.applyIncludes();
		m.calculate();
		assertEquals(0, m.getSpeciesScore(WALLEYE), 0);
		assertEquals(0, m.lureTypeScore(JIG), 0);
		assertEquals(0, m.getTechniqueScore(JIGGING, true), 0);
		assertEquals(0, m.getTechniqueScore(JIGGING, false), 0);
		assertFalse(FishingModel.likelySpecies[WALLEYE]);
		assertFalse(FishingModel.likelyLures[JIG]);
		assertFalse(FishingModel.likelyTechniques[JIGGING]);
		assertEquals(26, m.getSpeciesCount());
	}

	@Test
	public void likelyFlagsFollowTheFiftyMark() {
		boolean sawLikely = false, sawUnlikely = false;
		for (int month : new int[] { 1, 4, 7, 10 }) {
			FishingModel m = model(month, 7, 43.7f);
			m.setStructureAndCover(7, 10);
			m.setTechnique(0);
			m.selectSpecies(WALLEYE, false);
			// Each flag must match its score against 50: 28 species, 7 techniques and 38 lure
			// types, in four months.
			for (int i = 0; i < 28; i++) {
				assertEquals(m.getSpeciesScore(i) >= 50, FishingModel.likelySpecies[i]);
				sawLikely |= FishingModel.likelySpecies[i];
				sawUnlikely |= !FishingModel.likelySpecies[i];
			}
			for (int t = 0; t < 7; t++)
				assertEquals(m.getTechniqueScore(t, true) >= 50, FishingModel.likelyTechniques[t]);
			for (int l = 0; l < 38; l++)
				assertEquals(m.lureTypeScore(l) >= 50, FishingModel.likelyLures[l]);
		}
		// Both a likely and an unlikely species must appear, so the equality checks above cannot
		// all pass on flags of one value.
		assertTrue(sawLikely && sawUnlikely);
	}

	@Test
	public void trendTextFollowsAddTrendAndResetTrends() {
		FishingModel m = new FishingModel();
		m.resetTrends();
		// After resetTrends, the text with no trends serves as the baseline that the second reset
		// must return to.
		String steady = FishingModel.getTrendText();
		m.addTrend(2);
		m.addTrend(4);
		String text = FishingModel.getTrendText();
		assertTrue(text.contains("wind picking up") && text.contains("clouds moving in"));
		// Trend codes 2 and 4 together must name the rising wind and the arriving clouds but not
		// clearing skies.
		assertFalse(text.contains("skies clearing"));
		m.resetTrends();
		assertEquals(steady, FishingModel.getTrendText());
	}

	@Test
	public void waterTemperatureEstimateFollowsMonthAndLatitude() {
		int january = model(1, 12, 44).getWaterTemp();
		int april = model(4, 12, 44).getWaterTemp();
		int july = model(7, 12, 44).getWaterTemp();
		assertTrue(january < april && april < july);
		assertTrue(january <= 36 && july >= 75);
		// In April, latitude 30 must be more than 10 F warmer than latitude 48.
		assertTrue(model(4, 12, 30).getWaterTemp() > model(4, 12, 48).getWaterTemp() + 10);
		// Seasons turn round south of the equator.
		assertTrue(model(1, 12, -35).getWaterTemp() > model(7, 12, -35).getWaterTemp());
		assertTrue(model(1, 12, 44).iceFishing);
	}

	@Test
	public void computeDailyActivityLeavesTheDaysPeak() {
		FishingModel m = model(6, 12, 43.7f);
		int peak = 0, daylightPeak = 0;
		for (int hour = 0; hour < 24; hour++) {
			m.setHour(hour);
			m.selectSpecies(WALLEYE, false);
			peak = Math.max(peak, m.activity);
			// The daylight window runs from an hour before sunrise up to sunset, both in minutes
			// after midnight.
			if (hour * 60 >= m.sunriseMinutes - 60 && hour * 60 <= m.sunsetMinutes)
				daylightPeak = Math.max(daylightPeak, m.activity);
		}
		m.setHour(12);
		m.selectSpecies(WALLEYE, false);
		int noon = m.activity;
		// With true, computeDailyActivity yields the highest hourly activity of the whole day;
		// with false, the highest within the daylight window.
		m.computeDailyActivity(WALLEYE, true);
		assertEquals(peak, m.activity);
		assertTrue(peak > noon);
		m.computeDailyActivity(WALLEYE, false);
		assertEquals(daylightPeak, m.activity);
		// The set hour stays: the next analysis is at noon again.
		m.selectSpecies(WALLEYE, false);
		assertEquals(noon, m.activity);
	}
}
