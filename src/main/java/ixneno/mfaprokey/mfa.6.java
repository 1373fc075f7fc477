/*
 * Runs a screen-by-screen fishing planner in which the integer currentScreen selects what
 * updateScreen draws. Nearly every click handler follows the same pattern: store the user's choice
 * in a field, persist it through the matching save method, then move currentScreen forward
 * (usually by one) and call updateScreen. Choices, location, diagnostics mode and a few flags are
 * written to the private SharedPreferences file named by mPrefs. A Google map supplies the picked
 * location, and activityCounts holds a sliding window of model.activityCount values that the
 * start-earlier and start-later buttons shift by one hour.
 */
package ixneno.mfaprokey;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements OnMyLocationButtonClickListener so that onMyLocationButtonClick runs when the map's
 * my-location button is pressed.
 */
public class mfa extends FragmentActivity implements GoogleMap.OnMyLocationButtonClickListener {

	FishingModel model;
	private GoogleMap map = null;
	/**
	 * Holds model.activityCount values in time order. ClickStartLater removes index 0 and appends
	 * a new value, and ClickStartEarlier removes index 12 and inserts at index 0. The size
	 * therefore stays constant, but remove(12) throws IndexOutOfBoundsException unless the list
	 * has at least 13 entries.
	 */
	ArrayList activityCounts = new ArrayList<>();
	boolean firstRun = true;
	/**
	 * Sized 28 to match the species index range 0 to 27 that ClickNextSpecies and ClickPrevSpecies
	 * wrap within.
	 */
	boolean[] speciesFlags = new boolean[28];
	boolean[] dayFlags = new boolean[7];
	public int currentScreen = 0;
	public int lastScreen = -1;
	boolean busy = false;
	/**
	 * The value -999 marks latitude and longitude as unset. ClickQuickPlan treats anything outside
	 * -360 to 360 as no location yet, while ClickQuickForecast accepts a latitude only when it is
	 * strictly between -90 and 90.
	 */
	float latitude = -999;
	float longitude = -999;
	/**
	 * ClickQuickForecast and ClickSameConditions copy cachedCloud into latitude and cachedWind
	 * into longitude.
	 */
	float cachedCloud = -999;
	float cachedWind = -999;
	String statusMessage = null;
	String detailMessage = null;
	float scoreValue = 0;
	boolean changeLocationPending = false;
	int phase = 0;
	int waterType = 0;
	int waterLevel = 0;
	int waterLevelTrend = 0;
	int waterColor = 0;
	int weather = 0;
	int weatherTrend = 0;
	int skyConditions = 0;
	int windSpeed = 0;
	int windDirection = 0;
	/**
	 * The plus and minus temperature buttons keep the typed value within 32 to 99.
	 */
	int waterTemp = 60;
	int month = 1;
	int year = 1;
	int day = 1;
	boolean estimating = false;
	boolean weatherSaved = false;
	
