/*
 * Runs a copy validation and a server status check for the mfa activity on a background thread.
 * ProVersionChecker decides validity. On failure, a disable message is fetched from a fixed server
 * and the activity is flagged disabled. Otherwise each given URL is read, and text carrying a
 * newer version after "?v=" is saved under AdUrl before an AdBrowser activity in the ixneno.mfa
 * package is started. onPostExecute shows any disable message in a dialog, reports errors and then
 * calls lookupServerMessage; setActivity must be called before execute.
 */
package ixneno.mfaprokey;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class ServerStatusTask extends AsyncTask {

	private mfa activity = null;
	LinearLayout layout = null;
	String statusLink = null;
	String lureText = null;
	String serverUrl = null;
	String adStatus = null;
	String adText = null;
	String adLink = null;
	String lureBody = "";
	String disabledMessage = "";
	String errorText = "";

	// ////////////////////////////////////////////////////////// check status
	private Long checkServerStatus(URL... urls) {

		int totalUrls = urls.length;

		for (int i = 0; i < totalUrls; i++) {

			try {
				ProVersionChecker validator = new ProVersionChecker();
				// The copy counts as valid unless verifyWithRetries returns exactly 1; any other
				// result keeps validated true.
				activity.validated = true;
				int verifyResult = validator.verifyWithRetries(
						activity.runCount, mfa.isEnabled());
				if (verifyResult == 1)
					activity.validated = false;

				// if we failed to get verified as a legit copy, see if the web
				// says to prevent the app from working
				if (activity.validated) {
					// OK is stored on success, and the fallback in onPostExecute treats a stored
					// OK as no error.
					activity.saveValidationError("OK");
					if (activity.firstLaunch)
						activity.markRunBeforeInPro();
				} else {
					// This default is set before the request, so if the fetch throws, the dialog
					// in onPostExecute still shows it.
					disabledMessage = "This app is currently disabled.  Please check the store for a new version.";
					URL url = new URL(
							"http://www.app-server.example/sdm.php"
									.replace(" ", "%20"));
					URLConnection conn = url.openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					conn.connect();
					InputStream responseStream = conn.getInputStream();
					byte[] buffer = new byte[1024 * 2];
					try {
						// A single read of at most 1024 bytes fills the start of a zeroed
						// 2048-byte buffer. The unused zero bytes become NUL characters, which
						// trim removes below.
						responseStream.read(buffer, 0, 1024);
					} finally {
						responseStream.close();
					}
					disabledMessage = new String(buffer);
					disabledMessage = disabledMessage.trim();
					activity.appDisabled = true;
				}
				if (activity.validated) {

					// check server status
					URL url = urls[i];
					URLConnection conn = url.openConnection();

					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					conn.connect();

					InputStream responseStream = conn.getInputStream();
					if (responseStream != null) {
						ByteArrayOutputStream response = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						try {
							int n;
							while ((n = responseStream.read(buffer)) != -1)
								response.write(buffer, 0, n);
						} finally {
							responseStream.close();
						}
						String text = response.toString();
						text = text.trim();

						if (text.length() > 0) {
							int verPos = text.indexOf("?v=");
							// The marker must start at index 2 or later. Everything after "?v="
							// must parse as an integer: "...?v=42" gives 42, while trailing text
							// throws NumberFormatException into the catch below.
							if (verPos > 1) {
								PackageManager manager = activity
										.getPackageManager();
								PackageInfo info = manager
										.getPackageInfo(activity
												.getPackageName(), 0);
								int installedVersion = info.versionCode;
								int versionNum = Integer.parseInt(text
										.substring(verPos + 3));
								// Only a version above the installed versionCode saves the text
								// and opens AdBrowser; an equal or lower version does nothing.
								if (versionNum > installedVersion) {
									Intent msg = new Intent();
									msg.setClassName("ixneno.mfa",
											"ixneno.mfa.AdBrowser");
									SharedPreferences settings = activity
											.getSharedPreferences("MFAPrefs", 0);
									SharedPreferences.Editor editor = settings
											.edit();
									editor.putString("AdUrl", text);
									editor.commit();
									activity.startActivity(msg);
								}
							} else {
								// Text without a version marker is saved under AdUrl, but no
								// activity is started here.
								Intent msg = new Intent();
								msg.setClassName("ixneno.mfa",
										"ixneno.mfa.AdBrowser");
								SharedPreferences settings = activity
										.getSharedPreferences("MFAPrefs", 0);
								SharedPreferences.Editor editor = settings
										.edit();
								editor.putString("AdUrl", text);
								editor.commit();
							}
						}
					}
				}

			} catch (Exception e) {
				// Failures are appended rather than thrown, so later URLs are still tried and
				// onPostExecute shows the combined text.
				errorText += e.getMessage() + " in Checking server status";
			}
		}

		return (long) totalUrls;
	}

	// //////////////////////////////////////////////////////////////////// set
	// params
	public final void setActivity(mfa param) {
		activity = param;
	}

	// //////////////////////////////////////////////////////////////////// do in
	// background
	@Override
	protected final Object doInBackground(Object... params) {
		return checkServerStatus((URL[]) params);
	}

	@Override
	protected final void onProgressUpdate(Object... values) {

	}

	// /////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////// post execute
	@Override
	protected final void onPostExecute(Object result) {

		// Both flags are set on every completion, whether or not the check succeeded.
		activity.serverLookupStarted = false;
		activity.serverLookupDisabled = true;

		// if the result failed the validation check, show the disable message
		// in
		// an alert dialog
		if (disabledMessage.length() > 0) {
			final AlertDialog.Builder adb = new AlertDialog.Builder(activity);
			adb.setTitle("This App is Currently Disabled");
			adb.setMessage(disabledMessage);
			try {
				activity.saveValidationError(disabledMessage);
				adb.show();
				// Screen index 0 is set and saved only after the dialog has been shown.
				activity.currentScreen = 0;
				activity.saveScreen();
			} catch (Exception e) {
				// If saving or showing fails, the dialog is retried with the message stored under
				// ValidationError. A missing, empty or OK value instead marks the copy validated.
				errorText += e.getMessage()
						+ " in Handling error message";
				SharedPreferences settings = activity.getSharedPreferences(
						"MFAPrefs", 0);
				disabledMessage = settings.getString("ValidationError", null);
				if (null != disabledMessage && disabledMessage.length() > 0
						&& !disabledMessage.contentEquals("OK")) {
					adb.setMessage(disabledMessage);
					adb.show();
					activity.currentScreen = 0;
					activity.saveScreen();
				} else {
					activity.validated = true;
				}
			}
		}

		if (errorText.length() > 0) {
			activity.showError(null, errorText);
		}
		// Called last on every completion, after the flags are updated and errors are shown.
		activity.lookupServerMessage();

	}
}
