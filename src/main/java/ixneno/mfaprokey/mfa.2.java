/*
 * Turns hourly weather readings and the user's saved choices into a fishing plan shown as text and
 * button tables. lookupConditions reads values for the stored date and time from
 * weatherData.parser and buckets them into small integer codes. It also estimates the water
 * temperature and, from that, a weather code. computeTrends compares the stored hour with the next
 * one. buildReport picks the best structure, cover, technique, lure type, size and color in that
 * order, fixing each pick in the model before scoring the next. Most int fields mirror the model
 * through syncModel, and the save methods persist them; any stage with no usable pick sets
 * errorMessage and calls enterErrorScreen.
 */
package ixneno.mfaprokey;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.widget.Button;
import android.widget.TableLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class mfa extends FragmentActivity implements com.google.android.gms.maps.e
{
	/**
	 * Created lazily by ensureModel; methods that use it call ensureModel or syncModel before
	 * reading it.
	 */
	FishingForecast model;
	ArrayList activityCounts = new ArrayList();
	
	boolean includeBrandedLures = true;
	/**
	 * Indexed by lure type 0 to 37, matching the 38-step loops below; Java starts every entry
	 * false.
	 */
	boolean [] includeLures = new boolean[38];
	
	public int currentScreen = 0;
	public int lastScreen = -1;
	boolean busy = false;

	float latitude = -999;
	
	/**
	 * -999 is the same sentinel value that the parser lookups below are tested against when data
	 * is missing.
	 */
	float cachedCloud = -999, cachedWind = -999;

	String [] dayNames = new String [] { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
	
	String cachedText = null, estimateText = null, coverText = null, coverText2 = null, summaryText = null, errorMessage = null, forecastText = null;
	String notes = "";
	float placeDistance = 0;
	String nameText = "", locationText = ""; 

	boolean changeLocationPending = false;
		
	int phase = 0;
	boolean refreshNeeded = false;
	
	int waterType = 0;
	int waterLevel = 0;
	int waterLevelTrend = 0;
	int waterClarity = 0;
	int weather = 0, skyConditions = 0, windSpeed = 0;
	double  lastSunTime = 0;
	int windDirection = 0, waterTemp = 60;
	int month = 1, year = 1, day = 1;
	boolean estimating = false;
	boolean dataLoaded = false;
	int minute = 1, hour = 12;
	int targetSpecies = 0;
	boolean errorPending = false;
	
	/**
	 * Reset to -99 at the start of lookupConditions and left there when no temperature is found
	 * for the stored time.
	 */
	int airTemp = -99;
	
	int structureType = 0;
	int coverType = 0;
	int techniqueType = 0;
	int lureType = 0, lureSize = 0, lureColor = 0;
	
	/**
	 * Parsed with Color.parseColor for the text of every generated button.
	 */
	String highlightColor = "#17304d";
	
	WeatherFetcher weatherData = null;
	
	/**
	 * Adds one button to the lure table for each lure type that is both available and included and
	 * that scores above 19. errorMessage is preset and cleared by the first button added, so it
	 * stays set only when nothing qualifies.
	 */
	private void populateLures()
	{
		Button button;
		analyzeConditions();
		model.setStructureCover(structureType, coverType);
		// syncModel also sets structure and cover one at a time after the combined
		// setStructureCover call, so the model sees all of the current selections before scoring.
		syncModel();
		TableLayout table = (TableLayout)findViewById(R.id.LureTypeTableLayout);
		LureTypeButtonListener otbListener = new LureTypeButtonListener(this);
		errorMessage = new String("No appropriate lures or baits found.");
		for (int attractorType = 0; attractorType < 38; attractorType++)
			if (FishingForecast.lureAvailable[attractorType])
			if (includeLures[attractorType])
			{
				// The cast truncates, so a score of 19.9 becomes 19 and gets no button.
				int percent = (int)model.lureTypeScore(attractorType);
				if (percent > 19)
				{
					button = new Button(this);
					button.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank400x83));
					button.setTextColor(Color.parseColor(highlightColor));
					button.setClickable(true);
					button.setText(model.lureName(attractorType, targetSpecies));
					button.append("\n(");
					button.append(model.percentLabel(percent));
					button.append(")");
					// The id is the lure type plus 1000, which ties each button to its lure type
					// for the shared listener.
					button.setId(attractorType + 1000);
					table.addView(button);
					button.setOnClickListener(otbListener);
					errorMessage = null;
				}

			}
	}

	private void saveLureType()
	{
		// Mode 0 is Context.MODE_PRIVATE; commit writes the value synchronously.
		SharedPreferences settings = getSharedPreferences("MFAPrefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("LureType", lureType);
		// Commit the edits.
		editor.commit();	
	}
	
	/**
	 * Calls ensureModel first so the setters never run on a null model.
	 */
	private void syncModel()
	{
		ensureModel();
		model.setTechnique(techniqueType);
		model.setLureType(lureType);
		model.setLureSize(lureSize);
		model.setLureColor(lureColor);
		model.setStructure(structureType);
		model.setCover(coverType);
	}

	/**
	 * Works like populateLures but over 12 colors, with no availability or include filter.
	 */
	private void populateColors()
	{
		Button button;
		analyzeConditions();
		model.setStructureCover(structureType, coverType);
		syncModel();
		TableLayout table = (TableLayout)findViewById(R.id.LureColorTableLayout);
		LureColorButtonListener otbListener = new LureColorButtonListener(this);
		errorMessage = new String("No appropriate colors found.");
		for (int colorType = 0; colorType < 12; colorType++) 
		{
			int percent = (int)model.lureColorScore(colorType);
			if (percent > 19)
			{
				button = new Button(this);
				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank400x83));
				button.setTextColor(Color.parseColor(highlightColor));
				button.setClickable(true);
				button.setText(model.colorNames[colorType]);
				button.append("\n(");
				button.append(model.percentLabel(percent));
				button.append(")");
				button.setId(colorType + 1000);
				table.addView(button);
				button.setOnClickListener(otbListener);
				errorMessage = null;
			}

		}
	}	
	
	/**
	 * Returns true only when a temperature exists for the stored date and time; otherwise the
	 * cleared values stay in place and it returns false.
	 */
	private boolean lookupConditions()
	{
		// strPage names the current stage, so the error dialog shows how far the lookup got.
		String strPage = new String("Starting");
		try
		{
			weather = 0;
			windDirection = 0;
			skyConditions = 0;
			windSpeed = 0;
			airTemp = -99;
			lastSunTime = 0;
			// Runs the weather, sky, wind speed and wind direction save steps with the values just
			// cleared.
			resetValues();
			strPage = "Temp lookup";
			int t = weatherData.parser.temperatureAt(year, month, day, hour, minute);
			if (t != -999)
			{
				strPage = "Cloud lookup";
				int tc = weatherData.parser.skyCoverAt(year, month, day, hour, minute);
				strPage = "Wind lookup";
				int tw = weatherData.parser.windDirectionAt(year, month, day, hour, minute);
				int twv = weatherData.parser.windSpeedAt(year, month, day, hour, minute);
				airTemp = t;
				// Sky cover 80 gives 3, 60 gives 2 and 10 gives 1; a negative reading leaves the
				// code at 0.
				if (tc >= 75)
					skyConditions = 3;
				else if (tc >= 25)
					skyConditions = 2;
				else if (tc >= 0)
					skyConditions = 1;
				// lastSunTime receives the apparent temperature for the same moment.
				lastSunTime = weatherData.parser.apparentTemperatureAt(year, month, day, hour, minute);
				// Degrees map to codes: 100 gives 3, 200 gives 2 and 300 gives 4; both 350 and 20
				// give 1.
				if (tw >= 45)
				{
					if (tw < 135)
						windDirection = 3;
					else if (tw < 225)
						windDirection = 2;
					else if (tw < 315)
						windDirection = 4;
					else
						windDirection = 1;
				}
				else
					windDirection = 1;
				// Thresholds are strict, so 17 gives 4, 10 gives 3, 4 gives 2 and 3 or less gives
				// 1.
				if (twv > 16)
					windSpeed = 4;
				else if (twv > 7)
					windSpeed = 3;			
				else if (twv > 3)
					windSpeed = 2;			
				else
					windSpeed = 1;			
				// estimate the water temperature with a fixed water type and clarity, then restore them
				int wt = waterType;
				int wc = waterClarity;
				waterClarity = 2;
				waterType = 2; 
				saveWaterClarity();
				saveWaterTypeAndLocation(false);
				strPage = "Water temp calculation";
				// estimating is forced true around the water temperature estimate and restored
				// from se near the end, once the weather code is set.
				boolean se = estimating;
				estimating = true;
				saveWeatherManual();
				syncWaterTemp();
				waterType = wt;
				waterClarity = wc;
				saveWaterClarity();
				saveWaterTypeAndLocation(false);
				int high, low;		
				int wt2 = waterTemp;
				// compare the air temperature with a band around the water temperature
				if (model.seasonType == 2 || model.seasonType == 3)
				{
					high = wt2 + 10;
					low = wt2 - 10;
				}
				else
				{
					if (model.seasonType == 1)
						high = wt2 + 25;
					else
						high = wt2;
					if (model.seasonType == 1)
						low = wt2 + 5;
					else
						low = wt2 - 20;
				}
				// With seasonType 1 and water at 60 the band is 65 to 85: air at 90 gives 1, at 70
				// gives 2 and at 60 gives 3. Season types 2 and 3 use 50 to 70, and other types
				// use 40 to 60.
				if (t > high)
					weather = 1;
				else if (t < low)
					weather = 3;
				else
					weather = 2;
				// Runs again after the user's own water type and clarity are restored, so the
				// estimate no longer uses the fixed values.
				syncWaterTemp();
				estimating = se;
				saveWeatherManual();
				return true;
			}
			else
				resetValues();
		}
		catch (Exception e)
		{
			// Any exception shows the last stage label in a dialog, and control falls through to
			// return false.
			AlertDialog.Builder alertDialog;
			alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("Error");
			alertDialog.setMessage(strPage);
			alertDialog.show();
		}
		return false;
	}		

	
	private void resetValues()
	{
		saveWeather();
		saveSkyConditions();
		saveWindSpeed();
		saveWindDirection(); 
	}

	/**
	 * Builds the model on first use only and runs analyzeConditions right after creating it.
	 */
	private void ensureModel()
	{
		if (model == null)
		{
			model = new FishingForecast();
			analyzeConditions();
		}
	}
	
	// trend codes: 1 wind shift, 2/3 wind speed rising/falling, 4/5 cloud cover rising/falling
	final void computeTrends()
	{
		// Each of the three checks needs a temperature at both the stored hour and the next hour,
		// so a missing hour adds no trend.
		ensureModel();
		int windDirTrend = 0;
		int windSpeedTrend = 0;
		int skyCoverTrend = 0;
		// Clears trends from any earlier call before adding new ones.
		model.resetTrends();
		if (weatherData.parser.temperatureAt(year, month, day, hour, minute) != -999 && weatherData.parser.temperatureAt(year, month, day, hour + 1, minute) != -999)
		{
			int tw0 = weatherData.parser.windDirectionAt(year, month, day, hour, minute);
			int tw1 = weatherData.parser.windDirectionAt(year, month, day, hour + 1, minute);
			// The change is wrapped into the range -180 to 180. Going from 350 to 10 gives -340,
			// which becomes 20 and adds no shift; going from 10 to 60 gives 50, which is above 33
			// and adds trend 1.
			tw0 = tw1 - tw0;
			if (tw0 > 180)
				tw0 = tw0 - 360;
				else if (tw0 < -180)
					tw0 = tw0 + 360;
			if (Math.abs(tw0) > 33)
				windDirTrend = 1;
		}
		if (windDirTrend > 0)
			model.addTrend(windDirTrend);
		if (weatherData.parser.temperatureAt(year, month, day, hour, minute) != -999 && weatherData.parser.temperatureAt(year, month, day, hour + 1, minute) != -999)
		{
			int ws0 = weatherData.parser.windSpeedAt(year, month, day, hour, minute);
			int ws1 = weatherData.parser.windSpeedAt(year, month, day, hour + 1, minute);
			// The change must be more than 6 either way, so a move from 5 to 12 adds a rising
			// trend and 5 to 11 adds none.
			if (ws1 > ws0 + 6)
				windSpeedTrend = 2;
			else if (ws1 < ws0 - 6)
				windSpeedTrend = 3;
		}
		if (windSpeedTrend > 0)
			model.addTrend(windSpeedTrend);
		if (weatherData.parser.temperatureAt(year, month, day, hour, minute) != -999 && weatherData.parser.temperatureAt(year, month, day, hour + 1, minute) != -999)
		{
			int sc0 = weatherData.parser.skyCoverAt(year, month, day, hour, minute);
			int sc1 = weatherData.parser.skyCoverAt(year, month, day, hour + 1, minute);
			// Sky cover must move by more than 20 points within the hour to add a trend.
			if (sc1 > sc0 + 20)
				skyCoverTrend = 4;
			else if (sc1 < sc0 - 20)
				skyCoverTrend = 5;
		}
		if (skyCoverTrend > 0)
			model.addTrend(skyCoverTrend);
	}	
		
	private void updateDaylight() 
	{
	    // Date uses years counted from 1900 and months counted from 0, so the stored one-based
	    // values are shifted before asking whether the device time zone is in daylight time.
	    TimeZone tz = TimeZone.getTimeZone(Time.getCurrentTimezone());
	    Date date = new Date();
	    date.setYear(year-1900);
	    date.setMonth(month-1);
	    date.setDate(day+1);
	    dataLoaded = tz.inDaylightTime(date);
	}

	/**
	 * Returns the full plan text, or an empty string when any stage finds no positive pick. In
	 * that case the failing stage has already set errorMessage and entered the error screen.
	 */
	private String buildReport()
	{
		String report = "";
		errorPending = false;
		errorMessage = null;
		estimating = false;
		// Clears estimating and saves that state before loadSettings reloads the stored
		// selections.
		saveWeatherManual();
		loadSettings();
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar months count from 0, hence the +1.
		month = calendar.get(Calendar.MONTH) + 1; 
		day = calendar.get(Calendar.DATE);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		saveDate();
		saveTime();
		String strPage;
		cachedText = new String();
		estimateText = new String();
		coverText = new String();
		coverText2 = new String();
		summaryText = new String();
		strPage = new String();
		int i;
		refreshAnalysis();
		strPage = strPage.concat("Best bets for ").concat(model.techniqueTitles[techniqueType]).concat(" for ").concat(FishData.speciesNames[targetSpecies]).concat(" right now:\n\n");
		summaryText = summaryText.concat(FishData.speciesPlurals[targetSpecies]).concat(" are currently ").concat(model.activityDescription()).concat(".\n");
		strPage = strPage.concat(summaryText);
		float score, bestScore;
		structureType = 0;
		bestScore = 0;
		// The comparison is strict, so ties keep the lowest index; if every score is 0 or less,
		// bestScore stays 0 and the structure stage fails.
		for (int attractorType = 0; attractorType < 14; attractorType++)
		{
			model.setStructureCover(attractorType, 0);
			score = model.structureScore(attractorType);
			if (score > bestScore)
			{
				bestScore = score;
				structureType = attractorType;
			}					
		} 			
		if (bestScore > 0)
		{
		  coverText2 = coverText2.concat(FishData.structureNames[structureType]); 
			strPage = strPage.concat("Best structures: ");
			i = 1;
			for (int attractorType = 0; attractorType < 14; attractorType++)
				if (i < 4)
				{
					model.setStructureCover(attractorType, 0);
					score = model.structureScore(attractorType);
					// Lists up to two more structures scoring above 70% of the best; with a best
					// of 10, any other structure above 7 is added.
					if (score > 7 * bestScore / 10 && i < 3 && attractorType != structureType) 
					{
						coverText2 = coverText2.concat(", ");
						coverText2 = coverText2.concat(FishData.structureNames[attractorType]);
						i++;
					}					
				}   
			strPage = strPage.concat(coverText2).concat("\n");
			model.setStructure(structureType);
			saveStructure();
			coverType = 0;
			bestScore = 0;
			// Cover is scored with the chosen structure fixed in the model and uses the same
			// strict, lowest-index tie rule.
			for (int attractorType = 0; attractorType < 13; attractorType++)
			{
				model.setStructureCover(structureType, attractorType);
				score = model.coverScore(attractorType, true);
				if (score > bestScore)
				{
					bestScore = score;
					coverType = attractorType;
				}					
			} 			
			if (bestScore > 0)
			{
				strPage = strPage.concat("Best cover: ");
				coverText = coverText.concat(FishData.coverNames[coverType]);
				i = 1;
				for (int attractorType = 0; attractorType < 13; attractorType++)
					if (i < 4)
					{
						model.setStructureCover(structureType, attractorType);
						score = model.coverScore(attractorType, true);
						if (score > 0.7F * bestScore && i < 3 && attractorType != coverType)
						{
							coverText = coverText.concat(", ");
							coverText = coverText.concat(FishData.coverNames[attractorType]);
							i++;
						}					
					}	
				strPage = strPage.concat(coverText).concat("\n");
				model.setCover(coverType);
				saveCover();
				model.setStructureCover(structureType, coverType);
				bestScore = 0;
				// The technique chosen on a previous run gets a one-point bonus in both technique
				// passes, which keeps the pick from flipping on small score changes.
				int oldTechnique = techniqueType;
				for (int attractorType = 0; attractorType < 7; attractorType++)
				{
					model.setStructureCover(structureType, attractorType);
					score = model.techniqueScore(attractorType, true); 
					if (attractorType == oldTechnique)
						score++; // hysteresis
					if (attractorType == 0)
						score += 2; // bias toward the first technique
					if (score > bestScore)
					{
						bestScore = score;
						techniqueType = attractorType;
					}
				} 			
				if (bestScore > 1)
				{
					strPage = strPage.concat("Best technique: ");
					cachedText = cachedText.concat(", ");
					cachedText = cachedText.concat(model.techniqueNames[techniqueType]);
					strPage = strPage.concat(cachedText).concat("\n");
					model.setTechnique(techniqueType);
					saveTechnique();
					model.setTechnique(techniqueType);
					bestScore = 0;
					// This starting value is replaced by the first type with a positive score; if
					// no type scores above 0, the lure stage fails.
					lureType = 21;
					for (int attractorType = 0; attractorType < 38; attractorType++)
						if (model.lureAvailable[attractorType])
						if (includeLures[attractorType])
						{
							score = model.lureTypeScore(attractorType);
							// on a tie, prefer a type above 10 over one at or below 10
							if ((score > bestScore) || ((score == bestScore) && (attractorType > 10) && (lureType <= 10)))
							{
								bestScore = score;
								lureType = attractorType;
							}
						}
					if (bestScore > 0)
					{
						strPage = strPage.concat("Best lures/baits: ");
						estimateText = estimateText.concat(model.lureDescription(lureType, 10, targetSpecies));
						i = 1;
						// Adds up to two more included lure types scoring above 70% of the best
						// one.
						for (int attractorType = 0; attractorType < 38; attractorType++)
							if (model.lureAvailable[attractorType])
							if (includeLures[attractorType])
							{
								if (attractorType != lureType)
								{
									score = model.lureTypeScore(attractorType);
									if (score > 0.7F * bestScore && i < 3)
									{
										estimateText = estimateText.concat(", ");
										estimateText = estimateText.concat(model.lureDescription(attractorType, 10, targetSpecies));
										i++;
									}					
								}
							}	
						strPage = strPage.concat(estimateText).concat("\n");
						model.setLureType(lureType);
						saveLureType();
						{
							bestScore = 0;
							// Sizes 0 to 10 are scored with the same strict rule, so lureSize ends
							// on the first size that reaches the top score.
							lureSize = 1;
							for (int attractorType = 0; attractorType < 11; attractorType++)
							{
								score = model.lureSizeScore(attractorType);
								if (score > bestScore)
								{
									bestScore = score;
									lureSize = attractorType;
								}					
							}		 
							estimateText = "";
							estimateText = estimateText.concat(model.lureDescription(lureType, lureSize, targetSpecies));
							if (bestScore > 0)
							{
								strPage = strPage.concat("Best lure/bait sizes: ");
								estimateText = estimateText.concat(", ");
								// a is the first size reaching the top score. The range closes at
								// the first lower-scoring size whose predecessor lies above
								// lureSize. With sizes 3, 4 and 5 at the top and 6 lower, a is 3
								// and b is 5, and the text reads "3 to 5 inches".
								i = 0;
								int a, b, c;
								a = 0;
								b = 0;
								for (int attractorType = 0; attractorType < 11; attractorType++)
									if (i < 4)
									{
										score = model.lureSizeScore(attractorType);
										if (score >= bestScore)
										{
											if (i == 0)
											{
												strPage = strPage.concat(FishData.lureSizeNames[attractorType]);
												estimateText = estimateText.concat(FishData.lureSizeNames[attractorType]);
												a = attractorType;
												i++;
											}
										}
										else
										{
											if (i == 1)
											{
												c = attractorType - 1;
												if (c > lureSize)
												{
													b = c;
													strPage = strPage.concat(" to ");
													strPage = strPage.concat(FishData.lureSizeNames[b]);
													strPage = strPage.concat(" inches");
													estimateText = estimateText.concat(" to ");
													estimateText = estimateText.concat(FishData.lureSizeNames[b]);
													estimateText = estimateText.concat(" inches");
													i++;									
												}
											}
										}
									}
								// i still equal to 1 means no upper size was written, so only the
								// unit is appended.
								if (i == 1)
								{
									strPage = strPage.concat(" inches");
									estimateText = estimateText.concat(" inches");
								}
								strPage = strPage.concat("\n");
								// The midpoint uses integer division, so the range 3 to 5 sets
								// lureSize to 4.
								c = (a + b) / 2;
								lureSize = c;
								model.setLureSize(lureSize);
								saveLureSize();
								bestScore = 0; 
								lureColor = 0;
								for (int attractorType = 0; attractorType < 12; attractorType++)
								{
									score = model.lureColorScore(attractorType);
									if (score > bestScore)
									{
										bestScore = score;
										lureColor = attractorType;
									}					
								}								
								if (bestScore > 0)
								{
									strPage = strPage.concat("Best colors: ");
									strPage = strPage.concat(model.colorNames[lureColor]);
									estimateText = estimateText.concat(", ");
									estimateText = estimateText.concat(model.colorNames[lureColor]);
									i = 1;
									for (int attractorType = 0; attractorType < 12; attractorType++)
										if (i < 4)
										{
											score = model.lureColorScore(attractorType);
											// Other colors within 90% of the best are counted
											// toward the limit of four. They are added to the text
											// only when lureType is above 10.
											if (score >= 0.9F * bestScore && i < 4 && attractorType != lureColor)
											{
												if (lureType > 10)
												{
													strPage = strPage.concat(", ");
													strPage = strPage.concat(model.colorNames[attractorType]);
													estimateText = estimateText.concat(", ");
													estimateText = estimateText.concat(model.colorNames[attractorType]);
												}
												i++;
											}
										}		
									strPage = strPage.concat("\n");
									model.setLureColor(lureColor);
									saveLureColor(); 
									// The model gets every selection before computePlan and
									// computeDepthRange run, and the depth bounds are read only
									// after both.
									syncModel();
									model.computePlan();
									model.computeDepthRange();
									// Technique 5, or a target area type of 0, gives the plain
									// phrasing; otherwise the sentence starts from
									// techniqueSummary.
									if ((techniqueType == 5) || (model.targetAreaType() == 0))
									    strPage = strPage.concat("Concentrate your efforts in areas ");
									else
									{
									    cachedText = techniqueSummary();
									    strPage = strPage.concat(cachedText).concat(" and target areas ");
									}
									// Equal bounds print a single depth instead of a range.
									if (model.minDepth() < model.maxDepth())
									    strPage = strPage.concat(String.format("%d to %d feet deep.", model.minDepth(), model.maxDepth()));
									else
									    strPage = strPage.concat(String.format("around %d feet deep.", model.minDepth()));
									strPage = strPage.concat("\nUnder these conditions your prospects with this fishing plan are ");
									summaryText = model.prospectLabel((int)model.prospectScore());
									strPage = strPage.concat(summaryText);
									strPage = strPage.concat(".\n");			
									// The second technique pass scales each technique score by the
									// chosen lure's score divided by 100, so 80 and 50 give 40. It
									// keeps the hysteresis bonus but not the bias toward the first
									// technique.
									bestScore = 0;
									for (int attractorType = 0; attractorType < 7; attractorType++)
									{
										model.setStructureCover(structureType, attractorType);
										model.setTechnique(attractorType); 
										score = model.techniqueScore(attractorType, true) * model.lureTypeScore(lureType) / 100;
										if (attractorType == oldTechnique)
											score++; // hysteresis
										if (score > bestScore)
										{
											bestScore = score;
											techniqueType = attractorType;
										}
									} 			
									if (bestScore > 1)
									{
										strPage = strPage.concat("Best technique: ");
										cachedText = cachedText.concat(", ");
										cachedText = cachedText.concat(model.techniqueNames[techniqueType]);
										strPage = strPage.concat(cachedText).concat("\n");
										model.setTechnique(techniqueType);
										saveTechnique();
										// The only place report is assigned; every other branch
										// returns the empty string.
										report = strPage;
									}
									else
									{
										errorMessage = new String("No appropriate techniques found.");
										enterErrorScreen();
									}
								}
								else
								{
									errorMessage = new String("No appropriate lure colors found.");
									enterErrorScreen();
								}
							}
							else
							{
								errorMessage = new String("No appropriate lure size found.");
								enterErrorScreen();
							}
						}
					}
					else
					{
						errorMessage = new String("No appropriate lures or baits found.");
						enterErrorScreen();
					}
				}
				else
				{
					errorMessage = new String("No appropriate techniques found.");
					enterErrorScreen();
				}
			}
			else
			{
				errorMessage = new String("No appropriate covers found.");
				enterErrorScreen();
			}
		}
		else
		{
			errorMessage = new String("No appropriate structures found.");
			enterErrorScreen();
		}
		return report;
	} 
	
	
}
