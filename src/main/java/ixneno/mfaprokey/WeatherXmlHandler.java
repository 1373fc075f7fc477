package ixneno.mfaprokey;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

// parses xml, extracts values
public final class WeatherXmlHandler extends DefaultHandler {
	// parallel lists of times (Julian Days) and values parsed from the xml
	ArrayList<Double> times3h, timesDaily;
	/**
	 * Forecast values are appended in document order. Temperatures, wind and sky cover are read by
	 * index against times3h, and precipChances against timesDaily, so each list lines up with its
	 * time list; a value that does not parse is kept as -999.
	 */
	ArrayList<Integer> temperatures, skyCover, windDirections, windSpeeds, precipChances;
	private boolean isP3hLayout, inLayoutKey, inStartValidTime, inTemperature, inWindSpeed, inWindDirection, inCloudAmount, inValue, inPrecipChance, inCurrentObs, inWeather, inObsTime, inPressure, hasObservation;
	private int currentTemp, currentWindDir, currentWindSpeed, currentSkyCover, currentPrecip;
	private double currentPressure, obsJulianDay, obsJulianDayAlt;

	/**
	 * Converts a calendar date and time to a Julian Day, where one day is 1.0 and 0.5 is 12 hours.
	 * Example: year 2000, month 1, day 1, 12:00 gives 2451545.0.
	 */
	public static double toJulianDay(int year, int month, int day, int hour, int minute) {
		// Years from 1583 get the Gregorian century correction; earlier years use the Julian
		// calendar.
		boolean gregorian = year >= 1583;

		int countedMonth = month;
		int countedYear = year;
		double julianDay = -1;
		try {
			// January and February count as months 13 and 14 of the previous year, so the leap day
			// falls at the end of the counted year.
			if (countedMonth == 1 || countedMonth == 2) {
				countedYear--;
				countedMonth += 12;
			}

			// This is integer division. For countedYear 1999 it gives century 19, leapCenturies 4
			// and centuryCorrection = 2 - 19 + 4 = -13.
			double century = countedYear / 100;
			double centuryCorrection;
			if (gregorian) {
				double leapCenturies = Math.floor(century / 4);
				centuryCorrection = 2.0 - century + leapCenturies;
			} else {
				centuryCorrection = 0.0;
			}

			double yearDays = Math.floor(365.25D * (countedYear + 4716));
			double monthDays = Math.floor(30.6001 * (countedMonth + 1));
			julianDay = centuryCorrection + yearDays + monthDays ;
			// Julian Days start at noon, which is why 1524.5 carries a half day.
			julianDay = julianDay + day - 1524.5D + hour / 24.0 + (minute / 60.0) / 24.0;
		} catch (Exception e){};
		
		return julianDay;
	}

	public final double getCurrentPressure(){
		return currentPressure;
	}
	
