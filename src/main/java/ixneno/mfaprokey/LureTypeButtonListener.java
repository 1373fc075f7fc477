/*
 * Routes each click on the attached view to the mfa activity's ClickLureTypeButton, passing the
 * view.
 */
package ixneno.mfaprokey;

import android.view.View;

final class LureTypeButtonListener implements View.OnClickListener {

	mfa	activity;
	
	LureTypeButtonListener(mfa activity) {
		this.activity = activity;
	}
	
	
	public final void onClick(View v) {
		activity.ClickLureTypeButton(v);
		
	}

}
