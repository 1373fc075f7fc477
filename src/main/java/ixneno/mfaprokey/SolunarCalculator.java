package ixneno.mfaprokey;

public final class SolunarCalculator {

	public final int NO_EVENT = 0;
	public final int MINOR_PERIOD = 1;
	public final int MAJOR_PERIOD = 2;

	public final int MAX_EVENTS = 120;
	public final int MINUTES_PER_HOUR = 60;

	private int period1StartHour = -1;
	private int period1StartMinute = -1;
	private int period2StartHour = -1;
	private int period2StartMinute = -1;
	private int minor1StartHour = -1;
	private int minor1StartMinute = -1;
	private int minor2StartHour = -1;
	private int minor2StartMinute = -1;
	private int period1EndHour = -1;
	private int period1EndMinute = -1;
	private int period2EndHour = -1;
	private int period2EndMinute = -1;
	private int minor1EndHour = -1;
	private int minor1EndMinute = -1;
	private int minor2EndHour = -1;
	private int minor2EndMinute = -1;

	private int transitionTimes[] = new int[12];
	private boolean transitionIsRise[] = new boolean[12];
	private int transitionCount = 0;

	private int peakTimes[] = new int[12];
	private int peakCount = 0;

	private int nextEventMinutes = 0;
	private int nextTransitionMinutes = 0;
	private int nextTime = 0;
	private int nextType = 0;
	private boolean moonOverhead = false;

	// ////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////// get moon phase
	// name
	public static String getMoonPhaseName(int year, int month, int day) {

		// compute the phase number
		AstronomyCalculator calc = new AstronomyCalculator();
		double phaseNumber = calc.computeMoonPhase(year, month, day);

		// get the name of the phase
		String phaseName = new String("");
		if (phaseNumber < 0.033)
			phaseName += "new moon";
		else if (phaseNumber < 0.250)
			phaseName += "recent new moon";
		else if (phaseNumber < 0.466)
			phaseName += "approaching full moon";
		else if (phaseNumber < 0.533)
			phaseName += "full moon";
		else if (phaseNumber < 0.750)
			phaseName += "recent full moon";
		else if (phaseNumber < 0.966)
			phaseName += "approaching new moon";
		else
			phaseName += "new moon";

		// return the value
		return phaseName;
	}

	// /////////////////////////////////////////////////////////////////// get
	// moon rating
	public static int getMoonRating(int year, int month, int day) {

		// compute the phase number
		AstronomyCalculator calc = new AstronomyCalculator();
		double phaseNumber = calc.computeMoonPhase(year, month, day);
		int phaseInt = (int) (phaseNumber * 60);

		int moonRating = 1;
		switch (phaseInt) {
		case 0:
		case 1:
		case 29:
		case 30:
		case 31:
		case 59:
		case 60:
			moonRating = 4;
			break;
		case 25:
		case 26:
		case 53:
		case 54:
			moonRating = 2;
			break;
		case 27:
		case 28:
		case 32:
		case 33:
			moonRating = 3;
			break;
		case 2:
		case 3:
		case 57:
		case 58:
			moonRating = 3;
			break;
		case 4:
		case 5:
		case 55:
		case 56:
			moonRating = 2;
			break;
		}
		return moonRating;
	}

	// /////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////// is valid minute
	private static boolean isValidMinute(int time) {
		return time > 0 && time < 24 * 60;
	}

