/*
 * Holds the state of one fishing plan (date and time, weather, water, structure, target species,
 * technique and lure) and turns it into screen content: icons for the spot and the lure, a sky
 * image whose brightness follows sunrise and sunset, an action sentence, and check boxes for the
 * options. Single selections, the current screen and a run count persist in the "MFAPrefs"
 * preferences between launches. loadPreferences creates the model and reads a Julian date through
 * weatherData's parser, so weatherData must already be non-null and the model-reading methods must
 * run after it. Errors go through enterErrorScreen, which switches to screen 29 and shows a dialog
 * built from errorMessage.
 */
package ixneno.mfaprokey;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.Calendar;

/**
 * The fields below are shared state: the image, text and save methods read them directly rather
 * than taking parameters, so they must be set before those methods are called.
 */
public class mfa extends FragmentActivity  implements com.google.android.gms.maps.e {
	boolean diagnosticsMode = false;

    // Only collects options to use when choosing the single best plan: the user may check some of
    // these boxes so that only the checked options are considered instead of all possible options.
    boolean includeBrandedLures = true;
    /**
     * Index w of each include array matches check box id 1000+w (lures), 2000+w (species) or
     * 3000+w (techniques), and the lengths 38, 28 and 7 match the loop bounds in
     * addTechniqueOptions and loadPreferences.
     */
    boolean[] includeLures = new boolean[38];
    boolean[] includeSpecies = new boolean[28];
    boolean[] includeTechniques = new boolean[7];

	FishingModel model;
	WeatherFetcher weatherData = null;
	LureLookup lureSelection;

	public int currentScreen = 0;

	/**
	 * -999 is the same marker that configureWeatherImage treats as "no value" for cloud cover and
	 * wind.
	 */
	float cachedCloud = -999;
	String cachedText = null;
	
	String errorMessage = null;

	int waterClarity = 0;
	int skyConditions = 0;
	int windSpeed = 0;
	double lastSunTime = 0;
	int windDirection = 0;
	int waterTemp = 60;
	/**
	 * month is 1-based, matching Calendar.MONTH + 1 in isLastUsedToday and loadPreferences, and
	 * normalizeTime keeps it within 1 to 12.
	 */
	int month = 1;
	int year = 1;

	int day = 1;
	boolean estimating = false;
	boolean dataLoaded = false;
	/**
	 * Whole hours from UTC; loadPreferences replaces this -7 from the device time zone.
	 */
	int timeZoneOffset = -7;

	int minute = 1;
	int hour = 12;
	int countAp = 0;
	int targetSpecies = 0;
	boolean errorPending = false;
	int cloudCover = 0;
	int windLevel = 0;
	int structureType = 0;
	int coverType = 0;
	int techniqueType = 0;
	int lureType = 0;
	int lureSize = 0;
	int lureColor = 0;
	String lureLabel = "";

	String checkboxTextColor = "#bcd3e5";
	
	public int runCount = 0;
	public boolean runBeforeInPro = false;
	public boolean firstLaunch = false;
	public String lureImageKey = null;
	public Drawable backgroundImage = null;

	public String lureImageLureType = null;
	public String lureImageSpecies = null;
	
