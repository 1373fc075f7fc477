/*
 * Drives the mfa activity through AppHost with semicolon-separated steps ("back", "click:" with a
 * name, "gps:" with latitude and longitude) and checks the ad it ends up with. Two tests follow
 * the full and quick plans and compare the ad fields with the chosen lure type and species,
 * including whether the shop link view exists and the view intent it starts. One test feeds
 * AdFetchTask a reply from a local HTTP server. One test swaps a static message in
 * stubs.AppStandIn and restores it afterwards.
 */
package ixneno.mfaprokey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ads and the server message. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
	/**
	 * Captures the percent after a newline and an opening bracket, so "Walleye\n(72% - good)"
	 * yields 72.
	 */
	private static final Pattern SCORE = Pattern.compile("\\n\\((\\d+)%");

	@Test
	public void fullPlanStrategyShowsTheShopLinkForItsLureAndSpecies() throws Exception {
		mfa app = run(AppHost.start(), "back;click:ClickStart;click:ClickAcceptTerms;click:ClickFullPlan;gps:44.98,-93.26;"
				+ "click:ClickFishHere;click:Medium lake;" + PlanJobsTest.LATER + ";click:Same water as last time;"
				+ "click:Next;click:Show only likely species");
		pickBest(app);
		AppHost.step(app, "click:OnClickNext");
		// Keeps choosing while the screen number is 21 to 26, at most six more times, so a screen
		// that never advances cannot loop forever.
		for (int i = 0; i < 6 && app.currentScreen >= 21 && app.currentScreen < 27; i++)
			pickBest(app);
		assertEquals(27, app.currentScreen);
		// the query's lure type and species reached the stand-in, whose answer fills the ad fields
		assertEquals(String.valueOf(app.lureType), app.adLureType);
		assertEquals(String.valueOf(app.targetSpecies), app.adSpecies);
		assertEquals("Stand-in lure " + app.lureType, app.lureName);
		assertEquals("Stand-in tip:\nfish the shade.", app.adviceText);
		// The same expected text is compared with the stored field and with the data of the
		// started intent.
		String url = "http://www.ads-service.example/shop?lure=" + app.lureType + "&species=" + app.targetSpecies;
		assertEquals(url, app.adLinkUrl);
		View link = AppHost.find(app, "Shop For\nLures");
		assertTrue(link instanceof TextViewAd);
		link.performClick();
		// Robolectric records activities started from the application, and this returns the one
		// the link click started.
		Intent shop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertEquals(url, shop.getDataString());
	}

	@Test
	public void quickPlanShowsNoShopLinkWithoutBrandNameLures() throws Exception {
		mfa app = run(AppHost.start(), "back;click:ClickStart;click:ClickAcceptTerms;click:ClickOptions;click:Name Brand Lures;"
				+ "click:ClickFilterDone;click:ClickQuickPlan;gps:44.98,-93.26;click:ClickFishHere;click:Medium lake;click:Same water as last time");
		assertEquals(32, app.currentScreen);
		assertEquals(String.valueOf(app.lureType), app.adLureType);
		// find gives null when no view shows this text, so a null here means no shop link was
		// built.
		assertNull(AppHost.find(app, "Shop For\nLures"));
		assertTrue(AppHost.screen(app).contains("Quick Plan for"));
	}

	@Test
	public void adReplyLongerThanOneReadIsParsedWhole() throws Exception {
		mfa app = AppHost.start();
		// a long tip puts the lure type and species past the first 1024 bytes; sent in two writes
		String tip = "Stand-in tip: fish the shade. ".repeat(40);
		String head = "network=\"standin\"\ntext=\"" + tip + "\"\n";
		String tail = "luretype=\"3\"\ntargetspecies=\"5\"\n";
		// Port 0 lets the system choose a free port, which is read back from getAddress() to build
		// the request URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mfaga.php", exchange -> {
			// A length of 0 tells HttpServer to send the body chunked with no fixed length, so
			// both writes go out as they are made.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(head.getBytes(StandardCharsets.UTF_8));
				out.flush();
				out.write(tail.getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		try {
			AdFetchTask task = new AdFetchTask();
			task.setActivity(app);
			task.setLayout(new LinearLayout(app));
			task.execute(new URL[] { new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/mfaga.php") });
			AppHost.settle(app);
			// An empty errorLog together with the three fields shows that both halves of the reply
			// were read and parsed.
			assertEquals("", task.errorLog);
			assertEquals(tip, app.adviceText);
			assertEquals("3", app.adLureType);
			assertEquals("5", app.adSpecies);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void serverMessageIsNeverAskedBehindTheRefusedLicenceCheck() throws Exception {
		// a message that would open the store, were the check passed and mfasm.php asked
		String before = stubs.AppStandIn.message;
		stubs.AppStandIn.message = "New version ?v=999";
		try {
			mfa app = AppHost.start();
			AlertDialog dialog = (AlertDialog) AppHost.openDialog();
			assertEquals("This App is Currently Disabled", shadowOf(dialog).getTitle().toString());
			assertEquals(stubs.AppStandIn.disabledMessage, shadowOf(dialog).getMessage().toString());
			SharedPreferences prefs = app.getSharedPreferences("MFAPrefs", 0);
			// The refusal text is also stored under ValidationError in MFAPrefs, while no AdUrl is
			// saved.
			assertEquals(stubs.AppStandIn.disabledMessage, prefs.getString("ValidationError", null));
			assertNull(prefs.getString("AdUrl", null));
			// No started activity means the message that would open the store was never acted on.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			// The message is static, so it is put back here even when an assertion fails, and
			// later tests see the old value.
			stubs.AppStandIn.message = before;
		}
	}

	private static mfa run(mfa app, String steps) throws Exception {
		AppHost.steps(app, steps);
		return app;
	}

	/** Clicks the option with the highest score ("name\n(NN% - ...)"). */
	private static void pickBest(mfa app) throws Exception {
		View best = null;
		int bestScore = -1;
		for (View view : buttons(app.findViewById(android.R.id.content), new java.util.ArrayList<>())) {
			Matcher m = SCORE.matcher(((TextView) view).getText());
			// A strict comparison keeps the first view found among equal scores.
			if (m.find() && Integer.parseInt(m.group(1)) > bestScore) {
				bestScore = Integer.parseInt(m.group(1));
				best = view;
			}
		}
		// If no view carried a score, best is still null and this throws, which fails the test.
		best.performClick();
		AppHost.settle(app);
	}

	private static java.util.List<View> buttons(View view, java.util.List<View> out) {
		// A view that is not visible is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) return out;
		if (view instanceof TextView && view.isClickable()) out.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) buttons(((ViewGroup) view).getChildAt(i), out);
		return out;
	}
}
