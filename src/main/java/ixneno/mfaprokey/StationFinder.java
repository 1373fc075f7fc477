package ixneno.mfaprokey;

// finds the weather station nearest to a point
public final class StationFinder {
	private static final String[] COMPASS = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };
	private static final double EARTH_RADIUS_MILES = 3958.8;

	public String stationName = "";
	// compass word of the point as seen from the station
	public String direction = "";
	// miles from the station to the point
	public float distance = 0;

	/**
	 * StationTable.stationNames runs beside LookupCodes.codes block by block: the same index up to
	 * the California buoys (codes[6] "PADK" is names[6] "ADAK IS., AK"), four on from there, as the
	 * names hold four extra blanks (codes[370] "KUIL" is names[374] "QUILLAYUTE, WA"), three on
	 * through the Caribbean (codes[2999] "TKPK" is names[3002] "GOLDEN ROCK/ST.KT, KN"), 24 back
	 * (codes[3083] "KCGS" is names[3059] "COLLEGE PARK, MD") and 22 back from the Pacific islands
	 * to the end (codes[3120] "PTKR" is names[3098] "KOROR WSO; PALAU, RA"). Codes with no name of
	 * their own land on blank names.
	 */
	private static int nameIndex(int code) {
		if (code < 340) return code;
		if (code < 2990) return code + 4;
		if (code < 3040) return code + 3;
		if (code < 3084) return code - 24;
		return code - 22;
	}

	// returns the code of the nearest station with a known position, or "" if there is none
	public final String findNearestStation(float lat, float lon) {
		double pointLat = Math.toRadians(lat);
		double pointLon = Math.toRadians(lon);
		double bestAngle = 10;
		int best = -1;

		for (int i = 0; i < LookupCodes.codes.length; i++) {
			if (StationCoordinates.latitudes[i] < -900) continue;
			double stationLat = Math.toRadians(StationCoordinates.latitudes[i]);
			double dLat = pointLat - stationLat;
			double dLon = pointLon - Math.toRadians(StationCoordinates.longitudes[i]);
			// haversine: central angle between station and point
			double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(stationLat) * Math.cos(pointLat) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
			double angle = 2 * Math.asin(Math.sqrt(Math.min(1, h)));
			if (angle < bestAngle) {
				bestAngle = angle;
				best = i;
			}
		}
		if (best < 0) return "";

		double stationLat = Math.toRadians(StationCoordinates.latitudes[best]);
		double dLon = pointLon - Math.toRadians(StationCoordinates.longitudes[best]);
		// initial bearing from the station to the point, 0 = north, clockwise
		double bearing = Math.toDegrees(Math.atan2(Math.sin(dLon) * Math.cos(pointLat),
			Math.cos(stationLat) * Math.sin(pointLat) - Math.sin(stationLat) * Math.cos(pointLat) * Math.cos(dLon)));
		direction = COMPASS[(int) Math.round((bearing + 360) / 45) % 8];
		distance = (float) (bestAngle * EARTH_RADIUS_MILES);
		stationName = StationTable.stationNames[nameIndex(best)];
		return LookupCodes.codes[best];
	}
}
