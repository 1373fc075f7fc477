/*
 * Fetches an ad description from each given URL on a background thread, pulls quoted attribute
 * values out of the response by plain string search, and writes them straight into fields of the
 * mfa activity. It may also download the ad image and the lure image named in the response.
 * setActivity must be called before execute, and setLayout too, or parsing is skipped.
 * onPostExecute then reports any collected errors on the UI thread, refreshes the ad content and
 * clears adCheckRunning.
 */
package ixneno.mfaprokey;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class AdFetchTask extends AsyncTask {

	private mfa activity = null;
	LinearLayout layout = null;
	String errorMessage = null;
	InputStream responseStream;
	String responseText = "";
	/**
	 * Collects a message from each failed step across all URLs. It is cleared when loadAdData
	 * starts and shown in onPostExecute only if non-empty.
	 */
	String errorLog = "";

	// //////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////// retrieves data from
	// ad server
	private Long loadAdData(URL... urls) {

		int count = urls.length;

		errorLog = "";

		for (int i = 0; i < count; i++) {

			// current step, reported in the error log
			String step = "";
			try {
				step = "Opening connection";
				URLConnection conn = urls[i].openConnection();
				// Both timeouts are 5000 ms, so a stalled server fails this URL after about five
				// seconds per phase instead of holding the task.
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				step = "Getting input stream";
				responseStream = conn.getInputStream();
				ByteArrayOutputStream response = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				step = "Reading";
				try {
					int n;
					while ((n = responseStream.read(buffer)) != -1)
						response.write(buffer, 0, n);
				} finally {
					// Closed in finally so the stream is released even when a read throws; the
					// exception still reaches the outer catch.
					responseStream.close();
				}

				// now examine the xml
				responseText = "";
				responseText = response.toString();
				responseText = responseText.trim();

				// reset the ad display info
				activity.lureImageKey = "";
				activity.adImageUrl = "";
				activity.adImage = null;

				if (layout == null)
					continue;

				String msg = responseText;

				String network = "";
				step = "Parsing data";

				// get the network
				if (msg.contains("network=")) {
					// Each value starts one character past its key, skipping the opening quote,
					// and ends at the next double quote. For network="admob", startPos lands on
					// the a and the result is admob. Only the first occurrence of each key is
					// used. A key with no closing quote makes indexOf return -1, so substring
					// throws and this URL ends in the outer catch.
					int startPos = msg.indexOf("network=") + 9;
					network = msg.substring(startPos);
					int endPos = network.indexOf('"');
					network = network.substring(0, endPos);
				}

				// get the current lure image key
				if (msg.contains("lureimage=")) {
					int startPos = msg.indexOf("lureimage=") + 11;
					String temp = msg.substring(startPos);
					int endPos = temp.indexOf('"');
					activity.lureImageKey = temp.substring(0, endPos);
					// The cached lure drawable is dropped only when the key differs from the one
					// seen last time.
					if (!activity.lureImageKey.equals(activity.lastLureImageKey))
						activity.adLureImage = null;
					activity.lastLureImageKey = activity.lureImageKey;
				}

				// get the lure description
				if (msg.contains("luredescription=")) {
					int startPos = msg.indexOf("luredescription=") + 17;
					String temp = msg.substring(startPos);
					int endPos = temp.indexOf('"');
					activity.lureName = temp.substring(0, endPos);
				}

				// get the server controlled ad image url
				if (msg.contains("adimage=")) {
					int startPos = msg.indexOf("adimage=") + 9;
					String temp = msg.substring(startPos);
					int endPos = temp.indexOf('"');
					activity.adImageUrl = temp.substring(0, endPos);
				}

				// get the server tip text
				if (msg.contains("text=")) {
					int startPos = msg.indexOf("text=") + 6;
					String temp = msg.substring(startPos);
					int endPos = temp.indexOf('"');
					// Literal backslash-n pairs in the server text become real line breaks.
					activity.adviceText = temp.substring(0, endPos).replace(
							"\\n", "\n");
				}

				// get the server ad url
				if (msg.contains("url=")) {
					int startPos = msg.indexOf("url=") + 5;
					String temp = msg.substring(startPos);
					int endPos = temp.indexOf('"');
					activity.adLinkUrl = temp.substring(0, endPos);
				}

				// get the server's text color
				if (msg.contains("textcolor=")) {
					int startPos = msg.indexOf("textcolor=") + 11;
					String temp = msg.substring(startPos);
					int endPos = temp.indexOf('"');
					activity.adTextColor = temp.substring(0, endPos);
				}

				// get the server's background color
				if (msg.contains("bgcolor=")) {
					int startPos = msg.indexOf("bgcolor=") + 9;
					String temp = msg.substring(startPos);
					int endPos = temp.indexOf('"');
					activity.adBackgroundColor = temp.substring(0, endPos);
				}

				// get the server's text size
				if (msg.contains("textsize=")) {
					int startPos = msg.indexOf("textsize=") + 10;
					String temp = msg.substring(startPos);
					int endPos = temp.indexOf('"');
					activity.adTextSize = temp.substring(0, endPos);
				}

				// get the lure type
				if (msg.contains("luretype=")) {
					int startPos = msg.indexOf("luretype=") + 10;
					String temp = msg.substring(startPos);
					int endPos = temp.indexOf('"');
					activity.adLureType = temp.substring(0, endPos);
				}

				// get the target species
				if (msg.contains("targetspecies=")) {
					int startPos = msg.indexOf("targetspecies=") + 15;
					String temp = msg.substring(startPos);
					int endPos = temp.indexOf('"');
					activity.adSpecies = temp.substring(0, endPos);
				}

				// load the ad image unless the ad network is admob
				if (null == network || !network.equalsIgnoreCase("admob")) {

					if (activity.adImageUrl.length() > 0) {
						try {
							step = "Loading image";
							activity.adImage = activity
									.loadBitmapFromUrl(activity.adImageUrl);
							step = "Loading image";
						} catch (Exception e2) {
							// Image failures are only logged; the lure image step and any later
							// URLs still run.
							errorLog += "mfaga, Server add drawable from URL: "
									+ e2.getMessage();
						}
					}

				}
				
				try {
					step = "Lure image";
					if (activity.lureImageKey.length() > 0) {
						// The key itself is used as the image URL, so its spaces are encoded as
						// %20 first.
						URLConnection conn2 = (new URL(
								activity.lureImageKey.replace(" ", "%20"))).openConnection();
						conn2.setConnectTimeout(5000);
						conn2.setReadTimeout(5000);
						final InputStream input = conn2.getInputStream();
						BitmapFactory.Options options = new BitmapFactory.Options();
				        options.inScaled = false; // do not scale
						Bitmap bMap = BitmapFactory.decodeStream(input, null, options);
						input.close();
						// With density set to none, the drawable keeps its pixel size instead of
						// being rescaled for the screen.
						bMap.setDensity(Bitmap.DENSITY_NONE);
						activity.adLureImage = new BitmapDrawable(bMap);
					}
				} catch (Exception e) {
					// Lure image errors are logged here and clear adCheckRunning early;
					// onPostExecute clears it again.
					errorLog += "mfaga, Checking server: " + e.getMessage()
							+ ", " + step;
					activity.adCheckRunning = false;
				}

			} catch (Exception e) {
				errorLog += "mfaga, Checking server: " + e.getMessage() + ", "
						+ step;
				activity.adCheckRunning = false;
			}
		}

		// The result is the number of URLs given, whether or not any succeeded; onPostExecute does
		// not use it.
		return (long) count;
	}

	// //////////////////////////////////////////////////////////////////// set
	// params
	public final void setLayout(LinearLayout param) {
		layout = param;
	}

	public final void setActivity(mfa param) {
		activity = param;
	}

	// //////////////////////////////////////////////////////////////////// do in
	// background
	@Override
	protected final Object doInBackground(Object... params) {
		// The params array must itself be a URL[], for example when execute is passed a URL array,
		// or this cast throws ClassCastException.
		return loadAdData((URL[]) params);
	}

	@Override
	protected final void onProgressUpdate(Object... values) {

	}

	// /////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////// post execute
	@Override
	protected final void onPostExecute(Object result) {
		if (errorLog.length() > 0)
			activity.showError(null, errorLog);
		// Runs on the UI thread after the fetch, so it reads the activity fields written in the
		// background. Errors are shown before the content is refreshed.
		activity.updateAdContent();
		activity.adCheckRunning = false; // done checking ...
	}

}