	// scan timesDaily in time order to the interval holding the given hour,
	// then return the precipitation chance interpolated between its neighbouring times.
	public final int precipAt(int year, int month, int day, int hour) {
		double prevTime, nextTime, time;
		int v0, v1;
		// -999 is returned whenever no value can be given, so callers must test for it.
		int result = -999;
		
		// The query is moved 0.0001 day (about 8.6 seconds) earlier, so a time exactly on an entry
		// counts as just before it.
		try {
			if (timesDaily == null) {
				result = -999;
			} else if (timesDaily.size() <= 0) {
				result = -999;
			} else {
				// convert specified time to Julian Day 
				time = toJulianDay(year, month, day, hour, 0) - 0.0001F;
				
				// allows up to 12 hours before the first entry.
				if (timesDaily.get(0) - time > 0.5) {
					// too far in past
					result = -999;
				} else if (time < timesDaily.get(0)) {
					// within 12 hours before the first entry
					result = precipChances.get(0);
				} else if (time > timesDaily.get(timesDaily.size() - 1)) {
					// no longer has forecast
					result = -999;					
				} else {
						// start at the beginning,
						prevTime = timesDaily.get(0);
						nextTime = prevTime;
						// When the scan stops, i is the index of the first time at or after the
						// query and prevTime is the time before it.
						int i = 0;
						// scan ahead to see where now falls
						while (nextTime < time && i <= timesDaily.size()) {
							// search Julian Days 
							i++;
							prevTime = nextTime;
							nextTime = timesDaily.get(i);
						}
						if (prevTime <= time && time <= nextTime) {
							// found between two times, interpolate the levels between them
							double deltaT = nextTime - prevTime;
							if (deltaT <= 0) {
								result = precipChances.get(i);
							} else {
								v0 = precipChances.get(Math.max(0, i - 1));
								v1 = precipChances.get(i);
								// Example: times 3 hours apart (0.125 day), a query 1 hour after
								// prevTime, v0 60 and v1 66 give 60 + 6 × 1/3 + 0.5 = 62.5, cast to 62.
								// Adding 0.5 before the cast rounds to nearest for non-negative
								// results.
								result = (int)(v0 + (v1 - v0) * ((time - prevTime) / deltaT) + 0.5);
							}
						} else {
							// accept data up to 12 hours late
							if (time - nextTime > 0.5) {
								result = -999;
							} else {
								result = precipChances.get(i);
							}		
						}
				} 				
			}
		} catch (Exception e) {
			result = -999;
		}		

		return result;	
	}
		
	/**
	 * Temperature at the given time from the 3-hour series, interpolated linearly, or -999 outside
	 * the covered range.
	 */
	public final int temperatureAt(int year, int month, int day, int hour, int minute) {
		double prevTime, nextTime, time;
		int temp1, temp2, i;
		int result = -999;
		
		try {
			// Both lists must hold data, and empty lists give -999. Null lists throw, which also
			// ends as -999.
			if (times3h.size() > 0 && temperatures.size() > 0) {
				// convert specified time to Julian Day 
				time = toJulianDay(year, month, day, hour, minute) - 0.0001F;

				// allows up to 12 hours before the first entry.
				if (times3h.get(0) - time > 0.5) {
					// too far in past
					result = -999;
				} else if (time < times3h.get(0)) {
					// within 12 hours before the first entry
					result = temperatures.get(0);
				} else if (time > times3h.get(times3h.size() - 1)) {
					// no longer has forecast
					result = -999;					
				} else {
						// start at the beginning,
						prevTime = times3h.get(0);
						nextTime = prevTime;
						i = 0;
						// scan ahead to see where now falls
						while (nextTime < time && i <= times3h.size()) {
							// search Julian Days 
							i++;
							prevTime = nextTime;
							nextTime = times3h.get(i);
						}
						if (prevTime <= time && time <= nextTime) {
							// found between two times, interpolate the levels between them
							double deltaT = nextTime - prevTime;
							if (deltaT <= 0) {
								result = temperatures.get(i);
							} else {
								temp1 = temperatures.get(Math.max(0, i - 1));
								temp2 = temperatures.get(i);
								result = (int)(temp1 + (temp2 - temp1) * ((time - prevTime) / deltaT) + 0.5);
							}
						} else {
							// accept data up to 12 hours late
							if (time - nextTime > 0.5) {
								result = -999;
							} else {								
								result = temperatures.get(i);
							}		
						}

				} 				
			} else {
				result = -999;
			}
		} catch (Exception e) {
			result = -999;
		}		

		return result;	
	}
		
