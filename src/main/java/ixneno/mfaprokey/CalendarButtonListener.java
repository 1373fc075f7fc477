/*
 * Forwards each click on the view it is attached to straight to the mfa activity's
 * ClickCalendarButton, passing the clicked view.
 */
package ixneno.mfaprokey;

import android.view.View;

final class CalendarButtonListener implements View.OnClickListener {

	mfa	activity;
	
	CalendarButtonListener(mfa activity) {
		this.activity = activity;
	}
	
	
	public final void onClick(View v) {
		activity.ClickCalendarButton(v);
		
	}

}
