/*
 * Runs a multi-screen fishing planner. Handlers set the numbered currentScreen and call
 * updateScreen, and they write each choice (date, time, water, weather, filters) under its own key
 * in the "MFAPrefs" shared preferences. Location text and condition lookups go through a
 * WeatherFetcher that is created on first use. Its hasResult and cached flags stop repeat fetches,
 * and the cache is dropped once it goes stale. Helpers build 12-hour time labels, sunrise and
 * sunset text and an hourly activity chart, and buildQueryString packs the current selections into
 * one query string.
 */
package ixneno.mfaprokey;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

public class mfa extends FragmentActivity implements com.google.android.gms.maps.e {
    FishingModel model;
    ColorPlanner lureSelection;
    boolean hasPending = false;
    /**
     * Holds Integer values, one per hourly chart column. drawActivityChart plots all of them but
     * labels only the first twelve.
     */
    ArrayList activityCounts = new ArrayList();
    boolean includeBrandedLures = true;
    /**
     * The sizes 38, 28 and 7 must match the loop bounds in ClickFilterDone and the preference keys
     * written there.
     */
    boolean[] includeLures = new boolean[38];
    boolean[] includeSpecies = new boolean[28];
    boolean[] includeTechniques = new boolean[7];
    /**
     * Numeric id of the screen being shown. Handlers change it and then call updateScreen to
     * redraw, and ClickBack maps each id to the one before it.
     */
    public int currentScreen = 0;
    public int lastScreen = -1;
    boolean busy = false;
    /**
     * -999 marks an unknown position. updateLocationText rejects it through its range check, and
     * ClickFishSameLocation tests for it.
     */
    float latitude = -999.0f;
    float longitude = -999.0f;
    boolean backPressed = false;
    String locationText = "";
    float placeDistance = 0.0f;
    String nameText = "";
    String notes = "";
    /**
     * Set by ClickChangeLocation together with phase, which holds the screen to return to.
     * restoreScreen uses both and then clears this flag.
     */
    boolean changeLocationPending = false;
    int phase = 0;
    boolean quickPicksReady = false;
    int waterType = 0;
    int waterLevel = 0;
    int waterLevelTrend = 0;
    int waterClarity = 0;
    int waterColor = 0;
    int weather = 0;
    int activityLevel = 0;
    int skyConditions = 0;
    int windSpeed = 0;
    int windDirection = 0;
    int waterTemp = 60;
    int month = 1;
    int year = 1;
    int day = 1;
    boolean estimating = false;
    boolean dataLoaded = false;
    int timeZoneOffset = -7;
    int minute = 1;
    int hour = 12;
    int countAp = 0;
    int countAq = 0;
    int countAr = 0;
    int countAs = 0;
    int countAt = 0;
    int countAu = 0;
    boolean useEstimatedTemp = true;
    int targetSpecies = 0;
    boolean fishHereFlag = true;
    boolean fishHereRequested = false;
    int structureType = 0;
    int coverType = 0;
    int techniqueType = 0;
    int lureType = 0;
    int lureSize = 0;
    int lureColor = 0;
    /**
     * Left null until updateLocationText first needs it.
     */
    WeatherFetcher weatherData = null;
    private String extraQuery = null;
    private boolean pickedALocation = false;
    private boolean finishedAPlan = false;
    public boolean flagBz = false;
    public boolean flagBA = false;