	/**
	 * Wind direction in degrees from the 3-hour series, interpolated along the shorter way round
	 * the circle.
	 */
	public final int windDirectionAt(int year, int month, int day, int hour, int minute) {
		double prevTime, nextTime, time, direction;
		int result = -999;
		
		try {
			// convert specified time to Julian Day 
			time = toJulianDay(year, month, day, hour, minute) - 0.0001F;
				
			// allows up to 12 hours before the first entry.
			if (times3h.get(0) - time > 0.5) {
				// too far in past
				result = -999;
			} else if (time < times3h.get(0)) {
				// within 12 hours before the first entry
				result = windDirections.get(0);
			} else {
					// start at the beginning,
					prevTime = times3h.get(0);
					nextTime = prevTime;
					int i = 0;
					// scan ahead to see where now falls
					while (nextTime < time && i <= times3h.size()) {
						// search Julian Days 
						i++;
						prevTime = nextTime;
						nextTime = times3h.get(i);
					}
					if (prevTime <= time && time <= nextTime) {
						// found between two times, interpolate the levels between them
						double deltaT = nextTime - prevTime;
						if (deltaT <= 0) {
							result = windDirections.get(i);
						} else {
							double time_ratio = (time - prevTime) / deltaT;
							double prevDirection = windDirections.get(Math.max(0, i - 1));
							// Example: from 350 to 10 the raw difference -340 becomes +20, so
							// halfway gives 350 + 10 + 0.5 = 360.5, brought back into 0..359 as 0.
							double change = windDirections.get(i) - prevDirection;
							// make interpolation that wraps around whole 360 field.
							if (change > 180) change -= 360;
							if (change < -180) change += 360;
							direction = change * time_ratio + prevDirection + 0.5;
							result = (int) ((direction + 360) % 360);
						}
					} else {
						// accept data up to 12 hours late
						if (time - nextTime > 0.5) {
							result = -999;
						} else {
							result = windDirections.get(i);
						}
					}
			} 				

		} catch (Exception e) {
			result = -999;
		}		
				
		return result;	
	}
		
	/**
	 * Wind speed from the 3-hour series, using the same search and interpolation as temperatureAt.
	 */
	public final int windSpeedAt(int year, int month, int day, int hour, int minute) {
		double prevTime, nextTime, time;
		int v0, v1;
		int result = -999;
		
		try {
			if (times3h.size() <= 0) {
				result = -999;
			} else {
				// convert specified time to Julian Day 
				time = toJulianDay(year, month, day, hour, minute) - 0.0001F;
				
				// allows up to 12 hours before the first entry.
				if (times3h.get(0) - time > 0.5) {
					// too far in past
					result = -999;
				} else if (time < times3h.get(0)) {
					// within 12 hours before the first entry
					result = windSpeeds.get(0);
				} else {
						// start at the beginning,
						prevTime = times3h.get(0);
						nextTime = prevTime;
						int i = 0;
						// scan ahead to see where now falls
						while (nextTime < time && i <= times3h.size()) {
							// search Julian Days 
							i++;
							prevTime = nextTime;
							nextTime = times3h.get(i);
						}
						if (prevTime <= time && time <= nextTime) {
							// found between two times, interpolate the levels between them
							double deltaT = nextTime - prevTime;
							if (deltaT <= 0) {
								result = windSpeeds.get(i);
							} else {
								v0 = windSpeeds.get(Math.max(0, i - 1));
								v1 = windSpeeds.get(i);
								result = (int)(v0 + (v1 - v0) * ((time - prevTime) / deltaT) + 0.5);
							}
						} else {
							// accept data up to 12 hours late
							if (time - nextTime > 0.5) {
								result = -999;
							} else {
								result = windSpeeds.get(i);
							}		
						}
				} 				
			}
		} catch (Exception e) {
			result = -999;
		}		

		return result;	
	}
		
