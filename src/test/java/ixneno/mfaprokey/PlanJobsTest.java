/*
 * Robolectric tests of the full plan: target species (screen 19), activity report (20, with the
 * explanation on 36), structure, cover, technique, lure, size and colour, ending in the strategy
 * (27). They also test the quick plan (32). toSpecies builds each starting point by unchecking the
 * given boxes in Options, then taking a GPS location, a medium lake, the conditions route and a
 * water temperature. first reads the label of a table's first button so a test can click it
 * without knowing its name. ForecastJobsTest reuses LATER.
 */
package ixneno.mfaprokey;

import static ixneno.mfaprokey.AppHost.prefs;
import static ixneno.mfaprokey.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Target species, activity report, full plan and quick plan. */
@RunWith(RobolectricTestRunner.class)
public class PlanJobsTest {
	/** "Another day or time" at a fixed date and hour that no forecast covers, so the weather is given by hand (9 to 12). */
	static final String LATER = "click:ClickFishFuture;date:2025-06-15;click:OnClickNext;time:12:00;click:OnClickNext;"
			+ "click:ClickWeatherNormal;click:ClickSkyPartlyCloudy;click:ClickWindSpeedBreeze;click:ClickWindDirectionSouth";

	/** New water conditions: normal and stable, stained (5 ft) and green. */
	static final String WATER = "click:ClickNewConditions;click:ClickNormalWaterLevel;click:ClickStableWaterLevel;"
			+ "click:ClickClarity5;click:ClickWaterColorGreen";

	/** From the start to the target species (19), the given boxes unchecked in Options, the water temperature set. */
	private static mfa toSpecies(int waterTemp, String... unchecked) throws Exception {
		// The default route is LATER followed by WATER.
		return toSpecies(LATER + ";" + WATER, waterTemp, unchecked);
	}

	/** The same, by the given route from the date to the water colour. */
	private static mfa toSpecies(String conditions, int waterTemp, String... unchecked) throws Exception {
		mfa app = AppHost.start();
		AppHost.steps(app, "back", "click:ClickStart", "click:ClickAcceptTerms", "click:ClickOptions");
		// A click toggles each named box, turning it off in Options.
		for (String box : unchecked) AppHost.step(app, "click:" + box);
		// "type:TempPicker=" enters the water temperature. Next then leads to the target species
		// screen.
		AppHost.steps(app, "click:ClickFilterDone", "click:ClickFullPlan", "gps:44.9,-93.2", "click:ClickFishHere",
				"click:ClickTypeMediumLake", conditions, "click:ClickWaterTempPlus", "type:TempPicker=" + waterTemp,
				"click:ClickWaterTempNext");
		return app;
	}

	/** The first line of the first button the screen made in this table. */
	private static String first(mfa app, int table) {
		// The first line of the button text is its label, which "click:" can then find.
		return text(app, ((TableLayout) app.findViewById(table)).getChildAt(0).getId()).split("\n")[0];
	}

	private static String dialogMessage() {
		return shadowOf((AlertDialog) AppHost.openDialog()).getMessage().toString();
	}

	@Test
	public void targetSpeciesListsTheLikelyOnesWithTheirRating() throws Exception {
		mfa app = toSpecies(65);
		assertEquals(19, app.currentScreen);
		CheckBox likely = app.findViewById(R.id.check_likely_species);
		// Only likely species are shown by default.
		assertTrue(likely.isChecked());
		TableLayout table = app.findViewById(R.id.DynamicTableLayout);
		int shown = table.getChildCount();
		assertTrue(shown > 1);
		for (int i = 0; i < shown; i++) {
			String button = ((TextView) table.getChildAt(i)).getText().toString();
			// The percentage between '(' and '%' is parsed: a label "Walleye (72%)" gives 72. Each
			// shown species must rate at least 50.
			assertTrue(button, Integer.parseInt(button.substring(button.indexOf('(') + 1, button.indexOf('%'))) >= 50);
		}
		AppHost.step(app, "click:Show only likely species");
		// Unchecking the box shows all 27 species and saves the choice as false.
		assertEquals(27, table.getChildCount());
		assertFalse(prefs(app).getBoolean("ShowOnlyLikelySpecies", true));
		AppHost.step(app, "click:walleye");
		assertEquals(20, app.currentScreen);
		// Walleye is saved as TargetSpecies 10, and the report opens titled for it.
		assertEquals(10, prefs(app).getInt("TargetSpecies", -1));
		assertEquals("Activity Forecast for Walleye", text(app, R.id.ActivityReportTitle));
	}

	@Test
	public void noLikelySpeciesGivesTheAlert() throws Exception {
		ArrayList<String> others = new ArrayList<>();
		for (int i = 0; i < 27; i++) {
			// Unchecks every species except index 24. Water at 99 F then leaves none likely.
			if (i != 24) others.add(ConditionLabels.speciesNames[i]);
		}
		// Only coho salmon, in water at 99 F
		mfa app = toSpecies(99, others.toArray(new String[0]));
		assertEquals(19, app.currentScreen);
		assertTrue(dialogMessage().startsWith("No likely species found."));
		// With no likely species the table stays empty and only the alert explains why.
		assertEquals(0, ((TableLayout) app.findViewById(R.id.DynamicTableLayout)).getChildCount());
	}