	/**
	 * Every structure number without a case, including 3 and anything outside 0 to 13, shows the
	 * shore image.
	 */
	private void setStructureImage(ImageView structureImage) {
		//calculates which image to show as icon of a spot and displays it in given ImageView
		switch(structureType) {
		case 0:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_open_water));
			break;
		case 1:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_bay));
			break;
		case 2:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_point));
			break;
		case 4:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_flat));
			break;
		case 5:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_hump));
			break;
		case 6:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_saddle));
			break;
		case 7:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_dropoff));
			break;
		case 8:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_hole));
			break;
		case 9:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_dam));
			break;
		case 10:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_wing_dams));
			break;
		case 11:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_main_channel));
			break;
		case 12:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_backwaters));
			break;
		case 13:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_pool));
			break;
		default:
			structureImage.setImageDrawable(getResources().getDrawable(R.drawable.struct_shore));
			break;
		}
	}

	/**
	 * Tries three sources in turn and stops at the first that works: an image from the server if
	 * it was made for the same lure type and target species, then a drawable named by the lure
	 * lookup, then generic artwork tinted by lureColor.
	 */
	private void setLureImage(TwoLayerImageView lureImage) {
		//calculates which image to show as icon of a lure or bait and displays it in given ImageView
		
		if(lureImageKey!=null && backgroundImage!=null && lureImageLureType!=null && lureImageSpecies!=null &&
				Integer.parseInt(lureImageLureType)==lureType &&
				Integer.parseInt(lureImageSpecies)==targetSpecies) {
			
			//the chosen lure and targeted species match the lure image from the server, so use that image
			try {
				// Clearing the overlay keeps a tint layer from an earlier generic lure off the
				// server picture; if either call throws, showError reports it and the generic path
				// below still sets an image.
				lureImage.setImageDrawable(backgroundImage);
				lureImage.setOverlayDrawable(null);
				return;
			} catch (Exception e) {
				showError(e, "Setting lure image from server");
			}
		}
		
		// Created lazily, so the lookup below never dereferences null even on the first call.
		if (lureSelection == null) lureSelection = new LureLookup();
		
		//pick the image named by the lure lookup, if there is one
		if (lureSelection.detailsText != "") {
			String resourceName = lureSelection.detailsText;
			// getIdentifier returns 0 when no drawable of that name exists in this package, so the
			// > 0 test lets an unknown name fall through to the generic artwork.
			int imageResource = getResources().getIdentifier(resourceName, "drawable", getPackageName());
			if (imageResource > 0) {
				lureImage.setImageDrawable(getResources().getDrawable(imageResource));
				return;
			}
		}

		//otherwise pick a generic artwork matching the lure/bait type
		lureLabel = "";  //erase any lure label here
		// Bait cases (1 to 10) set only the base image, while lure cases from 11 also set a white
		// overlay that the colour switch below tints. Numbers without a case, such as 0, 4, 7, 9,
		// 24 or 31 to 34, fall to the worm image.
		switch(lureType) {
		case 1: lureImage.setImageDrawable(getResources().getDrawable(R.drawable.bait_minnow)); break;
		case 2: lureImage.setImageDrawable(getResources().getDrawable(R.drawable.bait_cutfish)); break;
		case 3: lureImage.setImageDrawable(getResources().getDrawable(R.drawable.bait_grub)); break;
		case 5: lureImage.setImageDrawable(getResources().getDrawable(R.drawable.bait_stink)); break;
		case 6: lureImage.setImageDrawable(getResources().getDrawable(R.drawable.bait_dough)); break;
		case 8: lureImage.setImageDrawable(getResources().getDrawable(R.drawable.bait_eggs)); break;
		case 10: lureImage.setImageDrawable(getResources().getDrawable(R.drawable.bait_leech)); break;
		case 11: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_spinnerbait));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_spinnerbait_white));
			break;
		case 12: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_buzzbait));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_buzzbait_white));
			break;
		case 13: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_spinner));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_spinner_white));
			break;
		case 14: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_dressed_spinner));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_dressed_spinner_white));
			break;
		case 15: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_wf_spinner));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_wf_spinner_white));
			break;
		case 16:  
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_weedless_spoon));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_weedless_spoon_white));
			break;
		case 17: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_spoon));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_spoon_white));
			break;
		case 18: 		
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_jigging_spoon));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_jigging_spoon_white));
			break;
		case 19: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_jigging_minnow));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_jigging_minnow_white));
			break;
		case 20:
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_weedless_jig));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_weedless_jig_white));
			break;
		case 21: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_jig));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_jig_white));
			break;
		case 22: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_blade_bait));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_blade_bait_white));
			break;
		case 23: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_plastic_worm));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_plastic_worm_white));
			break;
		case 25: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_topwater_plug));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_topwater_plug_white));
			break;
		case 26: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_weedless_frog));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_weedless_frog_white));
			break;
		case 27: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_minnow_plug));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_minnow_plug_white));
			break;
		case 28: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_crankbait));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_crankbait_white));
			break;
		case 29: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_lipless_crankbait));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_lipless_crankbait_white));
			break;
		case 30: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_jerkbait));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_jerkbait_white));
			break;
		case 35: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_hard_swimbait));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_hard_swimbait_white));
			break;
		case 36: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_swimbait));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_swimbait_white));
			break;
		case 37: 
			lureImage.setImageDrawable(getResources().getDrawable(R.drawable.lure_creature));
			lureImage.setOverlayDrawable(getResources().getDrawable(R.drawable.lure_creature_white));
			break;
		
		default: lureImage.setImageDrawable(getResources().getDrawable(R.drawable.bait_worm)); break;		
		}
		
		// The tint is applied after every generic image, baits included. Java matches cases
		// regardless of order, so the leading default only catches numbers without a case, such as
		// 3; those get full white.
		switch(lureColor) {
		default: lureImage.setOverlayColor(255,255,255); break;//default to 'clear
		case 0: lureImage.setOverlayColor(70,70,70); break;//black
		case 1: lureImage.setOverlayColor(70,70,145); break;//blue
		case 2: lureImage.setOverlayColor(66,0,110); break;//purple
		case 4: lureImage.setOverlayColor(202,246,248); break;//white
		case 5: lureImage.setOverlayColor(110,62,18); break;//brown
		case 6: lureImage.setOverlayColor(219,113,0); break;//orange
		case 7: lureImage.setOverlayColor(177,0,0); break;//red
		case 8: lureImage.setOverlayColor(165,227,45); break;//chartreuse
		case 9: lureImage.setOverlayColor(240,255,0); break;//yellow
		case 10: lureImage.setOverlayColor(25,110,32); break;//green
		}
	}
	
	/**
	 * Calls analyzeConditions before reading hour, minute, cloudCover, windLevel and
	 * model.iceFishing, so whatever it updates is in place before the image is configured.
	 */
	private void showWeatherImage(WeatherImage weatherImage) {
		analyzeConditions();
		configureWeatherImage(weatherImage,hour,minute,cloudCover,windLevel,model.iceFishing);
	}

	/**
	 * Times are minutes after midnight, the same unit as model.sunriseMinutes. Brightness ramps
	 * linearly from 0% at 20 minutes before sunrise to 100% at 20 minutes after, and mirrors this
	 * around sunset. Example: with sunrise at 360 (6:00), 6:05 gives 5 minutes after, and (5 + 20)
	 * / 40 * 100 = 62; 5:40 gives -20, which is not below -20, so (0 / 40) gives 0.
	 */
	private void configureWeatherImage(WeatherImage weatherImage, int forecastHour, int forecastMinute,
			int forecastCloudCover, int forecastWind, boolean iceFishing) {
		//show daylight only from actual sunrise to sunset
		int sunriseMinutes = model.sunriseMinutes;
		int sunsetMinutes = model.sunsetMinutes;
		int minutes = forecastHour*60 + forecastMinute;

		// Both values are offsets from the sun event: -20 means 20 minutes before it, +20 means 20
		// minutes after it.
		int minutesBeforeSunriseIsNight = -20;//when start to open sky image
		int minutesBeforeSunriseAtFullBrightness = 20;//when 100% open sky image

		int daylightPercentage = 0;

		int minutesAfterSunrise = minutes - sunriseMinutes;
		if (minutesAfterSunrise < minutesBeforeSunriseIsNight) daylightPercentage = 0;
		else if (minutesAfterSunrise < minutesBeforeSunriseAtFullBrightness) 
			daylightPercentage = (int)((minutesAfterSunrise + (float)minutesBeforeSunriseAtFullBrightness)/
					(minutesBeforeSunriseAtFullBrightness*2.0f)*100);
		else {
			// Reached only once at least 20 minutes have passed since sunrise. Example: with
			// sunset at 1200 and the time 19:50, minutesBeforeSunset is 10, giving (10 + 20) / 40
			// * 100 = 75.
			int minutesBeforeSunset = sunsetMinutes - minutes;
			if (minutesBeforeSunset < minutesBeforeSunriseIsNight) daylightPercentage = 0;
			else if (minutesBeforeSunset < minutesBeforeSunriseAtFullBrightness) 
				daylightPercentage = (int)((minutesBeforeSunset + (float)minutesBeforeSunriseAtFullBrightness)/
						(minutesBeforeSunriseAtFullBrightness*2.0f)*100);
			else daylightPercentage = 100;
		}

		weatherImage.setDaylightPercent(daylightPercentage);

		// -999 means no forecast value, so a fixed middle value keeps the image drawable: 30 for
		// cloud cover here and 6 for wind below.
		if (forecastCloudCover != -999) weatherImage.setCloudCover(forecastCloudCover);
		else weatherImage.setCloudCover(30);//default cloud cover

		if (forecastWind != -999) weatherImage.setWind(forecastWind);
		else weatherImage.setWind(6);//default wind
		
		weatherImage.setIceFishing(iceFishing);
	}

	/**
	 * Appends four groups to OptionsLinearLayout, each with a divider and a heading: the brand box
	 * (id 4000), then one box per enabled species, lure and technique. Each box starts checked
	 * according to its include flag and shares a single listener. A disabled entry gets no box but
	 * keeps its include flag. Any exception is passed to showError, and boxes after the failing
	 * one are not added.
	 */
	private void addTechniqueOptions() //adds text labels and check boxes so user can choose multiple fish and tech plans
	{
		SpeciesCheckListener checkListener = new SpeciesCheckListener(this);
		try {
			int id;
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.OptionsLinearLayout);

			ImageView divider = new ImageView(this);
			divider.setImageDrawable(getResources().getDrawable(R.drawable.divider));
			linearLayout.addView(divider);

			TextView theBankButton = new TextView(this);
			theBankButton.setText("Pro Settings:");
			linearLayout.addView(theBankButton);

			CheckBox newCheckBox = new CheckBox(this);
			id = 4000;
			newCheckBox.setId(id);

			newCheckBox.setText("Name Brand Lures");
			newCheckBox.setOnCheckedChangeListener(checkListener);
			
			newCheckBox.setChecked(includeBrandedLures);
			newCheckBox.setTextColor(Color.parseColor(checkboxTextColor));
			
			linearLayout.addView(newCheckBox);

			divider = new ImageView(this);
			divider.setImageDrawable(getResources().getDrawable(R.drawable.divider));
			linearLayout.addView(divider);

			theBankButton = new TextView(this);
			theBankButton.setText("Fish Species:");
			linearLayout.addView(theBankButton);

			// The bound 28 must equal the length of includeSpecies; a speciesEnabled entry beyond
			// that would make includeSpecies[w] throw.
			for (int w=0;w<28;w++) 
				if (FishingModel.speciesEnabled[w]) {
					newCheckBox = new CheckBox(this);
					id = 2000+w;
					newCheckBox.setId(id);
					newCheckBox.setText(FishData.speciesNames[w]);
					newCheckBox.setOnCheckedChangeListener(checkListener);

					newCheckBox.setChecked(includeSpecies[w]);
					newCheckBox.setTextColor(Color.parseColor(checkboxTextColor));
					
					linearLayout.addView(newCheckBox);
				}
			
			divider = new ImageView(this);
			divider.setImageDrawable(getResources().getDrawable(R.drawable.divider));
			linearLayout.addView(divider);

			theBankButton = new TextView(this);
			theBankButton.setText("Lures and Baits:");
			linearLayout.addView(theBankButton);

			for (int w=0;w<38;w++) 
				if (FishingModel.luresEnabled[w]) {
					newCheckBox = new CheckBox(this);
					id = 1000+w;
					newCheckBox.setId(id);
					newCheckBox.setText(FishData.lureNames[w]);
					newCheckBox.setOnCheckedChangeListener(checkListener);

					newCheckBox.setChecked(includeLures[w]);
					newCheckBox.setTextColor(Color.parseColor(checkboxTextColor));
					
					linearLayout.addView(newCheckBox);
				}

			divider = new ImageView(this);
			divider.setImageDrawable(getResources().getDrawable(R.drawable.divider));
			linearLayout.addView(divider);

			theBankButton = new TextView(this);
			theBankButton.setText("Fishing Techniques:");
			linearLayout.addView(theBankButton);

			for (int w=0;w<7;w++) 
				if (FishingModel.techniquesEnabled[w]) {
					newCheckBox = new CheckBox(this);
					id = 3000+w;
					newCheckBox.setId(id);

					newCheckBox.setText(FishingModel.techniqueNames[w]);
					newCheckBox.setOnCheckedChangeListener(checkListener);

					newCheckBox.setChecked(includeTechniques[w]);
					newCheckBox.setTextColor(Color.parseColor(checkboxTextColor));
					
					linearLayout.addView(newCheckBox);
				}
		}
        catch(Exception e){
            showError(e, "Setting up tech buttons");
        }
	}

	/**
	 * Does nothing when errorMessage is null, so callers can call it without checking.
	 */
	private void showErrorDialog() {
        if (errorMessage!=null)
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
 
            // Setting Dialog Title
            alertDialog.setTitle("Error");
 
            // Setting Dialog Message
            alertDialog.setMessage(errorMessage + "\n" + 
            "This fishing plan can't continue.\n" +
            "Please try checking more boxes in the Options screen or selecting a different scenario.");
 
            // Showing Alert Message
            alertDialog.show();
        }
	}

	/**
	 * Compares today's device date with the plan's year, month and day fields, and returns true
	 * only when all three match. Calendar.MONTH is zero-based, hence the + 1.
	 */
	final boolean isLastUsedToday() {
		Calendar c = Calendar.getInstance();
		int lastUsedYear = c.get(Calendar.YEAR);
		int lastUsedDay = c.get(Calendar.DAY_OF_MONTH);
		int lastUsedMonth = c.get(Calendar.MONTH)+1;

		if ((lastUsedYear==year)&&(lastUsedMonth==month)&&(lastUsedDay==day)) return true;
		else return false;
	}

	private void saveStructure() 
	{
		// Mode 0 is Context.MODE_PRIVATE. commit writes synchronously and its boolean result is
		// ignored; the save methods below follow the same pattern, one key each.
		SharedPreferences settings = getSharedPreferences("MFAPrefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("Structure", structureType);
		editor.commit();
	}

	private void saveCover() 
	{
		SharedPreferences settings = getSharedPreferences("MFAPrefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("Cover", coverType);
		editor.commit();
	}

	private void saveLureSize() 
	{
		SharedPreferences settings = getSharedPreferences("MFAPrefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("LureSize", lureSize);
		editor.commit();
	}

	private void saveLureColor() 
	{
		SharedPreferences settings = getSharedPreferences("MFAPrefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("LureColor", lureColor);
		editor.commit();
	}

	/**
	 * A technique of 5 or a retrieve speed of 0 means the bait stays still, and ice fishing drops
	 * the word "Cast". Otherwise a verb is chosen from the technique (3 jig, 1 troll) or the lure
	 * type (20, 21, 30 "Work the lure") and the speed name is appended. Example: techniqueType 1
	 * gives "Troll " + retrieveSpeedNames[model.retrieveSpeedIndex()] + ".".
	 */
	private String getActionText() {
		String action = new String();
		if ((techniqueType==5)||(model.retrieveSpeed==0)) {
			if (model.iceFishing) action = "Let the bait sit motionless.";
			else action = "Cast and let the bait sit motionless.";
		} 
		else {
			if (techniqueType==3) action = "Jig the bait ";
			else if (techniqueType==1) action = "Troll ";
			else if ((lureType==21)||(lureType==20)||(lureType==30)) action = "Work the lure ";
			else action = "Retrieve the bait ";
			action += FishingModel.retrieveSpeedNames[model.retrieveSpeedIndex()]+".";
		}
		return action;
	}

	/**
	 * The steps run in order: set the flag and screen, show the dialog, persist screen 29 so a
	 * restart returns to it, then redraw behind the dialog.
	 */
	private void enterErrorScreen() {
		errorPending = true;
		currentScreen = 29;//error screen
		showErrorDialog();//appears in addition to main window, to show error
		saveScreen();//also need to remember error screen while app not running
		updateScreen();//show error (effect not really noticeable b/c of dialog)
	}

	private void saveWeatherManual() {
		SharedPreferences settings = getSharedPreferences("MFAPrefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("WeatherManual", estimating);
		editor.commit();
	}

	/**
	 * loadSettings runs first, so runCount and runBeforeInPro hold stored values before runCount
	 * is incremented and committed here.
	 */
	private void loadPreferences() {
		loadSettings();
		
		// Restore preferences
		runCount = runCount + 1;
		SharedPreferences settings = getSharedPreferences("MFAPrefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("RunCount", runCount);
		editor.commit();

		if (!runBeforeInPro) firstLaunch = true;
		
		currentScreen = settings.getInt("CurrentScreen", 0);
		
		diagnosticsMode = settings.getBoolean("TroubleshootingMode", false);

		// A saved screen 3 resumes as screen 2, and numbers of 45 or more reset to the opening
		// screen.
		if (currentScreen==3) currentScreen--;
		if (currentScreen>=45) currentScreen = 0;//fall back to the opening screen

		model = new FishingModel();
		setupLocation();
		updateLocationText();

		float lastUsed = settings.getFloat("LastUsedJulian", -1);
		Calendar c = Calendar.getInstance();
		int currentYear = c.get(Calendar.YEAR);
		int currentMonth = c.get(Calendar.MONTH)+1;
		int currentDay = c.get(Calendar.DAY_OF_MONTH);
		int currentHour = c.get(Calendar.HOUR_OF_DAY);
		int currentMinute = c.get(Calendar.MINUTE);

		// The Julian value counts days, so the 0.2 threshold below is about 4.8 hours.
		float now = (float)weatherData.parser.toJulianDay(currentYear, currentMonth, 
				currentDay, currentHour, currentMinute);
		editor.putFloat("LastUsedJulian", now);

		int currentUTCOffset = c.getTimeZone().getRawOffset();
		// getRawOffset is in milliseconds and excludes daylight saving. Integer division truncates
		// toward zero, so -25,200,000 gives -7 and a +5:30 zone (19,800,000) gives 5.
		timeZoneOffset = currentUTCOffset/(3600*1000);

		// A missing value (-1) fails lastUsed > 0 and also sends the app to the opening screen.
		if (!(lastUsed>0)||((now-lastUsed)>0.2f)) {//not used within the last 0.2 days: start at the opening screen
			currentScreen = 0;
		}

		// All include flags and the brand flag reset to true on every load, so the option choices
		// never carry over from an earlier run through this method.
		for (int w=0;w<38;w++) 
			includeLures[w] = true;
		for (int w=0;w<28;w++) 
			includeSpecies[w] = true;
		for (int w=0;w<7;w++) 
			includeTechniques[w] = true;
		includeBrandedLures = true;
	}

	/**
	 * Each field is reset to its boundary instead of being reduced by its range, so this suits
	 * single steps of one unit. Example: minute 60 becomes 0 with hour + 1; hour 24 then becomes 0
	 * with day + 1; on 31 December, day 32 becomes 1 with month 13, which becomes 1 with year + 1.
	 */
	private void normalizeTime() {
		//carry minutes, hours, days and months over into the next larger unit when they overflow or underflow

		if (minute > 59) {minute = 0; hour++;}
		if (minute < 0) {minute = 59; hour--;}

		if (hour > 23) {hour = 0; day++;}
		if (hour < 0) {hour = 23; day--;}

		if (day > daysInMonth(month, year)) {day = 1; month++;}
		if (day <= 0) {day = daysInMonth(month, year); month--;}

		if (month > 12) {month = 1; year++;}
		if (month <= 0) {month = 12; year--;}

	}

    /**
     * Draws the activity chart only after refreshHours(12) has run, so the chart uses the
     * refreshed hours.
     */
    private void resetSchedule() {
    	refreshHours(12);
    	drawActivityChart();
    }
}