	/**
	 * Sky cover from the 3-hour series, from 0 clear to 100 obscured, interpolated linearly.
	 */
	public final int skyCoverAt(int year, int month, int day, int hour, int minute) {
		double prevTime, nextTime, time;
		int v0, v1;
		int result = -999;
		
		try {
			if (times3h.size() <= 0) {
				result = -999;
			} else {
				// convert specified time to Julian Day 
				time = toJulianDay(year, month, day, hour, minute) - 0.0001F;

				// allows up to 12 hours before the first entry.
				if (times3h.get(0) - time > 0.5) {
					// too far in past
					result = -999;
				} else if (time < times3h.get(0)) {
					// within 12 hours before the first entry
					result = skyCover.get(0);
				} else {
						// start at the beginning,
						prevTime = times3h.get(0);
						nextTime = prevTime;
						int i = 0;
						// scan ahead to see where now falls
						while (nextTime < time && i <= times3h.size()) {
							// search Julian Days 
							i++;
							prevTime = nextTime;
							nextTime = times3h.get(i);
						}
						if (prevTime <= time && time <= nextTime) {
							// found between two times, interpolate the levels between them
							double deltaT = nextTime - prevTime;
							if (deltaT <= 0) {
								result = skyCover.get(i);
							} else {
								v0 = skyCover.get(Math.max(0, i - 1));
								v1 = skyCover.get(i);
								result = (int)(v0 + (v1 - v0) * ((time - prevTime) / deltaT) + 0.5);
							}
						} else {
							// accept data up to 12 hours late
							if (time - nextTime > 0.5) {
								result = -999;
							} else {
								result = skyCover.get(i);
							}		
						}
				} 				
			}
		} catch (Exception e) {
			result = -999;
		}		

		return result;	
	}

