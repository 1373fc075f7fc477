package ixneno.mfaprokey;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

// downloads one weather xml document into the fetcher's parser, then moves the fetcher on a step
public final class WeatherDownloadTask extends AsyncTask<URL, Void, String> {
	private WeatherFetcher fetcher = null;

	public final void setFetcher(WeatherFetcher newFetcher) {
		fetcher = newFetcher;
	}

	// returns the error text, empty when the document was read and parsed
	@Override
	protected final String doInBackground(URL... urls) {
		String error = "";
		try {
			HttpURLConnection conn = (HttpURLConnection) urls[0].openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream responseStream = conn.getInputStream();
			try {
				// the handler matches element names on localName, which needs namespace support
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				factory.newSAXParser().parse(responseStream, fetcher.parser);
			} finally {
				responseStream.close();
			}
		} catch (Exception e) {
			error = e.getMessage() + " in Downloading weather data\n";
		}
		return error;
	}

	@Override
	protected final void onPostExecute(String error) {
		fetcher.errorLog = fetcher.errorLog + error;
		if (fetcher.forecastRequested) {
			// the forecast step: the data is complete only when it arrived
			fetcher.forecastReady = true;
			if (error.length() == 0) fetcher.cached = true;
			fetcher.reportAndRefresh();
			// one more step settles the fetcher: it clears hasResult, so later lookups can run
			fetcher.fetchWeather(fetcher.lastLat, fetcher.lastLon);
		} else {
			// the current observation step, failed or not: go on to the forecast
			fetcher.currentReady = true;
			fetcher.fetchWeather(fetcher.lastLat, fetcher.lastLon);
		}
	}
}
