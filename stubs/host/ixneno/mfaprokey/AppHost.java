/*
 * Stand-in for the Android device that hosts the app: starts the server stand-ins of stubs/,
 * creates the activity mfa in Robolectric and lets it settle (main looper idle, background tasks
 * done), then follows steps as a user would, printing the screen after each. The job tests drive
 * the app through the same calls.
 *
 *   mvn -q test -Dtest=AppHost -Dsteps="click:Start;click:Accept"
 *
 * Steps: click:<text on a button, or its handler's name>, back, gps:<lat>,<lon> (the device's
 * fix), map:<lat>,<lon> (move the stand-in map), type:<view id>=<text>, date:<yyyy-mm-dd>,
 * time:<hh:mm>.
 */
package ixneno.mfaprokey;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
	private static final AtomicInteger pending = new AtomicInteger();
	private static final ExecutorService pool = Executors.newCachedThreadPool();
	/** Background tasks wait for it; launchHeld closes it, settle opens it. */
	private static volatile CountDownLatch gate = new CountDownLatch(0);

	@Test
	public void run() throws Exception {
		mfa app = start();
		System.out.println(screen(app));
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.trim().isEmpty()) continue;
			step(app, step.trim());
			System.out.println("> " + step.trim());
			System.out.println(screen(app));
		}
	}

	/** Starts the stand-ins and the activity, as a launch from the home screen does. */
	static mfa start() throws Exception {
		StubServers.start();
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			pending.incrementAndGet();
			CountDownLatch held = gate;
			pool.execute(() -> {
				try {
					held.await();
					task.run();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				} finally {
					pending.decrementAndGet();
				}
			});
		});
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.INTERNET);
		return launch();
	}

	/** A launch of the app (again), in the same device. */
	static mfa launch() throws Exception {
		ActivityController<mfa> controller = Robolectric.buildActivity(mfa.class).setup();
		settle(controller.get());
		return controller.get();
	}

	/** A launch (again) whose background tasks wait, so no lookup has answered yet. */
	static mfa launchHeld() {
		gate = new CountDownLatch(1);
		return Robolectric.buildActivity(mfa.class).setup().get();
	}

	/** Runs the main looper and the background tasks until the app waits for the user. */
	static void settle(mfa app) throws InterruptedException {
		gate.countDown();
		for (int round = 0; round < 400; round++) {
			while (pending.get() > 0) Thread.sleep(5);
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || app.blankShown || app.infoDialog != null;
			new Handler(Looper.getMainLooper()).post(() -> { });
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (!busy && pending.get() == 0 && !app.blankShown && app.infoDialog == null) return;
		}
	}

	/** The app's saved preferences. */
	static SharedPreferences prefs(mfa app) {
		return app.getSharedPreferences("MFAPrefs", 0);
	}

	/** The text of a view on the screen. */
	static String text(mfa app, int id) {
		return ((TextView) app.findViewById(id)).getText().toString();
	}

	/** Follows steps, each of them or several separated by ";". */
	static void steps(mfa app, String... steps) throws Exception {
		for (String group : steps)
			for (String step : group.split(";"))
				step(app, step);
	}

	static void step(mfa app, String step) throws Exception {
		String arg = step.substring(step.indexOf(':') + 1);
		if (step.startsWith("click:")) {
			View view = find(app, arg);
			if (view == null) throw new IllegalArgumentException("no button \"" + arg + "\" on " + screen(app));
			view.performClick();
		} else if (step.equals("back")) {
			Dialog dialog = openDialog();
			if (dialog != null) dialog.dismiss();
			else app.onBackPressed();
		} else if (step.startsWith("gps:")) {
			String[] ll = arg.split(",");
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(Double.parseDouble(ll[0]));
			fix.setLongitude(Double.parseDouble(ll[1]));
			// a new fix comes a while after the last one (the app asks for one a minute at most)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
			LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getAllProviders()) {
				shadowOf(lm).setLastKnownLocation(provider, fix);
				shadowOf(lm).simulateLocation(provider, fix);
			}
		} else if (step.startsWith("map:")) {
			String[] ll = arg.split(",");
			SupportMapFragment map = (SupportMapFragment) app.getSupportFragmentManager().findFragmentById(R.id.map_rel_layout);
			map.getMap().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]))));
		} else if (step.startsWith("type:")) {
			String[] kv = arg.split("=", 2);
			TextView view = app.findViewById(app.getResources().getIdentifier(kv[0], "id", app.getPackageName()));
			view.setText(kv[1]);
		} else if (step.startsWith("date:")) {
			String[] ymd = arg.split("-");
			DatePicker picker = app.findViewById(R.id.DatePicker);
			picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		} else if (step.startsWith("time:")) {
			String[] hm = arg.split(":");
			TimePicker picker = app.findViewById(R.id.TimePicker);
			picker.setHour(Integer.parseInt(hm[0]));
			picker.setMinute(Integer.parseInt(hm[1]));
		} else {
			throw new IllegalArgumentException("unknown step " + step);
		}
		settle(app);
	}

	/** The dialog in front, if one is open. */
	static Dialog openDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) return shown.get(i);
		}
		return null;
	}

	/** The visible view with this text, or with this android:onClick handler; an open dialog first. */
	static View find(mfa app, String label) throws Exception {
		List<View> views = new ArrayList<>();
		Dialog dialog = openDialog();
		if (dialog != null) collect(dialog.getWindow().getDecorView(), views);
		collect(app.getWindow().getDecorView(), views);
		for (View view : views) {
			if (!view.isClickable() || !(view instanceof TextView)) continue;
			// buttons made in code carry their score on a second line, and a calendar day shows
			// "20\n(6)": the first line names them too
			String text = ((TextView) view).getText().toString().trim();
			if (label.equalsIgnoreCase(text) || label.equalsIgnoreCase(text.split("\n")[0].trim())) return view;
		}
		for (View view : views) {
			if (view.isClickable() && label.equals(handlerName(view))) return view;
		}
		return null;
	}

	private static void collect(View view, List<View> out) {
		if (view.getVisibility() != View.VISIBLE) return;
		out.add(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
		}
	}

	/** The method an android:onClick attribute names. */
	private static String handlerName(View view) throws Exception {
		Field info = View.class.getDeclaredField("mListenerInfo");
		info.setAccessible(true);
		Object listeners = info.get(view);
		if (listeners == null) return null;
		Field click = listeners.getClass().getDeclaredField("mOnClickListener");
		click.setAccessible(true);
		Object listener = click.get(listeners);
		if (listener == null) return null;
		for (Field f : listener.getClass().getDeclaredFields()) {
			if (f.getName().equals("mMethodName")) {
				f.setAccessible(true);
				return (String) f.get(listener);
			}
		}
		return null;
	}

	/** The screen as a user sees it: its number, layout, visible texts and any open dialog. */
	static String screen(mfa app) {
		StringBuilder out = new StringBuilder("screen " + app.currentScreen);
		View content = ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
		if (content != null && content.getSourceLayoutResId() != 0) {
			out.append(" (").append(app.getResources().getResourceEntryName(content.getSourceLayoutResId())).append(")");
		}
		out.append('\n');
		List<View> views = new ArrayList<>();
		if (content != null) collect(content, views);
		for (View view : views) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				out.append("  ").append(view.isClickable() ? "[" : "").append(((TextView) view).getText())
						.append(view.isClickable() ? "]" : "").append('\n');
			}
		}
		Dialog dialog = openDialog();
		if (dialog instanceof AlertDialog) {
			out.append("  dialog: ").append(shadowOf((AlertDialog) dialog).getTitle()).append(": ")
					.append(shadowOf((AlertDialog) dialog).getMessage()).append('\n');
		} else if (dialog != null) {
			out.append("  dialog: ").append(shadowOf(dialog).getTitle()).append('\n');
		}
		return out.toString();
	}
}