	// estimate from the current pressure, corrected by the change in sky cover
	// since the first entry and blended toward MEAN_PRESSURE
	public final double pressureAt(int year, int month, int day, int hour, int minute) {
		final double MEAN_PRESSURE = 30.1;
		double prevTime, nextTime, time;
		int prevCover, nextCover;
		double result = -999;
		
		// Pressure is read in inches from pressure_in. Anything under 20 is taken as missing and
		// gives 0.
		if (currentPressure < 20) {
			// no usable pressure reading
			result = 0;
		} else {
			try {
				if (times3h.size() <= 0) {
					result = -999;
				} else {
					// convert specified time to Julian Day 
					time = toJulianDay(year, month, day, hour, minute) - 0.0001F;
				
					// allows up to 12 hours before the first entry.
					if (times3h.get(0) - time > 0.5) {
						// too far in past
						result = -999;
					} else {
						// Before the first entry the pressure is returned unchanged, with no clamp
						// or blend.
						if (time < times3h.get(0)) {
							// within 12 hours before the first entry
							result = currentPressure;
						} else {
								int firstSkyCover = skyCover.get(0);
								// start at the beginning,
								double start = times3h.get(0);
								prevTime = start;
								nextTime = prevTime;
								int i = 0;
								// scan ahead to see where now falls
								while (nextTime < time && i <= times3h.size()) {
									// search Julian Days 
									i++;
									prevTime = nextTime;
									nextTime = times3h.get(i);
									if (prevTime - start > 0.5) {
										// more than 12 hours beyond the first entry
										return 0;
									}
								}
								if (prevTime <= time && time <= nextTime) {
									// found between two times, interpolate the levels between them
									double deltaT = nextTime - prevTime;
									if (deltaT <= 0) {
										result = skyCover.get(i);
									} else {
										prevCover = skyCover.get(Math.max(0, i - 1));
										nextCover = skyCover.get(i);
										// skyCover of 0 is clear, 100 obscured.
										result = (int)(prevCover + (nextCover - prevCover) * ((time - prevTime) / deltaT) + 0.5);
									}
								} else {
									result = firstSkyCover;
								}
	
								// time - start is in days, so the factor falls from 1 by 1/12 per
								// day. At 6 hours in it is (12 - 0.25) / 12, about 0.979.
								double blendFactor = (12.0 - (time - start)) / 12.0;
									
								// Also in days: at 6 hours in this is 0.025.
								final double SKY_COVER_CORRECTION = (time - start) * 0.1;
										
								// Example: sky cover up 40 points at 6 hours in lowers 30.00 by 40
								// × 0.025 / 100 = 0.01, giving 29.99.
								double pressure = currentPressure - (result - firstSkyCover) * SKY_COVER_CORRECTION / 100.0;
									
								// clamp to the range 29.3 to 31.1
								if (pressure < 29.3) pressure = 29.3;
								if (pressure > 31.1) pressure = 31.1;
									
								// linear blend between the corrected value and MEAN_PRESSURE
								result = (pressure * blendFactor 
									+ (1 - blendFactor) * MEAN_PRESSURE);
						} 				
					}
				}
			} catch (Exception e) {
				result = -999;
			}		
		}		

		return result;	
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		String rawString = "";
		try {
			// Text is lower-cased, so every match below uses lower-case words. SAX may deliver one
			// element's text in several calls, and each call is handled on its own.
			rawString = String.copyValueOf(ch, start, length).toLowerCase();
			// The layout key decides which time list the following start-valid-time entries go to.
			if (inLayoutKey) {
				if (rawString.contains("p3h")) {
					isP3hLayout = true;
				}  else {
					isP3hLayout = false;
				}
			}
			if (inCurrentObs) {
				if (inPressure) {
					currentPressure = Float.parseFloat(rawString);
				}
				if (inObsTime){
					// RFC 822 text is read by fixed positions, as in "ddd, dd mmm yyyy hh:mm:ss
					// zone": day 5-7, month 8-11, year 12-16, hour 17-19, minute 20-22. The zone
					// offset is not read.
					int year =  Integer.parseInt(rawString.substring(12, 16));
					String monthName = rawString.substring(8,11);
					int month;
					// Any unmatched month name is taken as December.
					if (monthName.equals("jan")) month = 1;
					else if (monthName.equals("feb")) month = 2;
					else if (monthName.equals("mar")) month = 3;
					else if (monthName.equals("apr")) month = 4;
					else if (monthName.equals("may")) month = 5;
					else if (monthName.equals("jun")) month = 6;
					else if (monthName.equals("jul")) month = 7;
					else if (monthName.equals("aug")) month = 8;
					else if (monthName.equals("sep")) month = 9;
					else if (monthName.equals("oct")) month = 10;
					else if (monthName.equals("nov")) month = 11;
					else month = 12;
					int day = Integer.parseInt( rawString.substring(5, 7));				
					int hour = Integer.parseInt( rawString.substring(17, 19));
					int minute = Integer.parseInt( rawString.substring(20,22));
					
					obsJulianDay = toJulianDay(year, month, day, hour, minute);
					obsJulianDayAlt = toJulianDay(year, month, day, hour, minute);
				}
				// Order matters here. "fair" and "clear" are tested first, and any text that
				// matches none of the phrases gives 100. Precipitation is 100 when rain, snow,
				// sleet or hail appears, else 0.
				if (inWeather) {
					//  description normalizing hack. 
					if (rawString.contains("fair")) currentSkyCover = 0;
					else if (rawString.contains("clear")) currentSkyCover = 0;
					else if (rawString.contains("few clouds")) currentSkyCover = 20;
					else if (rawString.contains("partly cloudy")) currentSkyCover = 50;
					else if (rawString.contains("mostly cloudy")) currentSkyCover = 75;
					else currentSkyCover = 100;
					currentPrecip = 0;
					if (rawString.contains("rain") || rawString.contains("snow") || rawString.contains("sleet") || rawString.contains("hail")) {
						currentPrecip = 100;
					}
					// Only the first text chunk of a weather element is classified.
					inWeather = false;
				} else {
					// Inside current_observation the flags are tested in the order temperature,
					// direction, speed. Fractional readings are truncated toward zero.
					if (inTemperature) {
						currentTemp = (int) Float.parseFloat(rawString);
					}
					else {
						if (inWindDirection){
							currentWindDir = (int) Float.parseFloat(rawString);
						}
						else {
							if (inWindSpeed) {						
								currentWindSpeed = (int) Float.parseFloat(rawString);
							}
						}
					}
				}
			} else {
				// Forecast values are taken only inside a value element. Each one is appended, so
				// their order must match the order of the time entries.
				if (inValue) {	
					// Text that does not parse is kept as -999, so later values keep their times.
					int value = -999;
					try {
						value = Integer.parseInt(rawString);
					} catch (NumberFormatException e) {
					}
					if (inTemperature) {							
						temperatures.add(value);
					} else { 
						if (inWindSpeed) {
							windSpeeds.add(value);
						} else {							
							if (inWindDirection) {
								windDirections.add(value);										
							} else {
								if (inCloudAmount) {
									// Negative cloud amounts other than -999 are stored as 0.
									int cloudAmount = value == -999 ? value : Math.max(0, value);
									skyCover.add(cloudAmount);
								} else {
									if (inPrecipChance) {
										precipChances.add(value);
									}
								}	
							}
						}
					}
				} else if (inStartValidTime){
					// start-valid-time is read by fixed positions "yyyy-mm-ddThh:mm". Anything
					// after the minutes, such as an offset, is not read.
					double date = toJulianDay(Integer.parseInt((rawString.substring(0, 4))), 
						Integer.parseInt( rawString.substring(5, 7)),
						Integer.parseInt( rawString.substring(8, 10)),
						Integer.parseInt( rawString.substring(11, 13)),
						Integer.parseInt( rawString.substring(14,16))
					);
					
					// Times go to times3h when the last layout key contained "p3h", otherwise to
					// timesDaily.
					if (isP3hLayout) times3h.add(date);
					else  {
						timesDaily.add(date);
					}
				}					
			}
		} catch (Exception e) {
			// malformed times and readings are skipped
		}
	}
	