	@Test
	public void activityReportShiftsItsWindowAndExplains() throws Exception {
		mfa app = toSpecies(65);
		String species = first(app, R.id.DynamicTableLayout);
		AppHost.step(app, "click:" + species);
		assertEquals(20, app.currentScreen);
		// The report window holds 13 hourly entries.
		assertEquals(13, app.hourlyActivity.size());
		ArrayList<Object> before = new ArrayList<Object>(app.hourlyActivity);
		String second = text(app, R.id.ActivityChartCol02);
		AppHost.step(app, "click:ClickStartLater");
		assertEquals(13, app.hourlyActivity.size());
		// Starting an hour later drops the first entry and adds one at the end: old entries 1 to
		// 12 become new 0 to 11. The second column's text moves into the first.
		assertEquals(before.subList(1, 13), app.hourlyActivity.subList(0, 12));
		assertEquals(second, text(app, R.id.ActivityChartCol01));
		AppHost.steps(app, "click:ClickStartEarlier", "click:ClickStartEarlier");
		// Two steps earlier from one later is one earlier than the start, so old entries 0 to 11
		// are now 1 to 12.
		assertEquals(before.subList(0, 12), app.hourlyActivity.subList(1, 13));
		AppHost.step(app, "click:ClickActivityExplanation");
		assertEquals(36, app.currentScreen);
		String title = ConditionLabels.speciesTitles[app.targetSpecies] + " Activity at ";
		assertTrue(text(app, R.id.ActivityExplanationTitle).startsWith(title));
		assertTrue(text(app, R.id.ActivityReportText).contains("Overall"));
		AppHost.step(app, "back");
		assertEquals(20, app.currentScreen);
	}

	@Test
	public void activityReportEarlierFromMidnightOnTheFirstGoesToTheMonthBefore() throws Exception {
		// the window starts at 0:00 on 1 March, so an hour earlier is 23:00 on 28 February
		mfa app = toSpecies(LATER.replace("2025-06-15", "2025-03-01").replace("12:00", "00:30") + ";" + WATER, 65);
		// The species screen may be skipped; if it shows, the first listed species is taken.
		if (app.currentScreen == 19) AppHost.step(app, "click:" + first(app, R.id.DynamicTableLayout));
		assertEquals(20, app.currentScreen);
		AppHost.step(app, "click:ClickStartEarlier");
		assertEquals(23, app.hour);
		assertEquals(28, app.day);
		assertEquals(2, app.month);
		// Stepping back from midnight on the first must roll the hour, day, month and year
		// together.
		assertEquals(2025, app.year);
	}

	@Test
	public void fullPlanEndsInTheStrategyAndBaitsSkipTheColour() throws Exception {
		mfa app = toSpecies(65);
		AppHost.steps(app, "click:Show only likely species", "click:northern pike", "click:OnClickNext");
		assertEquals(21, app.currentScreen);
		AppHost.step(app, "click:" + first(app, R.id.StructureTableLayout));
		assertEquals(22, app.currentScreen);
		AppHost.step(app, "click:" + first(app, R.id.CoverTableLayout));
		// The technique screen, 23, does not always appear, so it is clicked through only when
		// shown.
		if (app.currentScreen == 23) AppHost.step(app, "click:" + first(app, R.id.TechniqueTableLayout));
		assertEquals(24, app.currentScreen);
		AppHost.step(app, "click:Spinnerbait");
		assertEquals(26, app.currentScreen);
		int size = app.lureSize;
		// A lure, unlike a bait, leads to the colour screen, 26, with its size preset to the
		// model's recommendation.
		assertEquals(app.model.recommendedLureSize(), size);
		AppHost.step(app, "click:" + first(app, R.id.LureColorTableLayout));
		assertEquals(27, app.currentScreen);
		assertEquals("Strategy for Northern Pike:", text(app, R.id.QuickPickTitle));
		assertTrue(text(app, R.id.QuickPlanText).contains("your prospects are"));
		assertEquals(ConditionLabels.structureNames[app.structureType], text(app, R.id.QuickPickStructureText));
		assertEquals(ConditionLabels.coverNames[app.coverType], text(app, R.id.QuickPickCoverText));
		assertTrue(text(app, R.id.QuickPickDepthText).matches("(\\d+ to )?\\d+ feet deep|around \\d+ feet deep"));
		// The lure line is made from the size name, the word "inch", the colour name and the
		// lowercase lure name.
		String lure = ConditionLabels.lureSizeNames[size] + " inch " + FishingModel.lureColorNames[app.lureColor];
		assertEquals(lure + " spinnerbait", text(app, R.id.QuickPickLureText));
		for (int picture : new int[] { R.id.QuickPickStructureImage, R.id.QuickPickCoverImage,
				R.id.QuickPickLureImage }) {
			assertNotNull(((ImageView) app.findViewById(picture)).getDrawable());
		}
		// Back to the lure types; a bait has no colour screen
		AppHost.steps(app, "back", "back", "click:Sucker minnow");
		assertEquals(27, app.currentScreen);
		assertEquals(11, app.lureColor);
		assertTrue(text(app, R.id.QuickPickLureText).endsWith(" inch sucker minnow"));
		AppHost.step(app, "click:ClickNewPlan");
		// New Plan leads to screen 32.
		assertEquals(32, app.currentScreen);
	}

