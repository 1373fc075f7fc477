/*
 * Handles a date change in the DatePicker by storing the picked date on the mfa activity,
 * rebuilding the weather and trend text, and drawing a weather image. The image is for noon of
 * that day, or for the current hour when the app was last used today and it is past noon. Because
 * showWeatherImage reads the saved time, hour and minute are overwritten and saved, then restored
 * and saved again.
 */
package ixneno.mfaprokey;

import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

final class DatePickerListener implements DatePicker.OnDateChangedListener {
	
	mfa activity;
	
	DatePickerListener(mfa activity) {
		this.activity = activity;
	}
	
	
	public final void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		
		// The date is read from the DatePicker found by ID, not from the callback's arguments.
		DatePicker picker = (DatePicker)activity.findViewById(R.id.DatePicker);
			
		activity.loadSettings();
			
		TextView text = (TextView)activity.findViewById(R.id.DatePickerWeatherText);
		// DatePicker months count from 0, so adding 1 stores 1 to 12, e.g. March arrives as 2 and
		// is stored as 3.
		activity.month = picker.getMonth() + 1;
		activity.year = picker.getYear();
		activity.day = picker.getDayOfMonth();
		activity.saveDate();
		String prefix = activity.buildWeatherText(true, true);
		activity.computeTrends();
		text.setText(prefix + "\n" + FishingModel.getTrendText());
		text.append("\n");
		text.append(activity.getLabel());
		text.append("\n");
		text.append(activity.describeConditions(false));
		
		WeatherImage image = (WeatherImage)activity.findViewById(R.id.PickDateWeatherImage);
			
		// Save the current date and time
		int oHour = activity.hour;
		int oMinute = activity.minute;
		int oDay = activity.day;
		int oMonth = activity.month;
		int oYear = activity.year;
		activity.hour = 12; // noon
		activity.minute = 0;
		
		// Worked case: at 15:40 the image is drawn for 15:00, because minute stays 0. At 09:30 it
		// stays at noon.
		if (activity.isLastUsedToday()) {
			int nHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			if (nHour > 12) activity.hour = nHour; // past noon, so use current hour

		}
		
		activity.saveTime(); // So that showWeatherImage will see what we want
			
		activity.showWeatherImage(image);
			
		// Restore the date and time
		activity.hour = oHour;
		activity.minute = oMinute;
		activity.day = oDay;
		activity.month = oMonth;
		activity.year = oYear;
		activity.saveTime();
		activity.saveDate();

			
	}

}
