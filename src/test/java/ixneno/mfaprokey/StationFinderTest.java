/*
 * Checks the nearest-station lookup, with the station's name, direction and distance, and the
 * display form of zone names.
 */
package ixneno.mfaprokey;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StationFinderTest {
	@Test
	public void findsNearestStationWithDirectionAndDistance() {
		StationFinder finder = new StationFinder();
		// about 9 miles north and 10.5 miles west of Saint Paul Island's airport
		assertEquals("PASN", finder.findNearestStation(57.3f, -170.5f));
		assertEquals("SAINT PAUL ISLAND, AK", finder.stationName);
		assertEquals("NW", finder.direction);
		// Nine miles north and 10.5 west gives sqrt(81 + 110.25), about 13.83 miles; seen from the
		// station, the point lies NW.
		assertEquals(13.8f, finder.distance, 0.3f);
	}

	@Test
	public void namesLineUpInEveryBlock() {
		String[][] stations = { { "PADK", "ADAK IS., AK" }, { "KUIL", "QUILLAYUTE, WA" },
			{ "TKPK", "GOLDEN ROCK/ST.KT, KN" }, { "KCGS", "COLLEGE PARK, MD" }, { "PGUM", "AGANA/BREWER NAS, PI" } };
		for (String[] station : stations) {
			// The code's index picks its coordinates from the parallel arrays, so a query at the
			// station itself must return the same code and its name.
			int i = java.util.Arrays.asList(LookupCodes.codes).indexOf(station[0]);
			StationFinder finder = new StationFinder();
			assertEquals(station[0], finder.findNearestStation(StationCoordinates.latitudes[i], StationCoordinates.longitudes[i]));
			assertEquals(station[1], finder.stationName);
		}
	}

	@Test
	public void zoneNameIsInDisplayForm() {
		assertEquals("Saint Paul Island", new ZoneParser("SAINT PAUL ISLAND").zoneName);
		assertEquals("Saint Mary's", new ZoneParser("SAINT MARY'S").zoneName);
		assertEquals("Dutch Harbor/Unak.", new ZoneParser("DUTCH HARBOR/UNAK.").zoneName);
		assertEquals("Mccall", new ZoneParser("MCCALL ").zoneName);
	}
}