	// inserts the current observation as an extra entry
	@Override
	public final void endDocument() {
		// currentTemp starts at -999, so the observation is added only when a temp_f value was
		// read. It goes into both time lists, before the first entry later than it, and at the
		// same place in every value list.
		if (hasObservation && currentTemp > -99) {
			int at = 0, atDaily = 0;
			while (at < times3h.size() && times3h.get(at) < obsJulianDay) at++;
			while (atDaily < timesDaily.size() && timesDaily.get(atDaily) < obsJulianDayAlt) atDaily++;
			times3h.add(at, obsJulianDay);
			timesDaily.add(atDaily, obsJulianDayAlt);
			windSpeeds.add(at, currentWindSpeed);
			windDirections.add(at, currentWindDir);
			skyCover.add(at, currentSkyCover);
			temperatures.add(at, currentTemp);
			precipChances.add(atDaily, currentPrecip);
			// hasObservation is cleared only here, so a document without a usable temperature
			// leaves it set for the next parse.
			hasObservation = false;
		}
	}
	
	@Override
	public final void endElement(String namespaceURI, String localName, String qName) {
		try {
			// Names are matched on localName, ignoring case. Both temp_f and temperature clear
			// inTemperature.
			if (localName.equalsIgnoreCase("current_observation")) { 
				inCurrentObs = false;
			} else if (localName.equalsIgnoreCase("observation_time_rfc822")) {
				inObsTime = false;
			} else if (localName.equalsIgnoreCase("pressure_in")) {
				inPressure = false;
			} else if (localName.equalsIgnoreCase("weather")) {
				inWeather = false;
			} else if (localName.equalsIgnoreCase("temp_f")) {
				inTemperature = false;
			} else if (localName.equalsIgnoreCase("wind_degrees")) {
				inWindDirection = false;
			} else if (localName.equalsIgnoreCase("wind_mph")) {
				inWindSpeed = false;
			} else if (localName.equalsIgnoreCase("start-valid-time")) {
				inStartValidTime = false;
			} else if (localName.equalsIgnoreCase("temperature")) {
				inTemperature = false;
			} else if (localName.equalsIgnoreCase("wind-speed")) {
				inWindSpeed = false;
			} else if (localName.equalsIgnoreCase("direction")) {
				inWindDirection = false;
			} else if (localName.equalsIgnoreCase("cloud-amount")) {
				inCloudAmount = false;
			} else if (localName.equalsIgnoreCase("value")) {
				inValue = false;
			} else if (localName.equalsIgnoreCase("probability-of-precipitation")) {
				inPrecipChance = false;
			}
			// Any closing element ends the layout key.
			inLayoutKey = false;
		} catch (Exception e){
		}
	}
	
