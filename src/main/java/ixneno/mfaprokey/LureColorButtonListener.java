/*
 * Routes each click on the attached view to the mfa activity's ClickLureColorButton, passing the
 * clicked view along.
 */
package ixneno.mfaprokey;

import android.view.View;

final class LureColorButtonListener implements View.OnClickListener {

	mfa	activity;
	
	LureColorButtonListener(mfa activity) {
		this.activity = activity;
	}
	
	
	public final void onClick(View v) {
		activity.ClickLureColorButton(v);
		
	}

}
