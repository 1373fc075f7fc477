/*
 * Follows a first launch: the "Working..." dialog, then the refusal dialog over screen 0, then on
 * past it to the terms screen (28) and the main menu (29), which has no dialog left open.
 */
package ixneno.mfaprokey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start: the licence refusal, then the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@Test
	public void startShowsTheLicenceRefusalThenTheMainMenu() throws Exception {
		mfa app = AppHost.start();
		boolean working = false;
		// After settling, the Working dialog may already be closed, so every dialog shown so far
		// is searched, not only the open one.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			working |= "Working...".contentEquals(shadowOf(dialog).getTitle());
		}
		assertTrue(working);
		AlertDialog refusal = (AlertDialog) AppHost.openDialog();
		assertEquals("This App is Currently Disabled", shadowOf(refusal).getTitle().toString());
		assertEquals(0, app.currentScreen);
		// With a dialog open, the back step dismisses that dialog instead of pressing back on the
		// activity.
		AppHost.step(app, "back");
		AppHost.step(app, "click:ClickStart");
		assertEquals(28, app.currentScreen);
		AppHost.step(app, "click:ClickAcceptTerms");
		assertEquals(29, app.currentScreen);
		assertTrue(AppHost.screen(app).contains("Pro Version 1.0"));
		assertEquals(null, AppHost.openDialog());
	}
}
