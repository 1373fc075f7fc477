/*
 * Formats a 24-hour hour and minute as a 12-hour clock string with a two-digit minute and an AM or
 * PM suffix.
 */
package ixneno.mfaprokey;

public final class TimeFormatter
{
    private int hour = 0;
    private int minute = 0;

    TimeFormatter(final int hourOfDay, final int minuteOfHour)
    {
	hour = hourOfDay;
	minute = minuteOfHour;
    }

    final String formatTime()
    {
	// Hours 0 and 12 both show as 12; for example, 13:07 gives 1:07 PM.
	int displayHour = hour % 12;
	if (displayHour == 0)
	{
	    displayHour = 12;
	}

	String returnText = displayHour + ":"
		+ String.format("%02d", minute);
	if (hour >= 12)
	{
	    returnText += " PM";
	} else
	{
	    returnText += " AM";
	}
	return returnText;
    }
}
