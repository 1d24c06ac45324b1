/*
 * Base for the activity tests. Before each test it gives the Robolectric device a magnetometer and
 * clears the two process-wide singletons that would otherwise carry over between tests. It also
 * calls BillingHelper.purchaseForTest(false) and stores calibration as false in the default
 * preferences. Tests then call launch to bring MainActivity up through its lifecycle with the real
 * launcher intent. They drive it by feeding magnetometer readings through send and running the
 * main looper with idle or advance. They inspect the result through the dialog, drawable and
 * started-intent helpers.
 */
package com.evvibex.metaldetector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import com.evvibex.metaldetector.activities.MainActivity;
import com.evvibex.metaldetector.helpers.SoundsHelper;
import com.rennenia.applib.billing.BillingHelper;
import com.rennenia.applib.logic.AppLibConfig;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Starts MainActivity as the launcher does, on a device with a magnetometer and a network. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Application app;
	protected SensorManager sensors;
	protected Sensor magnetometer;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void setUpDevice() {
		app = RuntimeEnvironment.getApplication();
		sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
		// Registered so the activity finds a magnetic field sensor; the no-sensor test removes it
		// again before launching.
		magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(magnetometer);
		// process-wide singletons: each test starts new ones, as a new process would
		ReflectionHelpers.setStaticField(SoundsHelper.class, "soundsHelper", null);
		ReflectionHelpers.setStaticField(AppLibConfig.class, "instance", null);
		BillingHelper.purchaseForTest(false);
		// Default preferences, the same store prefs() returns; tests that need the calibration
		// dialog clear them before launching.
		prefs().edit().putBoolean("calibration", false).commit();
	}

	protected Intent launchIntent() {
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	protected MainActivity launch() {
		// setup runs create, start, postCreate, resume and visible; the controller is kept for
		// later lifecycle steps such as pause, saveInstanceState or destroy.
		controller = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup();
		return activity = controller.get();
	}

	protected void send(float x, float y, float z) {
		// Delivers one x, y, z reading to every listener registered for the magnetometer.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{x, y, z}).build());
	}

	protected static void idle() {
		// Runs the tasks already due on the main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void advance(long ms) {
		// Moves the main looper's clock forward by ms and runs the tasks that fall due in that
		// window, which is how beep timing is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected void goOffline() {
		// A null active network makes Settings.isOnline return false.
		shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	protected SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** Clicks row i of the side menu (0 settings ... 4 about us); the list's header comes first. */
	protected void clickMenuRow(int i) {
		ListView list = activity.findViewById(R.id.left_drawer);
		// Index i + 1 skips the header row; getChildAt only reaches rows that have been laid out,
		// so this relies on the whole short menu being on screen.
		list.getChildAt(i + 1).findViewById(R.id.left_menu_item).performClick();
		idle();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** All the texts that a dialog shows. */
	protected static String dialogText(Dialog dialog) {
		return texts(dialog.getWindow().getDecorView());
	}

	private static String texts(View view) {
		// Depth-first walk that adds each TextView's text followed by a newline, so titles and
		// buttons (also TextViews) are included.
		StringBuilder all = new StringBuilder();
		if (view instanceof TextView)
			all.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all.append(texts(((ViewGroup) view).getChildAt(i)));
		return all.toString();
	}

	protected static int backgroundRes(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	protected Intent nextStartedActivity() {
		// Takes the next recorded intent off the queue, so each call returns a later one.
		return shadowOf(app).getNextStartedActivity();
	}
}