	@Override
	public final void startDocument() {
		try {
			// Lists are created only once, so a second parse with the same handler appends to the
			// lists from the first.
			if (times3h == null) {
				times3h = new ArrayList<Double>();
				timesDaily = new ArrayList<Double>();
				temperatures = new ArrayList<Integer>();						
				skyCover = new ArrayList<Integer>();
				windDirections = new ArrayList<Integer>();
				windSpeeds =	new ArrayList<Integer>();				
				precipChances =	new ArrayList<Integer>();
			}
			inStartValidTime = false;
			inTemperature = false;
			inWindSpeed = false;
			inWindDirection = false;
			inCloudAmount = false;
			inPrecipChance = false;
			inValue = false;
			inCurrentObs = false;
			inWeather = false;
			inObsTime = false;	
			inPressure = false;
			// -999 marks that no temp_f has been read yet, and endDocument tests for it.
			currentTemp = -999;
			currentWindDir = 0;
			currentWindSpeed = 0;
			currentSkyCover = 0;
			currentPrecip = 0;
		} catch (Exception e) {
			if (times3h != null) times3h.clear();
		}
	}

	@Override
	public final void startElement(String namespaceurl, String localname, String qname,
			Attributes atts) {
		try {
			if (localname.equalsIgnoreCase("current_observation")) { 
				inCurrentObs = true;
			} else if (inCurrentObs) {
				// Any element inside current_observation marks that an observation is present.
				hasObservation = true;
				if (localname.equalsIgnoreCase("observation_time_rfc822")) {
					inObsTime = true;
				} else if (localname.equalsIgnoreCase("weather")) {
					inWeather = true;
				} else if (localname.equalsIgnoreCase("temp_f")) {
					inTemperature = true;
				} else if (localname.equalsIgnoreCase("wind_degrees")) {
					inWindDirection = true;
				} else if (localname.equalsIgnoreCase("wind_mph")) {
					inWindSpeed = true;
				} else if (localname.equalsIgnoreCase("pressure_in")) {
					inPressure = true;
				} 
			} else {
				if (localname.equalsIgnoreCase("layout-key")) inLayoutKey = true;
				else inLayoutKey = false;
				// A time entry clears every series flag so its text is not taken as a value.
				if (localname.equalsIgnoreCase("start-valid-time")) {
					inTemperature = false;
					inWindSpeed = false;
					inWindDirection = false;
					inCloudAmount = false;
					inPrecipChance = false;
					inValue = false;
					inStartValidTime = true;
				}
				
				// Each series element sets its own flag and clears the rest, so at most one series
				// is active.
				if (localname.equalsIgnoreCase("temperature")) {
					inTemperature = true;
					inWindSpeed = false;
					inWindDirection = false;
					inCloudAmount = false;
					inPrecipChance = false;
					inValue = false;
					inStartValidTime = false;
				} else {
					if (localname.equalsIgnoreCase("wind-speed")) {
						inWindSpeed = true;
						inTemperature = false;
						inWindDirection = false;
						inPrecipChance = false;
						inCloudAmount = false;
						inValue = false;
						inStartValidTime = false;
					}
					if (localname.equalsIgnoreCase("direction")) {
						inWindDirection = true;
						inWindSpeed = false;
						inPrecipChance = false;
						inTemperature = false;
						inCloudAmount = false;
						inValue = false;
						inStartValidTime = false;
					}
					if (localname.equalsIgnoreCase("cloud-amount")) {
						inCloudAmount = true;
						inPrecipChance = false;
						inWindDirection = false;
						inWindSpeed = false;
						inTemperature = false;
						inValue = false;
						inStartValidTime = false;
					}
					if (localname.equalsIgnoreCase("probability-of-precipitation")) {
						inPrecipChance = true;
						inCloudAmount = false;
						inWindDirection = false;
						inWindSpeed = false;
						inTemperature = false;
						inValue = false;	
						inStartValidTime = false;
					}
					// Only a value element sets inValue; any other start element clears it.
					if (localname.equalsIgnoreCase("value")) {
						inValue = true;
					} else {
						inValue = false;
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