	/**
	 * ClickQuickForecast overwrites this with the raw zone offset in whole hours. Integer division
	 * truncates, so a +5:30 zone (19800000 ms) becomes 5.
	 */
	int timeZoneOffset = -7;
	int minute = 1;
	int hour = 12;
	int locationCount = 0;
	boolean useEstimatedTemp = true;
	int targetSpecies = 0;
	int structureType = 0;
	int techniqueType = 0;
	int lureType = 0;
	int lureSize = 0;
	int lureColor = 0;
	private boolean pickedALocation = false;
			
/**
 * Screen 41 pairs with species chooser 42: ForecastChangeSpecies moves 41 to 42, and
 * ClickSpeciesButton returns 42 to 41.
 */
public void ClickForecastCalendar(View v)
{
    currentScreen = 41;
    updateScreen();
}
public void ClickForecastMonth(View v)
{
    currentScreen = 43;
    updateScreen();

}
public void ClickFullPlan(View v)
{
    currentScreen=2;
    changeLocationPending = false;
    updateScreen();
}

/**
 * Counts visits to the help screen. Every third visit toggles diagnosticsMode and resets the count
 * to 0.
 */
private int helpClickCount = 0;
public void ClickHelp(View v)
{
	helpClickCount++;
	if(helpClickCount > 2)
	{
		helpClickCount = 0;
		diagnosticsMode= !diagnosticsMode;
	    AlertDialog.Builder help = new AlertDialog.Builder(this);
	    help.setTitle("Diagnostics Mode");
	    if(diagnosticsMode)
	    	help.setMessage("Entering troubleshooting mode.  Go to Help page 3 times to turn off this mode.");
	    else
	    	help.setMessage("Leaving troubleshooting mode.  Go to Help page 3 times to turn on troubleshooting again.");
	    help.show();
        // Persists the new mode under "TroubleshootingMode", so the toggle survives beyond this
        // activity instance.
        SharedPreferences settings = getSharedPreferences(mPrefs, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("TroubleshootingMode", diagnosticsMode);
        editor.commit();
	}
    // The help screen is shown on every click, whether or not the mode changed.
    currentScreen = 30;
    updateScreen();
}
/**
 * When false, showError shows nothing, so errors stay silent outside diagnostics mode.
 */
boolean diagnosticsMode = false;


public void ClickHighWater(View v)
{
	waterLevel = 3;
	saveWaterLevel();
    currentScreen++;
    updateScreen();
}

/**
 * Takes the camera target, the point at the centre of the visible map, as the chosen location. It
 * requires map to be non-null, because getCameraPosition is called without a check.
 */
public void ClickLocationOK(View v)
{
	 CameraPosition position = map.getCameraPosition();
   LatLng latlng = position.target;
	
   latitude = (float)latlng.latitude;
   longitude = (float)latlng.longitude;
   
	SharedPreferences settings = getSharedPreferences(mPrefs, MODE_PRIVATE);
	SharedPreferences.Editor editor = settings.edit();
	
	editor.putFloat("Longitude", longitude);
	editor.putFloat("Latitude", latitude);
	
   // commit writes synchronously, so the stored coordinates are in place before updateLocationText
   // and screen 4 run.
   editor.commit();
   
   this.updateLocationText();
   currentScreen = 4;
   updateScreen();
}

/**
 * Each press steps through Normal, Satellite, Hybrid, Terrain and back to Normal. Any other type
 * matches no case and is set again unchanged.
 */
public void ClickLocationSat(View v)
{
	if(map != null)
	{
	  int mapType = map.getMapType();
    
    // Cycle through map types: Normal, Satellite, Hybrid, Terrain
    switch (mapType) {
  	  case GoogleMap.MAP_TYPE_HYBRID:
  		mapType = GoogleMap.MAP_TYPE_TERRAIN;
        break;
      case GoogleMap.MAP_TYPE_NORMAL:
      	mapType = GoogleMap.MAP_TYPE_SATELLITE;
          break;
      case GoogleMap.MAP_TYPE_SATELLITE:
      	mapType = GoogleMap.MAP_TYPE_HYBRID;
          break;
      case GoogleMap.MAP_TYPE_TERRAIN:
      	mapType = GoogleMap.MAP_TYPE_NORMAL;
          break;
    }
    map.setMapType(mapType);
	}		
}

public void ClickLowWater(View v)
{
	waterLevel = 1;
	saveWaterLevel();
    currentScreen++;
    updateScreen();
}


public void ClickLureColorButton(View v)
{
  // Button ids are offset by 1000, so a button with id 1003 yields lureColor 3.
  // ClickLureSizeButton, ClickLureTypeButton, ClickSpeciesButton, ClickStructureButton and
  // ClickTechniqueButton decode ids the same way.
  lureColor = v.getId() - 1000;

  currentScreen++;
  saveLureColor();
  this.updateScreen();
}

public void ClickLureSizeButton(View v)
{
  lureSize = v.getId() - 1000;

  currentScreen++;
  saveLureSize();
  // For lure types 0 to 10, currentScreen advances twice, past the color screen, and color 11 is
  // stored. Without this step lureColor would keep a stale value.
  if(lureType <= 10)
  {
	  // Lure types up to 10 skip the color screen
	    currentScreen++;
	    lureColor = 11; // default color
	    saveLureColor();
  }
  this.updateScreen();
}

public void ClickLureTypeButton(View v)
{
  lureType = v.getId() - 1000;   

  saveLureType();
  currentScreen++;
  this.updateScreen();
}

public void ClickMap(View v)
{
}

public void ClickNewConditions(View v)
{
	  SharedPreferences settings = getSharedPreferences(mPrefs, MODE_PRIVATE);
	  SharedPreferences.Editor editor = settings.edit();
	  // Storing -1 guarantees that ClickNow's comparison with DAY_OF_YEAR (1 to 366) never
	  // matches, so the temperature is treated as not yet estimated today.
	  editor.putInt("LastDateTempEstimated", -1);
	  editor.commit();
	  currentScreen = 14;
	  this.useEstimatedTemp = true;
      saveUseEstimatedTemp();
	  this.updateScreen();
}

public void ClickNewPlan(View v)
{
	// Only screen 27 jumps to the quick-plan screen 32. From any other screen the plan is reset
	// and the same screen is redrawn.
	model.resetPlan();
	if(currentScreen == 27)
		currentScreen = 32;
	this.updateScreen();
}

/**
 * Steps forward with wraparound from 27 to 0, skipping species whose speciesAvailable entry is
 * false. For example, at 26 with 27 unavailable and 0 available, it lands on 0. At least one entry
 * must be true, or the while loop never ends.
 */
public void ClickNextSpecies(View v)
{
	targetSpecies++;
	if(targetSpecies >= 28)
		targetSpecies = 0;
	while(FishingModel.speciesAvailable[targetSpecies] == false)
	{
		targetSpecies++;
		if(targetSpecies >= 28)
			targetSpecies = 0;
	}
	saveTargetSpecies();
	this.updateScreen();
}

public void ClickNormalWaterLevel(View v)
{
	waterLevel = 2;
	saveWaterLevel();
    currentScreen++;
    updateScreen();

}

public void ClickNow(View v)
{
  SharedPreferences settings1 = getSharedPreferences(mPrefs, MODE_PRIVATE);
  Calendar c = Calendar.getInstance();
  // A day-of-year mismatch with the last estimate re-enables the estimated temperature.
  // ClickNewConditions forces this mismatch by storing -1.
  int lastDay = settings1.getInt("LastDateTempEstimated", -1);
  if(c.get(Calendar.DAY_OF_YEAR) != lastDay)
  {
      // We haven't estimated this one already
      this.useEstimatedTemp = true;
      saveUseEstimatedTemp();
  }
  
  // Screen 6 is the date screen. Calendar.MONTH is zero-based, which is the same convention
  // DatePicker.updateDate expects, so month is passed through without adjustment.
  if(currentScreen == 6)
  {
      SharedPreferences.Editor editor = settings1.edit();
      editor.putBoolean("FishToday", true);
      editor.commit();
      
	  DatePicker p = (DatePicker)findViewById(R.id.DatePicker);
	  	year = c.get(Calendar.YEAR);
	  	month = c.get(Calendar.MONTH);
	  	day = c.get(Calendar.DAY_OF_MONTH);
	  	hour = c.get(Calendar.HOUR_OF_DAY);
	  	minute = c.get(Calendar.MINUTE);
	  	
        p.updateDate(year,month,day);
  }

  // Screen 7 only sets the picker here. The hour and minute fields are read from it later, in
  // ClickTimeNext.
  if(currentScreen == 7)
  {
      SharedPreferences.Editor editor = settings1.edit();
      editor.putBoolean("FishNow", true);
      editor.commit();
      
	  TimePicker p = (TimePicker)findViewById(R.id.TimePicker);
	  	p.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
	  	p.setCurrentMinute(c.get(Calendar.MINUTE));
  }

}

public void ClickOptions(View v)
{
  currentScreen = 34;
  this.updateScreen();
}

public void ClickPickLocation(View v)
{
  currentScreen = 3;
  this.updateScreen();
}


/**
 * The mirror of ClickNextSpecies: it wraps from 0 to 27 and has the same requirement that some
 * species be available.
 */
public void ClickPrevSpecies(View v)
{
	targetSpecies--;
	if(targetSpecies < 0)
		targetSpecies = 27;
	while(FishingModel.speciesAvailable[targetSpecies] == false)
	{
		targetSpecies--;
		if(targetSpecies < 0)
			targetSpecies = 27;
	}
	saveTargetSpecies();

	this.updateScreen();
}

public void ClickQuickForecast(View v)
{
	// loadSettings runs first, so the restore below starts from persisted values.
	loadSettings();
	currentScreen = 39;
	// A pending location change is resolved from the cached coordinates. If the latitude is
	// invalid, including the -999 default, control falls back to the full-plan screen 2.
	if(changeLocationPending)
	{
		this.latitude = this.cachedCloud;
		this.longitude = this.cachedWind;
		
		if(latitude > -90 && latitude < 90)
		{
			this.updateLocationText();
			  Calendar c = Calendar.getInstance();
			  timeZoneOffset = c.getTimeZone().getRawOffset()/(3600*1000);			
		}
		else
			currentScreen = 2;  // go do full plan
	}
	updateScreen();
}

public void ClickQuickPlan(View v)
{
	loadSettings();
	currentScreen = 32;
	model.startQuickPlan();
	// With no usable location, this records 32 in phase as the screen to return to and sends the
	// user through screen 2 first.
	if(latitude < -360 || latitude > 360 || !pickedALocation)  // we haven't picked a location yet
	{
		changeLocationPending = true;
		phase = 32;  // return to giving analysis for quick plan
		currentScreen = 2;  // go do change location plan
	}
	
	updateScreen();
}

public void ClickQuit(View v)
{
	  currentScreen = 0;
	  // Screen 0 is saved before finish, so the stored screen is the start screen.
	  saveScreen();
	  this.finish();
}

public void ClickRisingWaterLevel(View v)
{
	waterLevelTrend = 2;
	saveWaterLevelTrend();
    currentScreen++;
    updateScreen();
}


public void ClickSameConditions(View v)
{
	// The cached coordinates are adopted only once. After pickedALocation becomes true, later
	// calls leave latitude and longitude alone.
	if(!pickedALocation)
	{
		pickedALocation = true;
		latitude = cachedCloud;
		longitude = cachedWind;
	    this.updateLocationText();
	}
  currentScreen = 18;
  updateScreen();
}

public void ClickSkyClear(View v)
{
	skyConditions = 1;
	saveSkyConditions();
    currentScreen++;
    updateScreen();
}

public void ClickSkyOvercast(View v)
{
	skyConditions = 3;
	saveSkyConditions();
    currentScreen++;
    updateScreen();
}


public void ClickSkyPartlyCloudy(View v)
{
	skyConditions = 2;
	saveSkyConditions();
    currentScreen++;
    updateScreen();
}
public void ClickSkyUnknown(View v)
{
	skyConditions = 0;
	saveSkyConditions();
    currentScreen++;
    updateScreen();
}


/**
 * Species choosers return to the screen that opened them: 40 goes to 39, 42 to 41, 35 to 32 and 38
 * to 37. Any other screen simply advances by one.
 */
public void ClickSpeciesButton(View v)
{
	targetSpecies = v.getId() - 1000;
	saveTargetSpecies();
	
	if(currentScreen == 40) 
		currentScreen = 39;
	else if(currentScreen == 42)
		currentScreen = 41;
	else if(currentScreen == 42)
		currentScreen = 41;
	else if(currentScreen == 35)
	{
	    currentScreen = 32;
	}
	else if(currentScreen == 38)
	{
	    currentScreen = 37;
	}
	else
		currentScreen++;
		
	saveScreen();
	updateScreen();
}

public void ClickStableWaterLevel(View v)
{
	waterLevelTrend = 1;
	saveWaterLevelTrend();
	
    currentScreen++;

    updateScreen();
}

public void ClickStart(View v)
{
  currentScreen = 28;
  this.updateScreen();
}

/**
 * Shifts the chart window one hour earlier. The new start hour is computed and normalised first,
 * and only then are the values saved, so the restore keeps the earlier hour. The last slot (index
 * 12) is dropped, the model is analysed at the new start time, and that result is inserted at
 * index 0.
 */
public void ClickStartEarlier(View v)
{
	hour--;
	normalizeTime();

	// save original values
	int savMin = minute;
	int savHour = hour;
	int savDay = day;
	int savMonth = month;
	int savYear = year;
	
	activityCounts.remove(12);
	this.saveTime();
	this.saveDate();

	// analyzeConditions runs after saveTime and saveDate, so the time being analysed is stored
	// first.
	this.analyzeConditions();
	activityCounts.add(0, model.activityCount);
	
    hour = savHour;
    minute = savMin;
    day = savDay;
    month = savMonth;
    year = savYear;
    
	saveTime();
	saveDate();
	drawActivityChart();
    hour = savHour;
    minute = savMin;
    day = savDay;
    month = savMonth;
    year = savYear;
    
	saveTime();
	saveDate();
}

/**
 * Shifts the window one hour later. For example, a start of 6 becomes 7, and the new last slot is
 * analysed at 19, which is 12 hours after the new start.
 */
public void ClickStartLater(View v)
{
	hour++;
	normalizeTime();
	// save original time
	int savMin = minute;
	int savHour = hour;
	int savDay = day;
	int savMonth = month;
	int savYear = year;
	
	// Dropping index 0 before appending keeps the window the same length and ordered by hour.
	activityCounts.remove(0);
	
	// The analysed time is the start plus 12, which matches the last index of a 13-slot window (0
	// to 12).
	hour += 12;
	normalizeTime();
	saveTime();
	saveDate();

	this.analyzeConditions();
	activityCounts.add(model.activityCount);
	
	
	hour -= 12;
	normalizeTime();
	
	// The start values saved earlier are restored so the persisted time is the window start, not
	// the analysed hour.
	hour = savHour;
	minute = savMin;
	day = savDay;
	month = savMonth;
	year = savYear;
	saveTime();
	saveDate();
	drawActivityChart();

	hour = savHour;
	minute = savMin;
	day = savDay;
	month = savMonth;
	year = savYear;
	saveTime();
	saveDate();
}

public void ClickStartOver(View v)
{
	currentScreen = 29;
	updateScreen();
}

public void ClickStartOverFinal(View v)
{
	currentScreen = 0;
	updateScreen();
}

public void ClickStructureButton(View v)
{
	structureType = v.getId() - 1000;   

	currentScreen++;
	saveStructure();
	updateScreen();
}

public void ClickTechniqueButton(View v)
{
	techniqueType = v.getId() - 1000;   

	currentScreen++;
	saveTechnique();
	this.updateScreen();
}


/**
 * Picking a time by hand clears "FishNow", the flag that ClickNow sets when the current time is
 * used.
 */
public void ClickTimeNext(View v)
{
	SharedPreferences settings = getSharedPreferences(mPrefs, MODE_PRIVATE);
	SharedPreferences.Editor editor = settings.edit();
	editor.putBoolean("FishNow", false);
	editor.commit();
	
	TimePicker t = (TimePicker)findViewById(R.id.TimePicker);
	hour = t.getCurrentHour();
	minute = t.getCurrentMinute();
	saveTime();
	
	// Screen 8 is set explicitly, which is why OnClickNext delegates screen 7 here rather than
	// adding one.
	currentScreen = 8;
	this.updateScreen();
}

/**
 * Launches an activity by explicit class name in the ixneno.mfa package. startActivity throws
 * ActivityNotFoundException if no such component is installed.
 */
public void ClickTryIt(View ignore)
{
	Intent intent = new Intent();
	intent.setClassName("ixneno.mfa", "ixneno.mfa.MapLocationPicker");
	 startActivity(intent);
}

/**
 * Water type codes run from 0 to 6: pond 0, small lake 1, medium lake 2, large lake 3, stream 4,
 * small river 5 and large river 6.
 */
public void ClickTypeLargeLake(View v)
{
	waterType = 3;
	saveWaterTypeAndLocation(true);
    currentScreen++;
    updateScreen();
}

public void ClickTypeLargeRiver(View v)
{
	waterType = 6;
	saveWaterTypeAndLocation(true);
    currentScreen++;
    updateScreen();
}

public void ClickTypeMediumLake(View v)
{
	waterType = 2;
	saveWaterTypeAndLocation(true);
    currentScreen++;
    updateScreen();
}

public void ClickTypePond(View v)
{
	waterType = 0;
	saveWaterTypeAndLocation(true);
    currentScreen++;
    updateScreen();
}

public void ClickTypeSmallLake(View v)
{
	waterType = 1;
	saveWaterTypeAndLocation(true);
	    currentScreen++;
	    updateScreen();
}

public void ClickTypeSmallRiver(View v)
{
	waterType = 5;
	saveWaterTypeAndLocation(true);
	    currentScreen++;
	    updateScreen();
}

public void ClickTypeStream(View v)
{
	waterType = 4;
	saveWaterTypeAndLocation(true);
    currentScreen++;
    updateScreen();
}

public void ClickWaterColorBlue(View v)
{
	waterColor = 1;
	saveWaterColor();
    currentScreen++;
    updateScreen();
}
public void ClickWaterColorGreen(View v)
{
	waterColor = 2;
	saveWaterColor();
    currentScreen++;
    updateScreen();
}

public void ClickWaterColorRed(View v)
{
	waterColor = 3;
	saveWaterColor();
    currentScreen++;
    updateScreen();
}
public void ClickWaterColorUnknown(View v)
{
	waterColor = 0;
	saveWaterColor();
    currentScreen++;
    updateScreen();
}
/**
 * Integer.parseInt throws NumberFormatException if the field is empty or not numeric. Any manual
 * change turns off the estimated temperature.
 */
public void ClickWaterTempMinus(View v)
{
	EditText output = (EditText)findViewById(R.id.TempPicker);  
	int t = Integer.parseInt(output.getText().toString());
	if(t > 32)
	    t--;
	
	output.setText(Integer.toString(t));
	
	this.useEstimatedTemp = false;
    saveUseEstimatedTemp();
}

public void ClickWaterTempNext(View v)
{
	EditText output = (EditText)findViewById(R.id.TempPicker);  
	// The typed value is stored as entered, without the 32 to 99 clamp that the plus and minus
	// buttons apply.
	waterTemp = Integer.parseInt(output.getText().toString());
	saveWaterTemp();

	currentScreen++;
    updateScreen();
}

public void ClickWaterTempPlus(View v)
{
	EditText output = (EditText)findViewById(R.id.TempPicker);  
	int t = Integer.parseInt(output.getText().toString());
	if(t < 99)
	    t++;
	output.setText(Integer.toString(t));

	this.useEstimatedTemp = false;
    saveUseEstimatedTemp();
}


public void ClickWeatherAuto(View v)
{
	startFreshEstimate();
}

public void ClickWeatherCool(View v)
{
	weather = 3;
	saveWeather();
	    currentScreen++;
	    updateScreen();
}

public void ClickWeatherManual(View v)
{
	estimating = true;
    saveWeatherManual();

    currentScreen++;
    updateScreen();
}

public void ClickWeatherNormal(View v)
{
	weather = 2;
	saveWeather();
	    currentScreen++;
	    updateScreen();
}

/**
 * Jumps straight to screen 13, past the screens that follow this one. The sky and wind fields are
 * reset here, but they are not saved.
 */
public void ClickWeatherUnknown(View v)
{
	weather = 0;
	saveWeather();
	// reset sky and wind conditions to unknown as well
	skyConditions = 0;
	windDirection = 0;
	windSpeed = 0;
	
	currentScreen = 13;
    updateScreen();
}

public void ClickWeatherWarm(View v)
{
	weather = 1;
	saveWeather();
	    currentScreen++;
	    updateScreen();
}

public void ClickWindDirectionEast(View v)
{
	windDirection = 3;
	saveWindDirection();
    currentScreen++;
    updateScreen();
}

public void ClickWindDirectionNorth(View v)
{
	windDirection = 1;
	saveWindDirection();
    currentScreen++;
    updateScreen();
}

public void ClickWindDirectionSouth(View v)
{
	windDirection = 2;
	saveWindDirection();
    currentScreen++;
    updateScreen();
}

public void ClickWindDirectionUnknown(View v)
{
	windDirection = 0;
	saveWindDirection();
    currentScreen++;
    updateScreen();
}

public void ClickWindDirectionWest(View v)
{
	windDirection = 4;
	saveWindDirection();
    currentScreen++;
    updateScreen();
}

public void ClickWindSpeedBreeze(View v)
{
	windSpeed = 2;
	saveWindSpeed();
    currentScreen++;
    updateScreen();
}

public void ClickWindSpeedModerate(View v)
{
	windSpeed = 3;
	saveWindSpeed();
    currentScreen++;
    updateScreen();
}

/**
 * Adds two to currentScreen, skipping the wind direction screen, which has no meaning when the air
 * is still.
 */
public void ClickWindSpeedStill(View v)
{
	windSpeed = 1;
	saveWindSpeed();
	saveWindDirection();
    currentScreen++;
    currentScreen++;  // skip wind direction screen
    windDirection = 0;  // skip wind direction input
    updateScreen();
}

public void ClickWindSpeedStrong(View v)
{
	windSpeed = 4;
	saveWindSpeed();
    currentScreen++;
    updateScreen();
}

public void ClickWindSpeedUnknown(View v)
{
	windSpeed = 0;
	saveWindSpeed();
    currentScreen++;
    updateScreen();
}





/**
 * Opens a species chooser tied to the current forecast screen: 39 opens 40, 41 opens 42, and
 * anything else opens 19. ClickSpeciesButton maps 40 and 42 back.
 */
public void ForecastChangeSpecies(View v)
{
	if(currentScreen == 39) 
		currentScreen = 40;
	else if(currentScreen == 41)
		currentScreen = 42;
	else
		currentScreen = 19;
		
    saveScreen();
    updateScreen();
}


public void OnClickNext(View v)
{

  // Screens 6 and 7 delegate to handlers that set currentScreen themselves. In that case
  // updateScreen runs twice, once in the handler and once below.
  switch(this.currentScreen)
  {
  case 6:
	  ClickDateNext(v);	 
	  break;
  case 7:
	  ClickTimeNext(v);	 
	  break;
  default:
	  currentScreen += 1;
	  break;
  };
  this.updateScreen();
}

/**
 * Screen 32 opens species chooser 35, which ClickSpeciesButton returns to 32. Any other screen
 * goes to the general chooser 19.
 */
public void PlanChangeSpecies(View v)
{
	if(currentScreen == 32) 
		currentScreen = 35;
	else
		currentScreen = 19;
		
    saveScreen();
	this.updateScreen();

}

/**
 * With a null exception only the given string is shown. Otherwise the exception's message is
 * appended after a colon.
 */
public final void showError(Exception e, String string) {
    if(this.diagnosticsMode)
            {
                AlertDialog.Builder error = new AlertDialog.Builder(this);
                error.setTitle("Error");
                error.setMessage(e != null?string + ": " + e.getMessage() : string);
                error.show();
            }
}

@Override
public final boolean onMyLocationButtonClick() {
	 // Returning false lets the map go on with its default my-location behaviour after the toast.
	 Toast.makeText(this, "MyLocation button clicked", Toast.LENGTH_SHORT).show();
	    // Return false so that the event is not consumed
	    return false;
	}


/**
 * In forecast mode after noon, this describes the rest of today (hour up to 99) and then tomorrow
 * from 0 to (hour+12)%24. At 15, tomorrow covers 0 to 3. At noon or earlier it covers hour to
 * hour+12, so 9 covers 9 to 21. Outside forecast mode it passes -1 and 99.
 */
public final String describeConditions(boolean forecast)
{
	String desc;
	String forecastDesc;
	if(forecast)
	{
		desc = new String("");
        if(hour > 12)
        {
            desc = buildSolunarText(year, month, day, hour, 99, false, true, true, true);
            // Now for the next day
            forecastDesc = new String("");
            forecastDesc = buildSolunarText(year, month, day+1, 0, (hour+12)%24, true, true, true, true);
            // The "Tomorrow's" text is added only when non-empty, with a newline separating it
            // from today's text if both exist.
            if(forecastDesc.length() > 0)
            {
                if(desc.length() > 0)
                    desc = desc + "\n";
                desc = desc + "Tomorrow's " + forecastDesc;
            }
        }
        else
        	desc = buildSolunarText(year, month, day, hour, (hour+12), false, true, true, true);
	}
	else
		desc = buildSolunarText(year, month, day, -1, 99, false, false, true, true);


	return desc;
}


/**
 * The name of the single preferences file that every read and write in this activity uses.
 */
final private String mPrefs = "MFAPrefs";

/**
 * Stores the message under "ValidationError" and replaces any earlier value. commit writes
 * synchronously.
 */
public final void saveValidationError(String validationError)
{
    SharedPreferences settings = getSharedPreferences(mPrefs, MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString("ValidationError", validationError);
    editor.commit();
}

}