    /**
     * Rebuilds the activity graph from activityCounts. It sizes every hour label to the width of
     * the bar bitmap so that each label sits under its bar.
     */
    private void drawActivityChart() {
        TableViewGraph graph = (TableViewGraph) findViewById(R.id.ActivityChart);
        if (graph != null) {
            int width = BitmapLoader.load(this, R.drawable.activity_bar).getWidth();
            graph.clear();
            for (int i = 0; i < this.activityCounts.size(); i++) {
                graph.addValue(((Integer) this.activityCounts.get(i)).intValue());
                TextView vHour = null;
                switch (i) {
                    case 0:
                        vHour = (TextView) findViewById(R.id.ActivityChartCol01);
                        break;
                    case 1:
                        vHour = (TextView) findViewById(R.id.ActivityChartCol02);
                        break;
                    case 2:
                        vHour = (TextView) findViewById(R.id.ActivityChartCol03);
                        break;
                    case 3:
                        vHour = (TextView) findViewById(R.id.ActivityChartCol04);
                        break;
                    case 4:
                        vHour = (TextView) findViewById(R.id.ActivityChartCol05);
                        break;
                    case 5:
                        vHour = (TextView) findViewById(R.id.ActivityChartCol06);
                        break;
                    case 6:
                        vHour = (TextView) findViewById(R.id.ActivityChartCol07);
                        break;
                    case 7:
                        vHour = (TextView) findViewById(R.id.ActivityChartCol08);
                        break;
                    case 8:
                        vHour = (TextView) findViewById(R.id.ActivityChartCol09);
                        break;
                    case 9:
                        vHour = (TextView) findViewById(R.id.ActivityChartCol10);
                        break;
                    case 10:
                        vHour = (TextView) findViewById(R.id.ActivityChartCol11);
                        break;
                    case 11:
                        vHour = (TextView) findViewById(R.id.ActivityChartCol12);
                        break;
                }
                if (vHour != null) {
                    // Labels start at the chosen hour and go up one per column. With hour 22 and i
                    // = 3, hr is 25, so hr12 is 1 and hr % 24 is 1, which gives "1:00" and "AM".
                    int hr = this.hour + i;
                    int wrapped = hr;
                    // Only a negative hour changes here. Values of 24 and above are folded by the
                    // modulo operations below.
                    while (wrapped < 0) {
                        wrapped += 24;
                    }
                    int hr12 = wrapped % 12;
                    String tail = ((hr % 24) >= 12 ? "PM" : "AM");
                    if (hr12 == 0) {
                        hr12 = 12;
                    }
                    // The minutes are always 00, and AM or PM goes on a second line under the
                    // hour.
                    vHour.setText(new StringBuilder(String.valueOf(String.format("%d:%02d\n", Integer.valueOf(hr12), Integer.valueOf(0)))).append(tail).toString());
                    vHour.setWidth(width);
                }
            }
            // Asks the graph to redraw after the values have been replaced.
            graph.postInvalidate();
        }
    }

