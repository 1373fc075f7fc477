/*
 * Fetches weather for a coordinate over repeated calls. One call requests the nearest station's
 * current observation, a later call requests the point's forecast, and each download runs in a
 * WeatherDownloadTask given this fetcher. The requested and ready flags carry that progress
 * between calls. parser holds the readings and is replaced when the location moves more than half
 * a degree. Failures add to errorLog, which reportAndRefresh shows before refreshing the attached
 * activity.
 */
package ixneno.mfaprokey;

import java.net.URL;
import java.util.Locale;

public final class WeatherFetcher {	
	public  WeatherXmlHandler parser = new WeatherXmlHandler();
	private mfa activity = null;
	public String locationName = "";
	public String direction = "";
	public float distance = 0;
	public boolean hasResult = false;
	public float lastLat = 0;
	public float lastLon = 0;
	public boolean cached = false;
	public boolean currentRequested = false;
	public boolean currentReady = false;
	public boolean forecastRequested = false;
	public boolean forecastReady = false;
	String errorLog = "";

	
	// report any collected errors, then refresh the activity
	public final void reportAndRefresh() {		
		if (activity != null) {
			// The error is shown only when something was logged, but the refresh and server lookup
			// always run.
			if (errorLog.length() > 0)
			activity.showError(null, errorLog);
			activity.refreshContent();
			activity.lookupServerMessage();
		}
	}
	
	public final void setActivity(mfa newActivity) {
		activity = newActivity;
	}	

	// returns true when the cached data for this location is kept
	public final boolean fetchWeather(float lat, float lon) {
		String xmlFile = "";
		boolean result = true;
		URL xmlUrl;
		String weather_uri_pattern;

		try {
			// A move of more than half a degree on either axis counts as a new place; lastLat and
			// lastLon start at 0, so early calls compare against that point.
			if (Math.abs(lastLat - lat) > 0.5 ||
				Math.abs(lastLon - lon) > 0.5) {
				cached = false;
				// the old place's readings must not answer for the new one
				parser = new WeatherXmlHandler();
			}
			// Kept data skips any request and result stays true.
			if (cached) {
				hasResult = false;
				currentRequested = false;
				forecastRequested = false;
			} else {
				cached = false; //  reset 
				StationFinder locator = new StationFinder();
				String stationCode = locator.findNearestStation(lat, lon);
				locationName = locator.stationName;
				direction = locator.direction;
				distance = locator.distance;
				
				if (locationName.length() > 0) {
					// For a name like "A,B" the part before the comma is replaced by its zone name
					// and the second piece is kept.
					if (locationName.contains(",")) {
						String[] nameSplit = locator.stationName.split(",");
						ZoneParser zoneNames = new ZoneParser(nameSplit[0]);
						locationName = zoneNames.zoneName + "," + nameSplit[1];
					}
				}
					
				// If current is ready and no forecast is out or in, the forecast is requested; any
				// other mix, such as a current request still pending, clears every flag so the
				// next call starts over.
				if (currentReady || currentRequested) {
					if (currentReady && !(forecastRequested || forecastReady)) {
						// current observation is in, now request the forecast
						weather_uri_pattern =
								"http://www.weather.gov/forecasts/xml/SOAP_server/ndfdXMLclient.php?whichClient=NDFDgen&lat=%f&lon=%f";
						// Locale.US writes the coordinates with a decimal point in any locale.
						xmlFile = String.format(Locale.US, weather_uri_pattern, lat, lon);
						// An empty end asks for every forecast time the server has.
						weather_uri_pattern =
								"&product=time-series&begin=2004-01-01T00%3A00%3A00&end=&temp=temp&wspd=wspd&wdir=wdir&pop12=pop12&sky=sky&Submit=Submit";
						xmlFile = xmlFile + weather_uri_pattern;
						xmlUrl = new URL(xmlFile.replace(" ", "%20"));						
						WeatherDownloadTask downloader = new WeatherDownloadTask();						
						downloader.setFetcher(this);
						downloader.execute(xmlUrl);
						// The location is stored only when a request goes out, so the half-degree
						// test compares with the last requested place.
						lastLat = lat;
						lastLon = lon;
						forecastRequested = true;
					} else {
						// reset for a full refresh
						hasResult = false;
						currentRequested = false;
						forecastRequested = false;
						forecastReady = false;
						currentReady = false;
					}
				} else {
					// request the current observation
					weather_uri_pattern = "http://www.weather.gov/data/current_obs/%s.xml";
					xmlFile = String.format(weather_uri_pattern, stationCode);
					xmlUrl = new URL(xmlFile.replace(" ", "%20"));
					WeatherDownloadTask downloader = new WeatherDownloadTask();					
					downloader.setFetcher(this);
					downloader.execute(xmlUrl);
					lastLat = lat;
					lastLon = lon;
					currentRequested = true;
				}
				// cached was cleared above, so a call that reaches here returns false.
				result = cached;	
			}
		} catch (Exception e) {
			// Any failure drops all progress and the cache, so the next call starts again from the
			// current observation.
			hasResult = false;
			forecastRequested = false;
			forecastReady = false;
			currentRequested = false;
			currentReady = false;
			cached = false;
			errorLog = errorLog + e.getMessage() + " in Selecting, parsing weather data";
			result = false;
		}
		
		return result;
	}
	
}