	@Test
	public void optionsThatScoreTooLowGiveTheErrorAndGoBack() throws Exception {
		ArrayList<String> others = new ArrayList<>();
		for (String lure : ConditionLabels.lureNames) {
			// Only Dough bait stays checked, so the chosen species and water have no lure that
			// scores high enough.
			if (!lure.equals("Dough bait")) others.add(lure);
		}
		mfa app = toSpecies(65, others.toArray(new String[0]));
		AppHost.steps(app, "click:Show only likely species", "click:northern pike", "click:OnClickNext");
		AppHost.step(app, "click:" + first(app, R.id.StructureTableLayout));
		AppHost.step(app, "click:" + first(app, R.id.CoverTableLayout));
		if (app.currentScreen == 23) AppHost.step(app, "click:" + first(app, R.id.TechniqueTableLayout));
		assertTrue(dialogMessage().startsWith("No appropriate lures or baits found."));
		// After the error the app goes back one screen, to technique (23) or to cover (22) when
		// the technique screen was skipped.
		assertTrue(app.currentScreen == 23 || app.currentScreen == 22);
	}

	@Test
	public void quickPlanAsksForALocationFirstAndChangesSpecies() throws Exception {
		mfa app = AppHost.start();
		// The quick plan needs a location first, so it opens the location screen, 2.
		AppHost.steps(app, "back", "click:ClickStart", "click:ClickAcceptTerms", "click:ClickQuickPlan");
		assertEquals(2, app.currentScreen);
		AppHost.steps(app, "gps:44.9,-93.2", "click:ClickFishHere", "click:ClickTypeMediumLake", "click:ClickSameConditions");
		assertEquals(32, app.currentScreen);
		// With no species chosen, the quick plan is for largemouth bass.
		assertEquals("Quick Plan for Largemouth Bass:", text(app, R.id.QuickPickTitle));
		assertTrue(text(app, R.id.QuickPlanText).matches("(?s).*The largemouth bass are .* your prospects are .*"));
		String structure = ConditionLabels.structureNames[app.structureType];
		assertTrue(text(app, R.id.QuickPickStructureText).startsWith(structure));
		assertTrue(text(app, R.id.QuickPickCoverText).startsWith(ConditionLabels.coverNames[app.coverType]));
		assertTrue(text(app, R.id.QuickPickLureText).contains(" inches"));
		assertTrue(text(app, R.id.QuickPickDepthText).contains("feet deep"));
		AppHost.step(app, "click:PlanChangeSpecies");
		// Screen 35 is the quick plan's species chooser. It appears only when more than one
		// species is likely, and either path ends back on the quick plan.
		if (app.currentScreen == 35) AppHost.steps(app, "click:Show only likely species", "click:walleye");
		assertEquals(32, app.currentScreen);
		String title = "Quick Plan for " + ConditionLabels.speciesTitles[app.targetSpecies] + ":";
		assertEquals(title, text(app, R.id.QuickPickTitle));
	}

	@Test
	public void quickPlanLureSizeIsAmongTheBestSizes() throws Exception {
		ArrayList<String> others = new ArrayList<>();
		for (String lure : ConditionLabels.lureNames) {
			if (!lure.equals("Hard swimbait")) others.add(lure);
		}
		// musky in muddy water (1 ft) with a hard swimbait: the best sizes run up to the largest, 10 inches
		mfa app = toSpecies(LATER + ";" + WATER.replace("Clarity5", "Clarity1"), 65, others.toArray(new String[0]));
		// Seven Backs return from the species screen to the main menu, so the quick plan runs with
		// musky saved as the target.
		AppHost.steps(app, "click:Show only likely species", "click:musky", "back", "back", "back", "back", "back", "back",
				"back", "click:ClickQuickPlan");
		assertEquals(32, app.currentScreen);
		// The hard swimbait is the only lure left checked, so the quick plan must use lure type
		// 35.
		assertEquals(35, app.lureType);
		// The scores are compared, not the sizes, because several sizes can tie for the best
		// score.
		assertEquals(app.model.lureSizeScore(app.model.recommendedLureSize()), app.model.lureSizeScore(app.lureSize), 0f);
	}
}
