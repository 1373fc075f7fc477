/*
 * Routes each click on the attached view to the mfa activity's ClickStartOver, passing the view.
 */
package ixneno.mfaprokey;

import android.view.View;

final class StartOverListener implements View.OnClickListener {

	mfa	activity;
	
	StartOverListener(mfa activity) {
		this.activity = activity;
	}
	
	
	public final void onClick(View v) {
		activity.ClickStartOver(v);
		
	}

}
