/*
 * Holds the fishing-plan state for one activity: location, date and time, water conditions, target
 * species, lure choice and ad details. It stores chosen values in the "MFAPrefs" preferences and
 * redraws through updateScreen once weather data has a result. It adds a shop ad only on lure
 * screens, and it sets up a map on screen 3, retrying every 100 ms until the map is available.
 * Location updates start in onResume and are removed in onStop, and returning with request code 1
 * reloads stored coordinates and moves to screen 4.
 */
package ixneno.mfaprokey;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.maps.model.LatLng;
import java.net.URL;

public class mfa extends FragmentActivity implements com.google.android.gms.maps.e
{
	////////////////////////////////////////////////////////////////////////////////////////
	// variables
	////////////////////////////////////////////////////////////////////////////////////////

	float latitude = -999.0F;
	float longitude = -999.0F;

	private LocationListener locationListener = null;
	private LocationManager locationManager = null;

	private com.google.android.gms.maps.i mapFragment2 = null;
	private com.google.android.gms.maps.c map = null;

	boolean dirty = false; //indicates whether we need to update a screen
	boolean includeBrandedLures = true;
	/**
	 * Seven technique switches, all false until assigned elsewhere.
	 */
	boolean[] includeTechniques= new boolean[7];
	public int currentScreen = 0;
	int waterLevel = 0;
	int waterClarity = 0;
	int month = 1;
	int year = 1;
	int day = 1;
	int minute = 1;
	int hour = 12;
	int countAp = 0;
	int countAt = 0;
	int targetSpecies = 0;

	int lureType = 0;
	String lureDetailText = "";

	WeatherFetcher weatherData = null;
	private boolean firstRun = true;
	/**
	 * Cleared by setupMap once the map is set up or cannot be; left set while it waits for the
	 * map.
	 */
	private boolean mapPending = false;

	public boolean runBeforeInPro = false;

	public Drawable backgroundImage = null;
	public String lureName = null;
	public String adImageUrl = "";
	public boolean serverLookupStarted = false;
	public boolean serverLookupDisabled = false;
	public String adLureType = null;
	public String adSpecies = null;

	public LinearLayout contentLayout = null;

	public final String getLabel() {
		return buildSunText(false);
	}

	public final void saveDate()
	{
		// Mode 0 keeps the file private to the app, and commit writes synchronously before
		// returning.
		SharedPreferences.Editor editor = getSharedPreferences("MFAPrefs", 0).edit();
		editor.putInt("Year", year);
		editor.putInt("Month", month);
		editor.putInt("Day", day);
		editor.commit();
		// Refreshes the daylight output so it follows the newly saved date.
		updateDaylight();
	}

	public final void saveTime()
	{
		SharedPreferences.Editor editor = getSharedPreferences("MFAPrefs", 0).edit();
		editor.putInt("Hour", hour);
		editor.putInt("Minute", minute);
		editor.commit();
	}

	public final void saveScreen()
	{
		// Screens 3 and 36 are never remembered, so a later launch never restores them; 3 is the
		// map screen that setupMap serves.
		if((currentScreen != 3) && (currentScreen != 36))
		{
			SharedPreferences.Editor editor = getSharedPreferences("MFAPrefs", 0).edit();
			editor.putInt("CurrentScreen", currentScreen);
			editor.commit();
		}
	}

	public final void refreshContent()
	{
		// A redraw only happens once weather has a result; dirty is raised just for this
		// updateScreen call and lowered after it.
		if((weatherData != null) && (weatherData.hasResult == true))
		{
			dirty = true;
			updateScreen();
			dirty = false;
		}
	}// method

	public final void updateAdContent()
	{
		try
		{
			// Ad ids arrive as text; a non-numeric value makes parseInt throw, which the catch
			// below reports instead of crashing.
			if((contentLayout != null) && (adLureType != null) && (adSpecies != null) &&
					(Integer.parseInt(adLureType) == lureType) && (Integer.parseInt(adSpecies) == targetSpecies))
			{
				// the ad is only shown on the lure screens, for the lure and species it was made for
				if ( (currentScreen == 32 || currentScreen == 27) 
						&& (backgroundImage != null) && (lureName != null) 
						&& (lureName != "") && (adLureType != null) 
						&& (adSpecies != null) && (Integer.parseInt(adLureType) == lureType) 
						&& (Integer.parseInt(adSpecies) == targetSpecies) 
						&& (adImageUrl != null) && (adImageUrl.length() > 0) && includeBrandedLures)
				{
					TwoLayerImageView tli2 = (TwoLayerImageView) findViewById(R.id.QuickPickLureImage);
					TextView quickPlanText = (TextView) findViewById(R.id.QuickPlanText);
					TextViewAd ad = new TextViewAd(this);
					// Both views must exist on the current layout; otherwise nothing is added and
					// the ad view built above is dropped.
					if ((tli2 != null)&&(quickPlanText != null))
					{
						setLureImage(tli2);
						quickPlanText.setText(lureName + " " + lureDetailText);
						ad.setUrl(adImageUrl);
						ad.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank120x50));
						ad.setText("Shop For\nLures");
						ad.setTextSize(14);
						ad.setTextColor(Color.parseColor("#174d30"));

						ad.setLayoutParams(new RelativeLayout.LayoutParams(
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

						contentLayout.addView(ad);
					}// tli2
				}
			}// if the content layout exists
		}
		catch (Exception e) {
			showError(e, "Update ad content");
		}
	}

