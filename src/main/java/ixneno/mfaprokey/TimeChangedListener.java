package ixneno.mfaprokey;

import android.widget.TextView;
import android.widget.TimePicker;

final class TimeChangedListener implements TimePicker.OnTimeChangedListener {

	mfa activity;
	
	TimeChangedListener(mfa activity) {
		this.activity = activity;
	}
	
	public final void onTimeChanged(final TimePicker picker, int hour, int minute) {
		
		if (activity.ignoreNextTimeChange) {
			// The change came from our own setCurrentHour/setCurrentMinute call
			activity.ignoreNextTimeChange = false;
		} else { // The user changed the time
			
		
				activity.loadSettings();
				
				boolean dayChange = false;
				
				// The picker wrapped the minutes without moving the hour, for example 10:59 to
				// 10:00, which becomes 11:00.
				if (minute == 0 && activity.minute == 59) {
					hour++;
					dayChange = true;
				}
				if (minute == 59 && activity.minute == 0) {
					hour--;
					dayChange = true;
				}
				// Hour -1 or 24 marks a step across midnight and is handled by the day rollover
				// below.
				if (hour == 11 && activity.hour == 0) { // midnight to just before
					hour = -1;
					dayChange = true;
				}
				if (hour == 12 && activity.hour == 23) { // just before midnight to midnight
					hour = 24;
					dayChange = true;
				}
				
				// For example, 23:59 on Dec 31 rolling to 00:00 becomes Jan 1 of the next year.
				if ((hour == 0 && activity.hour == 23) || hour > 23) {
					
					// 23:59 -> next day 00:00
					//  hour #23 --> #0 
					
					activity.day++;
					if (activity.day > activity.daysInMonth(activity.month, activity.year)) {
						activity.day = 1;
						activity.month++;
						if (activity.month > 12) {
							// New year!
							activity.month = 1;
							activity.year++;
						}
					}
					activity.saveDate();
					dayChange = true;
					hour = 0;	
					
				} else {
					
					if ((hour == 23 && activity.hour == 0) || hour < 0) {
						
						// 0:00 -> previous day 23:59
						//  hour #0 --> #23
						
						activity.day--;
						if (activity.day <= 0) {
							activity.month--;
							if (activity.month <= 0) {
								activity.month = 12;
								activity.year--;
							}
							activity.day = activity.daysInMonth(activity.month, activity.year);
						}
						activity.saveDate();
						dayChange = true;
						hour = 23;
					} else {
						
						// Crossing noon in the picker's 11/0 and 12/23 jumps is corrected to 12 or
						// 11 on the same date.
						if (hour == 0 && activity.hour == 11) {
							// 11:xx -> 12:xx
							//  hour #11 -> #12
							
							
							activity.saveDate();
							dayChange = true;							
							hour = 12;							
						} else {
							if (hour == 23 && activity.hour == 12) {
								// 12:xx -> 11:xx
								//  hour #12 -> #11
								
								activity.saveDate();
								dayChange = true;
								hour = 11;
							}

					}
				}
			}
			
			activity.hour = hour;
			activity.minute = minute;
			activity.saveTime();
			// Despite its name, dayChange is set for every hour correction. It pushes the
			// corrected time back into the picker.
			if (dayChange) {
				// The flag is set before each setter, so any callback it triggers is not handled
				// as a user edit.
				activity.ignoreNextTimeChange = true;
				picker.setCurrentHour(activity.hour);		
				activity.ignoreNextTimeChange = true;
				picker.setCurrentMinute(activity.minute);
				// a setter that leaves its value as it was calls back nothing, so the flag
				// would swallow the user's next change
				activity.ignoreNextTimeChange = false;
			}
			
			TextView text = (TextView)activity.findViewById(R.id.TimePickerWeatherText);
			if (text != null) {
				activity.saveTime(); // So that we have all the new info
				String prefix = activity.buildWeatherText(false, true);
				activity.computeTrends();
				text.setText(prefix + "\n" + FishingModel.getTrendText());
				text.append("\n");
				text.append(activity.getLabel());
				text.append("\n");
				text.append(activity.describeConditions(false));
				
				
			}
			
			TextView tView = (TextView)activity.findViewById(R.id.PickTimeDateText);
			if (tView != null) {
				tView.setText("Pick the time when you'll be fishing on ");
				tView.append(activity.month + "/" + activity.day + "/" + activity.year + ":");
			}
			
			WeatherImage image = (WeatherImage)activity.findViewById(R.id.PickTimeWeatherImage);
			activity.showWeatherImage(image); // Load Image

		}
		
	} // end fn
	
}