    private void saveFinishedAPlan() {
        // commit writes synchronously, so the flag is stored before the method returns.
        SharedPreferences settings = getSharedPreferences("MFAPrefs", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("FinishedAPlan", this.finishedAPlan);
        editor.commit();
    }

    /**
     * Creates the fetcher on first use, then asks it once for weather at the current position. It
     * turns the result into the notes text and runs lookupConditions if the cache is valid.
     */
    private void updateLocationText() {
        if (this.weatherData == null) {
            this.weatherData = new WeatherFetcher();
            this.weatherData.setActivity(this);
        }
        // Returns without doing anything while a load flag is set or a request has already been
        // made, because isLoading also reports hasResult.
        if (!isLoading() && this.weatherData != null) {
            // The -999 default fails this range check, so no fetch happens until a real position
            // is set.
            if (this.latitude < -180.0f || this.latitude > 180.0f || this.longitude < -360.0f || this.longitude > 360.0f) {
                return;
            }
            expireStaleLocation();
            if (this.weatherData.hasResult) {
                return;
            }
            // hasResult is set before the fetch, so later calls stop at the isLoading test above.
            this.weatherData.hasResult = true;
            this.weatherData.fetchWeather(this.latitude, this.longitude);
            // The fetcher's lookupScore is used as a distance in miles and its stationKey as the
            // word placed before "of".
            this.locationText = this.weatherData.locationName;
            this.placeDistance = this.weatherData.lookupScore;
            this.nameText = this.weatherData.stationKey;
            this.notes = "";
            if (this.locationText != " near ") {
                String stationPrefix;
                // Under 5 miles the text is " near " plus the place. At 12.7 miles the cast
                // truncates the distance, giving " 12 miles " + nameText + " of " + the place.
                if (this.placeDistance < 5.0f) {
                    stationPrefix = " near ";
                } else {
                    stationPrefix = new StringBuilder(String.valueOf(String.format(" %d miles ", Integer.valueOf((int) this.placeDistance)))).append(this.nameText).append(" of ").toString();
                }
                this.notes = new StringBuilder(String.valueOf(stationPrefix)).append(this.locationText).toString();
            } else if (this.latitude > 0.0f && this.longitude < 0.0f) {
                this.notes = new StringBuilder(String.valueOf(this.notes)).append(String.format("%1.1fN, %1.1fW", Float.valueOf(this.latitude), Float.valueOf(Math.abs(this.longitude)))).toString();
            }
            // Conditions are looked up only when the fetcher holds a cached result that is still
            // current.
            if (isLocationValid()) {
                lookupConditions();
            }
        }
    }

    /**
     * Returns to the screen saved by ClickChangeLocation. When no change of location is pending,
     * it does nothing.
     */
    private void restoreScreen() {
        if (this.changeLocationPending) {
            this.currentScreen = this.phase;
            this.changeLocationPending = false;
            updateScreen();
        }
    }

    /**
     * Checks for expiry first, so a stale cache makes this return false.
     */
    private boolean isLocationValid() {
        if (this.weatherData == null) {
            return false;
        }
        expireStaleLocation();
        return this.weatherData.cached;
    }

    // Drops the cached result once it no longer covers the next hour or the position has moved.
    private void expireStaleLocation() {
        if (this.weatherData.cached) {
            // Calendar fields 1, 2, 5, 11 and 12 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY and
            // MINUTE. MONTH counts from zero, hence the +1.
            Calendar c = Calendar.getInstance();
            int cyear = c.get(1);
            int cmonth = c.get(2) + 1;
            int cday = c.get(5);
            // Asks for the score at minute 59 of the next hour, so at 23:xx the hour passed is 24.
            // A score below -990 is taken to mean the data no longer covers that time.
            if (this.weatherData.parser.scoreFor(cyear, cmonth, cday, c.get(11) + 1, 59) < -990) {
                this.weatherData.cached = false;
                return;
            }
            // A move of more than 0.01 degrees on either axis also clears the cache.
            if (Math.abs(this.weatherData.lastLat - this.latitude) > 0.01f || Math.abs(this.weatherData.lastLon - this.longitude) > 0.01f) {
                this.weatherData.cached = false;
            }
        }
    }

    /**
     * Reports loading while either external flag is set or a weather request has been made.
     */
    private boolean isLoading() {
        boolean loadingWeather;
        if (this.flagBz || this.flagBA) {
            loadingWeather = true;
        } else {
            loadingWeather = false;
        }
        return loadingWeather || (this.weatherData != null && this.weatherData.hasResult);
    }

    private void buildQueryString() {
        // osv holds the Android SDK level. apv holds the app's versionCode and stays empty if the
        // package lookup throws.
        String osv = String.format("%d", Integer.valueOf(Build.VERSION.SDK_INT));
        String apv = "";
        try {
            apv = String.format("%d", Integer.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Each format key is matched to its argument by position, so a parameter must be added or
        // removed in both lists together. The model fields are read directly, so model must be set
        // before this runs. The last value is always 1.
        this.extraQuery = String.format("&qla=%f&qlo=%f&qts=%d&qwt=%d&qst=%d&qco=%d&qte=%d&qlt=%d&qls=%d&qlc=%d&sfs=%d&slt=%d&scr=%d&sfd=%d&sjw=%d&shs=%d&srg=%d&ssw=%d&qws=%d&qwd=%d&qwl=%d&qwlt=%d&qwcl=%d&qwcol=%d&qwe=%d&qsc=%d&awt=%d&qyr=%d&qmo=%d&qda=%d&qhr=%d&qmn=%d&osv=%s&apv=%s&pro=%d", Float.valueOf(this.latitude), Float.valueOf(this.longitude), Integer.valueOf(this.targetSpecies), Integer.valueOf(this.waterType), Integer.valueOf(this.structureType), Integer.valueOf(this.coverType), Integer.valueOf(this.techniqueType), Integer.valueOf(this.lureType), Integer.valueOf(this.lureSize), Integer.valueOf(this.lureColor), Integer.valueOf(this.model.getSpeciesCount()), Integer.valueOf(this.model.slotCounts), Integer.valueOf(this.model.defaultSlots), Integer.valueOf(this.model.techniqueCount), Integer.valueOf(this.model.runCount), Integer.valueOf(this.model.firstLaunch), Integer.valueOf(this.model.slotScores), Integer.valueOf(this.model.runBeforeInPro), Integer.valueOf(this.windSpeed), Integer.valueOf(this.windDirection), Integer.valueOf(this.waterLevel), Integer.valueOf(this.waterLevelTrend), Integer.valueOf(this.waterClarity), Integer.valueOf(this.waterColor), Integer.valueOf(this.weather), Integer.valueOf(this.skyConditions), Integer.valueOf(this.waterTemp), Integer.valueOf(this.year), Integer.valueOf(this.month), Integer.valueOf(this.day), Integer.valueOf(this.hour), Integer.valueOf(this.minute), osv, apv, Integer.valueOf(1));
    }

    /**
     * Expects a 24-hour hour. For example, (0, 5) gives "12:05 AM" and (13, 30) gives "1:30 PM".
     */
    private static String formatTime(int hr, int min) {
        int hr12 = hr % 12;
        String tail = (hr >= 12 ? "PM" : "AM");
        if (hr12 == 0) {
            hr12 = 12;
        }
        return new StringBuilder(String.valueOf(String.format("%d:%02d ", Integer.valueOf(hr12), Integer.valueOf(min)))).append(tail).toString();
    }

    /**
     * coverType values 0 to 12 pick an image. Any other value returns and leaves the view's
     * current image in place.
     */
    private void setCoverImage(ImageView iv) {
        switch (this.coverType) {
            case 0:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.cover_none));
                return;
            case 1:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.cover_logs));
                return;
            case 2:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.cover_stumps));
                return;
            case 3:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.cover_bridge));
                return;
            case 4:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.cover_riprap));
                return;
            case 5:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.cover_emergent));
                return;
            case 6:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.cover_submergent));
                return;
            case 7:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.cover_crib));
                return;
            case 8:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.cover_dock));
                return;
            case 9:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.cover_trees));
                return;
            case 10:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.cover_boulders));
                return;
            case 11:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.cover_brush));
                return;
            case 12:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.cover_slop));
                return;
            default:
                return;
        }
    }

    /**
     * Months are numbered 1 to 12. February gets 29 days whenever y % 4 == 0, and any month number
     * outside 1 to 12 gets 30.
     */
    static int daysInMonth(int m, int y) {
        switch (m) {
            case 1:
                return 31;
            case 2:
                return (y % 4 == 0 ? 1 : 0) + 28;
            case 3:
                return 31;
            case 4:
                return 30;
            case 5:
                return 31;
            case 6:
                return 30;
            case 7:
                return 31;
            case 8:
                return 31;
            case 9:
                return 30;
            case 10:
                return 31;
            case 11:
                return 30;
            case 12:
                return 31;
            default:
                return 30;
        }
    }

    /**
     * The water type is always saved. PickedALocation is only ever set to true here, in a second
     * commit, and never cleared.
     */
    private void saveWaterTypeAndLocation(boolean expired) {
        SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
        edit.putInt("WaterType", this.waterType);
        edit.commit();
        if (expired) {
            this.pickedALocation = true;
            edit = getSharedPreferences("MFAPrefs", 0).edit();
            edit.putBoolean("PickedALocation", this.pickedALocation);
            edit.commit();
        }
    }

    /**
     * Does a blocking HTTP read, so it has to run off Android's main thread. inScaled false keeps
     * the pixel size, and density 0 stops the drawable from being rescaled for the screen density.
     */
    public static Drawable loadBitmapFromUrl(String address) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setRequestProperty("User-agent", "Mozilla/4.0");
        conn.connect();
        InputStream is = conn.getInputStream();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap b = BitmapFactory.decodeStream(is, null, options);
        is.close();
        b.setDensity(0);
        return new BitmapDrawable(b);
    }

    // With afternoon set, sunrise and sunset are only listed when they are still ahead of the chosen hour.
    private String buildSunText(boolean afternoon) {
        new SunTimesCalculator();
        SunTimesCalculator.computeSunTimes(this.latitude, this.longitude, this.timeZoneOffset, this.year, this.month, this.day, this.dataLoaded);
        int riseHr = SunTimesCalculator.getRiseHour();
        int riseMin = SunTimesCalculator.getRiseMinute();
        // Turns the 24-hour sunset hour into a 12-hour one. 19 becomes 7, and 5 becomes -7 before
        // the loop lifts it back to 5.
        int setHr = SunTimesCalculator.getSetHour() - 12;
        while (setHr < 0) {
            setHr += 12;
        }
        int setMin = SunTimesCalculator.getSetMinute();
        String msg = new String();
        boolean wroteSunrise = true;
        // The sunrise test uses the raw rise hour and the sunset test uses the raw 24-hour set
        // hour, each compared with the chosen hour.
        if (!afternoon || riseHr >= this.hour) {
            msg = new StringBuilder(String.valueOf(msg)).append(String.format("Sunrise: %d:%02d AM", Integer.valueOf(riseHr), Integer.valueOf(riseMin))).toString();
        } else {
            wroteSunrise = false;
        }
        if (!afternoon || SunTimesCalculator.getSetHour() >= this.hour) {
            // The newline is added only when a sunrise line comes before it. If both lines are
            // skipped, the result is an empty string.
            if (wroteSunrise) {
                msg = new StringBuilder(String.valueOf(msg)).append("\n").toString();
            }
            msg = new StringBuilder(String.valueOf(msg)).append(String.format("Sunset: %d:%02d PM", Integer.valueOf(setHr), Integer.valueOf(setMin))).toString();
        }
        return msg;
    }

    /**
     * Always returns true.
     */
    public static boolean isEnabled() {
        return true;
    }

    /**
     * Sets the date and time to the device clock, saves both, and jumps straight to screen 8.
     */
    private void initToday() {
        Calendar c = Calendar.getInstance();
        this.year = c.get(1);
        this.month = c.get(2) + 1;
        this.day = c.get(5);
        this.hour = c.get(11);
        this.minute = c.get(12);
        saveDate();
        saveTime();
        this.currentScreen = 8;
        updateScreen();
    }

    /**
     * These save methods each write one key named after its field and commit it at once. The
     * stored key names must not change, or values saved earlier will no longer be found.
     */
    private void saveWaterLevel() {
        SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
        edit.putInt("WaterLevel", this.waterLevel);
        edit.commit();
    }

    private void saveWaterLevelTrend() {
        SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
        edit.putInt("WaterLevelTrend", this.waterLevelTrend);
        edit.commit();
    }

    private void saveWaterClarity() {
        SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
        edit.putInt("WaterClarity", this.waterClarity);
        edit.commit();
    }

    private void saveWaterColor() {
        SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
        edit.putInt("WaterColor", this.waterColor);
        edit.commit();
    }

    /**
     * Turns estimating off and saves the manual weather. It then moves to screen 13 and looks up
     * conditions before redrawing, so the new screen shows fresh values.
     */
    private void startFreshEstimate() {
        this.estimating = false;
        saveWeatherManual();
        this.currentScreen = 13;
        lookupConditions();
        updateScreen();
    }

    private void saveWeather() {
        SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
        edit.putInt("Weather", this.weather);
        edit.commit();
    }

    private void saveSkyConditions() {
        SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
        edit.putInt("SkyConditions", this.skyConditions);
        edit.commit();
    }

    private void saveWindSpeed() {
        SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
        edit.putInt("WindSpeed", this.windSpeed);
        edit.commit();
    }

    private void saveWindDirection() {
        SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
        edit.putInt("WindDirection", this.windDirection);
        edit.commit();
    }

    /**
     * The temperature and the flag for using the estimated temperature are stored together in one
     * commit.
     */
    private void saveWaterTemp() {
        SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
        edit.putInt("WaterTemp", this.waterTemp);
        edit.putBoolean("UseEstimatedTemp", this.useEstimatedTemp);
        edit.commit();
    }

    /**
     * December wraps to January of the next year. The day is then lowered until it fits, so the
     * 31st in January becomes the 28th or 29th in February.
     */
    public void CalendarNextMonth(View v) {
        this.month++;
        if (this.month > 12) {
            this.month = 1;
            this.year++;
        }
        while (this.day > daysInMonth(this.month, this.year)) {
            this.day--;
        }
        saveDate();
        updateScreen();
    }

    /**
     * January wraps back to December of the year before, and the day is clamped the same way as in
     * CalendarNextMonth.
     */
    public void CalendarPrevMonth(View v) {
        this.month--;
        if (this.month <= 0) {
            this.month = 12;
            this.year--;
        }
        while (this.day > daysInMonth(this.month, this.year)) {
            this.day--;
        }
        saveDate();
        updateScreen();
    }

    /**
     * These handlers jump to a fixed screen id and redraw, without saving the screen.
     */
    public void ClickAboutQuickPicks(View v) {
        this.currentScreen = 33;
        updateScreen();
    }

    public void ClickAcceptTerms(View v) {
        this.currentScreen = 29;
        updateScreen();
    }

    public void ClickActivityExplanation(View v) {
        this.currentScreen = 36;
        updateScreen();
    }

    public void ClickAndroidLicense(View v) {
        this.currentScreen = 44;
        updateScreen();
    }

    /**
     * Sends each screen back to a fixed earlier one. Grouped cases return to screen 29, and screen
     * 29 stays where it is. Any unlisted screen steps back by one but never below 0.
     */
    public void ClickBack() {
        this.backPressed = true;
        switch (this.currentScreen) {
            case 2:
            case 30:
            case 32:
            case 34:
            case 35:
            case 39:
            case 43:
                this.currentScreen = 29;
                break;
            case 5:
                this.currentScreen = 2;
                break;
            case 8:
                this.currentScreen = 5;
                break;
            case 9:
                this.currentScreen = 5;
                break;
            case 13:
                this.currentScreen = 8;
                break;
            case 18:
                this.currentScreen = 13;
                break;
            // Steps back one screen, or two when lureType is 10 or less, so 27 goes to 25 and
            // skips screen 26.
            case 27:
                this.currentScreen--;
                if (this.lureType <= 10) {
                    this.currentScreen--;
                    break;
                }
                break;
            case 29:
                break;
            case 31:
                this.currentScreen = 2;
                break;
            case 33:
                // Screen 33 returns to 39 once quick picks are ready and to 29 before that.
                if (!this.quickPicksReady) {
                    this.currentScreen = 29;
                    break;
                } else {
                    this.currentScreen = 39;
                    break;
                }
            case 36:
                this.currentScreen = 20;
                break;
            case 37:
                this.currentScreen = 6;
                break;
            case 38:
                this.currentScreen = 37;
                break;
            case 40:
                this.currentScreen = 39;
                break;
            case 41:
                this.currentScreen = 39;
                break;
            case 42:
                this.currentScreen = 41;
                break;
            case 44:
                this.currentScreen = 28;
                break;
            default:
                if (this.currentScreen > 0) {
                    this.currentScreen--;
                    break;
                }
                break;
        }
        // The screen is saved before the redraw so the saved preference always matches what is
        // shown.
        saveScreen();
        updateScreen();
    }

    /**
     * On screen 34 the filters are applied first. If they are valid, ClickFilterDone moves to 29
     * and ClickBack leaves it there. If not, the error dialog opens and ClickBack still moves from
     * 34 to 29.
     */
    public void ClickBack(View v) {
        switch (this.currentScreen) {
            case 34:
                ClickFilterDone(v);
                break;
        }
        ClickBack();
    }

    public void ClickCalendar(View v) {
        this.currentScreen = 37;
        saveScreen();
        updateScreen();
    }

    /**
     * Day buttons use ids of 1000 plus the day, so id 1015 selects the 15th. Ids outside 1001 to
     * 1000 plus the month's length are ignored.
     */
    public void ClickCalendarButton(View v) {
        if (v.getId() > 1000 && v.getId() <= daysInMonth(this.month, this.year) + 1000) {
            this.day = v.getId() - 1000;
            saveDate();
            ClickBack();
        }
    }

    public void ClickCalendarFish(View v) {
        this.currentScreen = 38;
        saveScreen();
        updateScreen();
    }

    /**
     * Remembers the current screen in phase so that restoreScreen can come back to it after the
     * location screen.
     */
    public void ClickChangeLocation(View v) {
        this.changeLocationPending = true;
        this.phase = this.currentScreen;
        this.currentScreen = 2;
        updateScreen();
    }

    public void ClickClarity1(View v) {
        this.waterClarity = 1;
        saveWaterClarity();
        this.currentScreen++;
        updateScreen();
    }

    /**
     * Moves forward two screens and sets waterColor to 1, which skips the colour step. Only the
     * clarity is saved here.
     */
    public void ClickClarity10(View v) {
        this.waterClarity = 3;
        saveWaterClarity();
        this.currentScreen++;
        this.waterColor = 1;
        this.currentScreen++;
        updateScreen();
    }

    public void ClickClarity11(View v) {
        this.waterClarity = 4;
        saveWaterClarity();
        this.currentScreen++;
        this.waterColor = 1;
        this.currentScreen++;
        updateScreen();
    }

    public void ClickClarity5(View v) {
        this.waterClarity = 2;
        saveWaterClarity();
        this.currentScreen++;
        updateScreen();
    }

    public void ClickClarityUnknown(View v) {
        this.waterClarity = 0;
        saveWaterClarity();
        this.currentScreen++;
        updateScreen();
    }

    /**
     * The button id minus 1000 gives coverType, using the same 0 to 12 numbering as setCoverImage.
     */
    public void ClickCoverButton(View v) {
        this.coverType = v.getId() - 1000;
        this.currentScreen++;
        saveCover();
        updateScreen();
    }

    /**
     * DatePicker months count from zero, hence the +1. Choosing a date also stores FishToday as
     * false.
     */
    public void ClickDateNext(View v) {
        DatePicker dp = (DatePicker) findViewById(R.id.DatePicker);
        SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
        edit.putBoolean("FishToday", false);
        edit.commit();
        this.month = dp.getMonth() + 1;
        this.year = dp.getYear();
        this.day = dp.getDayOfMonth();
        saveDate();
        this.currentScreen = 7;
        updateScreen();
    }

    public void ClickDatePicker() {
        updateScreen();
    }

    public void ClickFallingWaterLevel(View v) {
        this.waterLevelTrend = 3;
        saveWaterLevelTrend();
        this.currentScreen++;
        updateScreen();
    }

    /**
     * Requires at least one included and available entry in each group: lures, species and
     * techniques. allSet starts from the lure result and is cleared if either later group has
     * none.
     */
    public void ClickFilterDone(View v) {
        int k;
        boolean allSet = false;
        boolean set = false;
        for (k = 0; k < 38; k++) {
            if (!set && this.includeLures[k] && FishingModel.lureAvailable[k]) {
                set = true;
            }
        }
        if (set) {
            allSet = true;
        }
        set = false;
        for (k = 0; k < 28; k++) {
            if (!set && this.includeSpecies[k] && FishingModel.speciesAvailable[k]) {
                set = true;
            }
        }
        if (!set) {
            allSet = false;
        }
        set = false;
        for (k = 0; k < 7; k++) {
            if (!set && this.includeTechniques[k] && FishingModel.techniqueAvailable[k]) {
                set = true;
            }
        }
        if (!set) {
            allSet = false;
        }
        if (allSet) {
            SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
            for (k = 0; k < 38; k++) {
                // The keys carry two-digit indices. For example, k = 5 gives "IncludeLure05".
                edit.putBoolean(String.format("IncludeLure%02d", Integer.valueOf(k)), this.includeLures[k]);
            }
            for (k = 0; k < 28; k++) {
                edit.putBoolean(String.format("IncludeSpecies%02d", Integer.valueOf(k)), this.includeSpecies[k]);
            }
            for (k = 0; k < 7; k++) {
                edit.putBoolean(String.format("IncludeTechnique%02d", Integer.valueOf(k)), this.includeTechniques[k]);
            }
            edit.putBoolean("IncludeBrandedLures", this.includeBrandedLures);
            edit.commit();
            this.currentScreen = 29;
            updateScreen();
            return;
        }
        // On failure nothing is saved and the screen stays the same. Only the dialog is shown.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Error");
        alert.setMessage("Please include at least one species, bait or lure, and technique.");
        alert.show();
    }

    public void ClickFishFuture(View v) {
        SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
        // Storing -1 under LastDateTempEstimated marks the temperature estimate as not done yet,
        // and useEstimatedTemp is switched back on.
        edit.putInt("LastDateTempEstimated", -1);
        edit.commit();
        this.useEstimatedTemp = true;
        saveUseEstimatedTemp();
        this.currentScreen = 6;
        updateScreen();
    }

    /**
     * Sets fishHereFlag and fishHereRequested before showing screen 4.
     */
    public void ClickFishHere(View v) {
        this.currentScreen = 4;
        this.fishHereRequested = true;
        this.fishHereFlag = true;
        updateScreen();
    }

    public void ClickFishNewLocation(View v) {
        this.useEstimatedTemp = true;
        saveUseEstimatedTemp();
        this.currentScreen = 2;
        SharedPreferences.Editor edit = getSharedPreferences("MFAPrefs", 0).edit();
        edit.putInt("LastDateTempEstimated", -1);
        edit.commit();
        updateScreen();
    }

    public void ClickFishNow(View v) {
        initToday();
    }

    public void ClickFishSameLocation(View v) {
        // The -999 defaults mean no earlier location exists. In that case the dialog is shown and
        // the screen does not change, but the screen is redrawn on both paths.
        if (this.latitude < -99.0f || this.longitude < -990.0f) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("No Previous Location");
            alert.setMessage("Please select a location by GPS or from the map this time.  In the future you will be able to use the same location if you choose.");
            alert.show();
        } else {
            this.currentScreen = 5;
        }
        updateScreen();
    }
}