	public final void lookupServerMessage()
	{
		// Skipped when lookups are disabled or isLoading reports true; the location text below is
		// refreshed in every case.
		if((serverLookupDisabled == false) && (this.isLoading() == false)){
			serverLookupStarted = true;
			ServerStatusTask serverstatustask = new ServerStatusTask();
			serverstatustask.setActivity(this);
			try {
				// Any exception while building the URL or starting the task goes to showError with
				// this label.
				serverstatustask.execute(new URL[] { new URL("http://www.anglerapp.example/mfasm.php") });
			}// try
			catch (Exception e) {
				showError(e, "Server message lookup");
			}//catch
		}// if

		updateLocationText();
	}

	public final void markRunBeforeInPro()
	{
		// Set both in memory and in preferences, so the current session and later launches see the
		// same flag.
		runBeforeInPro = true;
		SharedPreferences.Editor editor = getSharedPreferences("MFAPrefs", 0).edit();
		editor.putBoolean("RunBeforeInPro", true);
		editor.commit();
	}

	public final void setupMap()
	{

		// The guard order matters: leaving the map screen or having no fragment cancels the
		// pending setup, but a map that is not ready keeps it pending.
		if (currentScreen != 3){
			mapPending = false;
			return;
		}//if

		if (!mapPending){
			return;
		}

		if (mapFragment2 == null){
			mapPending = false;
			return;
		}

		map = mapFragment2.z();
		if (map == null) {
			// the map is not ready yet, try again shortly
			Handler handler = new Handler();
			// Re-posts after 100 ms on this thread, leaving mapPending set so a later call can
			// finish the setup.
			handler.postDelayed(new RefreshRunnable(this), 100L);
			return;
		}//if

		map.d();
		map.a(this);

		// Only latitude is tested, e.g. the default -999 is below -360, so the view centers on
		// 39.5, -98.0.
		if (latitude < -360 || latitude > 360) {
			latitude = 39.5f;
			longitude = -98.0f;
		}

		LatLng position = new LatLng(latitude, longitude);

		map.a(com.google.android.gms.maps.b.a(position));
		map.a(com.google.android.gms.maps.b.a());
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.map_rel_layout);
		// A transparent full-size text view with a red "X" is layered over the map layout.
		TextView tv = new TextView(this);
		tv.setLayoutParams(new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		tv.setBackgroundColor(Color.argb(0, 0, 0, 0));
		tv.setTextColor(Color.rgb(255, 0, 0));
		tv.setText("X");
		rl.addView(tv);
		mapPending = false;
	}

	@Override
	public void onActivityResult(int i, int i1, Intent intent)
	{
		// Only request code 1 is handled; the result code and intent are ignored.
		switch (i)
		{
			case 1:
				SharedPreferences sharedpreferences = getSharedPreferences("MFAPrefs", 0);
				latitude = sharedpreferences.getFloat("Latitude", 0.0F);
				longitude = sharedpreferences.getFloat("Longitude", 0.0F);

				// A missing key reads back as 0,0, which is treated as no stored location.
				if(latitude == 0.0F && longitude == 0.0F)
				{
					latitude = -999.0F;
					longitude = -999.0F;
				}
				updateLocationText();
				currentScreen = 4;
				updateScreen();
				break;
		}//switch
	}//method

	@Override
	public void onCreate(Bundle bl)
	{
		firstRun = true;

		// The idle handler is queued on this thread's looper before the base onCreate runs.
		Looper.myQueue().addIdleHandler(new IdleRefreshHandler(this));
		super.onCreate(bl);

		// The theme is applied before updateScreen so the views it builds use it.
		setTheme(R.style.IxnenoStyle);

		updateScreen();
	}

	@Override
	public void onBackPressed()
	{
		// Back presses go to ClickBack instead of the default finish.
		ClickBack();
	}// method

	@Override
	protected void onPause()
	{
		if (mapFragment2 != null){
			mapFragment2.n();
		}// if

		// An exception from the base pause is printed rather than rethrown.
		try{
			super.onPause();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle bl)
	{
		super.onRestoreInstanceState(bl);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs on every resume, paired with the removal in onStop.
		setupLocation();
	}

	@Override
	public void onSaveInstanceState(Bundle bl)
	{
		super.onSaveInstanceState(bl);
	}

	@Override
	protected void onStop(){

		super.onStop();
		// The manager starts as null, so removal is attempted only once one has been assigned.
		if(locationManager != null){
			locationManager.removeUpdates(locationListener);
		}
	}

}//mfa