	// ////////////////////////////////////////////////////////// days in month
	private static int daysInMonth(int month, int year) {
		int daysInMonth;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			daysInMonth = 31;
			break;
		case 2:
			daysInMonth = (year % 4 == 0 ? 29 : 28);
			break;
		default:
			daysInMonth = 30;
			break;
		}
		return daysInMonth;
	}

	// /////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////// find next
	// event after specified hour
	public final int findNextEventForHour(int hour) {

		// convert specified time to minutes
		int specifiedMinutes = hour * MINUTES_PER_HOUR;

		// get the next moon transit time after the specified time
		nextEventMinutes = 0;
		int i;
		for (i = 0; i < peakCount; i++) {
			if (peakTimes[i] >= specifiedMinutes)
				break;
		}
		if (i < peakCount) {
			nextEventMinutes = peakTimes[i];
		}

		// get the next moon rise/set time after the specified time
		nextTransitionMinutes = 0;
		for (i = 0; i < transitionCount; i++) {
			if (transitionTimes[i] >= specifiedMinutes)
				break;
		}
		if (i < transitionCount) {
			nextTransitionMinutes = transitionTimes[i];

			// determine if a moon event is an overhead event
			if (transitionIsRise[i])
				moonOverhead = true;
			else
				moonOverhead = false;
		}

		// return either moon event or the transition based on the next minutes
		// determined above. The minutes for the nearest event have to be
		// adjusted for the base minutes
		nextType = NO_EVENT;
		if (nextEventMinutes < nextTransitionMinutes) {
			nextTime = nextEventMinutes;
			nextType = MAJOR_PERIOD;
		} else {
			nextTime = nextTransitionMinutes;
			nextType = MINOR_PERIOD;
		}

		// modulo the next time by the number of minutes per day. This will
		// account for the minutes that may extend into the next calendar date.
		// This may result in ambiguous results if we go a calendar data before
		// or after the current date ...
		nextTime %= (24 * MINUTES_PER_HOUR);

		// return the type of the closest event so that the caller knows if the
		// next transition is moon rise/set or is something else
		return nextType;
	}

	// ////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////// get activity at
	// time
	public final int getActivityAt(int hour, int minute) {

		int calculatedActivity = NO_EVENT;
		int currentMinutes = (hour * MINUTES_PER_HOUR + minute);

		for (int i = 0; i < peakCount; i++) {
			if (Math.abs(currentMinutes - peakTimes[i]) < MINUTES_PER_HOUR) {
				calculatedActivity = MAJOR_PERIOD;
				return calculatedActivity;
			}
		}
		for (int i = 0; i < transitionCount; i++) {
			if (Math.abs(currentMinutes - transitionTimes[i]) < 30) {
				calculatedActivity = MINOR_PERIOD;
				break;
			}
		}
		return calculatedActivity;
	}

	// ////////////////////////////////////////////////////////// compute events
	public final void computeEvents(int year, int month, int day,
			double latitude, double longitude, int timeZone,
			boolean daylightSaving) {

		// get a calculator so that we don't have to do lots of new up things
		AstronomyCalculator calc = new AstronomyCalculator();

		// clear the event information
		period1StartHour = -1;
		period1StartMinute = -1;
		period2StartHour = -1;
		period2StartMinute = -1;
		minor1StartHour = -1;
		minor1StartMinute = -1;
		minor2StartHour = -1;
		minor2StartMinute = -1;
		period1EndHour = -1;
		period1EndMinute = -1;
		period2EndHour = -1;
		period2EndMinute = -1;
		minor1EndHour = -1;
		minor1EndMinute = -1;
		minor2EndHour = -1;
		minor2EndMinute = -1;
		peakCount = 0;
		transitionCount = 0;
		for (int i = 0; i < 12; i++)
			transitionIsRise[i] = false;

		// Loop through the current, previous and next days compiling a list of
		// transitions from moon up to moon down and vice versa. This will be
		// used to determine the peak moon critters activity times.
		int endDay = 0;
		int endMonth = 0;
		int endYear = 0;
		for (int j = 0; j < 3; j++) {
			switch (j) {

			// Set parameters for the previous day
			case 0:
				endDay = day - 1;
				if (endDay <= 0) {
					endMonth = month - 1;
					if (endMonth <= 0) {
						endMonth = 12;
						endYear = year - 1;
					} else {
						endYear = year;
					}
					endDay = daysInMonth(endMonth, endYear);
				} else {
					endMonth = month;
					endYear = year;
				}

				// Compute the rise and set times for the previous date
				calc.computeRiseSet(endYear, endMonth, endDay, latitude,
						longitude, -timeZone, daylightSaving);

				// Add the rise and set times, adjusted to the previous day,
				// to the transition time list
				if (calc.getRiseHour() >= 0) {
					transitionCount++;
					int riseMinutes = calc.getRiseHour() * MINUTES_PER_HOUR
							+ calc.getRiseMinute() - 1440;
					transitionTimes[transitionCount - 1] = riseMinutes;
					transitionIsRise[transitionCount - 1] = true;
				}
				if (calc.getSetHour() >= 0) {
					transitionCount++;
					int setMinutes = calc.getSetHour() * MINUTES_PER_HOUR
							+ calc.getSetMinute() - 1440;
					transitionTimes[transitionCount - 1] = setMinutes;
					transitionIsRise[transitionCount - 1] = false;
				}
				break;

			// Set parameters for the current day
			case 1:

				// Compute the rise and set times for the current date
				calc.computeRiseSet(year, month, day, latitude, longitude,
						-timeZone, daylightSaving);

				// Add the rise and set times, adjusted to the current day,
				// to the transition time list
				if (calc.getRiseHour() >= 0) {
					transitionCount++;
					int riseMinutes = calc.getRiseHour() * MINUTES_PER_HOUR
							+ calc.getRiseMinute();
					transitionTimes[transitionCount - 1] = riseMinutes;
					transitionIsRise[transitionCount - 1] = true;
				}
				if (calc.getSetHour() >= 0) {
					transitionCount++;
					int setMinutes = calc.getSetHour() * MINUTES_PER_HOUR
							+ calc.getSetMinute();
					transitionTimes[transitionCount - 1] = setMinutes;
					transitionIsRise[transitionCount - 1] = false;
				}
				break;

			// Set parameters for the next day
			case 2:
				endDay = day + 1;
				if (endDay > daysInMonth(month, year)) {
					endDay = 1;
					endMonth = month + 1;
					if (endMonth > 12) {
						endMonth = 1;
						endYear = year + 1;
					} else {
						endYear = year;
					}
				} else {
					endMonth = month;
					endYear = year;
				}

				// Compute the rise and set times for the next date
				calc.computeRiseSet(endYear, endMonth, endDay, latitude,
						longitude, -timeZone, daylightSaving);

				// Add the rise and set times, adjusted to the next day,
				// to the transition time list
				if (calc.getRiseHour() >= 0) {
					transitionCount++;
					int riseMinutes = calc.getRiseHour() * MINUTES_PER_HOUR
							+ calc.getRiseMinute() + 1440;
					transitionTimes[transitionCount - 1] = riseMinutes;
					transitionIsRise[transitionCount - 1] = true;
				}
				if (calc.getSetHour() >= 0) {
					transitionCount++;
					int setMinutes = calc.getSetHour() * MINUTES_PER_HOUR
							+ calc.getSetMinute() + 1440;
					transitionTimes[transitionCount - 1] = setMinutes;
					transitionIsRise[transitionCount - 1] = false;
				}
				break;
			}
		}

		// sort the times in ascending sequence
		for (int i = 1; i < transitionCount; i++) {
			if (transitionTimes[i] < transitionTimes[i - 1]) {
				int interim = transitionTimes[i];
				transitionTimes[i] = transitionTimes[i - 1];
				transitionTimes[i - 1] = interim;

				boolean isRise = transitionIsRise[i];
				transitionIsRise[i] = transitionIsRise[i - 1];
				transitionIsRise[i - 1] = isRise;
			}
		}

		// calculate the times for the next moon transit between each set/rise
		// pair
		for (int i = 1; i < transitionCount; i++) {
			peakCount++;
			peakTimes[peakCount - 1] = (transitionTimes[i] + transitionTimes[i - 1]) / 2;
		}

		// count the major intervals
		int majorCount = 0;
		for (int i = 0; i < peakCount; i++) {
			int startTime = peakTimes[i] - 60;
			int endTime = peakTimes[i] + 60;
			if (isValidMinute(startTime) || isValidMinute(endTime)) {
				if (!isValidMinute(startTime))
					startTime = 0;
				if (!isValidMinute(endTime))
					endTime = 1439;
				majorCount++;
				if (majorCount == 1) {
					period1StartHour = startTime / MINUTES_PER_HOUR;
					period1StartMinute = startTime % MINUTES_PER_HOUR;
					period1EndHour = endTime / MINUTES_PER_HOUR;
					period1EndMinute = endTime % MINUTES_PER_HOUR;
				} else if (majorCount == 2) {
					period2StartHour = startTime / MINUTES_PER_HOUR;
					period2StartMinute = startTime % MINUTES_PER_HOUR;
					period2EndHour = endTime / MINUTES_PER_HOUR;
					period2EndMinute = endTime % MINUTES_PER_HOUR;
				}
			}
		}

		// count the minor intervals
		int minorCount = 0;
		for (int i = 0; i < transitionCount; i++) {
			int startTime = transitionTimes[i] - 30;
			int endTime = transitionTimes[i] + 30;
			if (isValidMinute(startTime) || isValidMinute(endTime)) {
				if (!isValidMinute(startTime))
					startTime = 0;
				if (!isValidMinute(endTime))
					endTime = 1439;
				minorCount++;
				if (minorCount == 1) {
					minor1StartHour = startTime / MINUTES_PER_HOUR;
					minor1StartMinute = startTime % MINUTES_PER_HOUR;
					minor1EndHour = endTime / MINUTES_PER_HOUR;
					minor1EndMinute = endTime % MINUTES_PER_HOUR;
				} else if (minorCount == 2) {
					minor2StartHour = startTime / MINUTES_PER_HOUR;
					minor2StartMinute = startTime % MINUTES_PER_HOUR;
					minor2EndHour = endTime / MINUTES_PER_HOUR;
					minor2EndMinute = endTime % MINUTES_PER_HOUR;
				}
			}
		}
	}

	// /////////////////////////////////////////////////////// getters/setters
	public final int getPeriod1StartHour() {
		return period1StartHour;
	}

	public final int getPeriod1StartMinute() {
		return period1StartMinute;
	}

	public final int getPeriod2StartHour() {
		return period2StartHour;
	}

	public final int getPeriod2StartMinute() {
		return period2StartMinute;
	}

	public final int getMinor1StartHour() {
		return minor1StartHour;
	}

	public final int getMinor1StartMinute() {
		return minor1StartMinute;
	}

	public final int getMinor2StartHour() {
		return minor2StartHour;
	}

	public final int getMinor2StartMinute() {
		return minor2StartMinute;
	}

	public final int getPeriod1EndHour() {
		return period1EndHour;
	}

	public final int getPeriod1EndMinute() {
		return period1EndMinute;
	}

	public final int getPeriod2EndHour() {
		return period2EndHour;
	}

	public final int getPeriod2EndMinute() {
		return period2EndMinute;
	}

	public final int getMinor1EndHour() {
		return minor1EndHour;
	}

	public final int getMinor1EndMinute() {
		return minor1EndMinute;
	}

	public final int getMinor2EndHour() {
		return minor2EndHour;
	}

	public final int getMinor2EndMinute() {
		return minor2EndMinute;
	}

	public final int getNextEventHour() {
		return nextEventMinutes % (24 * MINUTES_PER_HOUR) / MINUTES_PER_HOUR;
	}

	public final int getNextEventMinute() {
		return nextEventMinutes % MINUTES_PER_HOUR;
	}

	public final String getNextEventLabel() {
		final String overheadLabel = "Moon overhead";
		final String underfootLabel = "Moon underfoot";
		return (nextTransitionMinutes < nextEventMinutes ? (moonOverhead ? overheadLabel
				: underfootLabel)
				: (moonOverhead ? underfootLabel : overheadLabel));
	}

	public final int getNextTime() {
		return nextTime;
	}

	public final int findNextEventAtTime(int hour, int minute) {

		// convert specified time to minutes
		int specifiedMinutes = hour * MINUTES_PER_HOUR + minute;

		// get the next moon transit time after the specified time. If the
		// specified time is in the middle of the event, it won't be counted
		// because we are specifying the true current time and not the hour for
		// the event as above
		nextEventMinutes = 0;
		int i;
		for (i = 0; i < peakCount; i++) {
			if (peakTimes[i] - 60 >= specifiedMinutes)
				break;
		}
		if (i < peakCount) {
			nextEventMinutes = peakTimes[i] - 60;
		}

		// get the next moon rise/set time after the specified time
		nextTransitionMinutes = 0;
		for (i = 0; i < transitionCount; i++) {
			if (transitionTimes[i] - 30 >= specifiedMinutes)
				break;
		}
		if (i < transitionCount) {
			nextTransitionMinutes = transitionTimes[i] - 30;

			// determine if a moon event is an overhead event
			if (transitionIsRise[i])
				moonOverhead = true;
			else
				moonOverhead = false;
		}

		// return either moon event or the transition based on the next minutes
		// determined above. The minutes for the nearest event have to be
		// adjusted for the base minutes
		nextType = NO_EVENT;
		if (nextEventMinutes < nextTransitionMinutes) {
			nextTime = nextEventMinutes;
			nextType = MAJOR_PERIOD;
		} else {
			nextTime = nextTransitionMinutes;
			nextType = MINOR_PERIOD;
		}

		// modulo the next time by the number of minutes per day. This will
		// account for the minutes that may extend into the next calendar date.
		// This may result in ambiguous results if we go a calendar data before
		// or after the current date ...
		nextTime %= (24 * MINUTES_PER_HOUR);

		// return the type of the closest event so that the caller knows if the
		// next transition is moon rise/set or is something else
		return nextType;
	}
}
