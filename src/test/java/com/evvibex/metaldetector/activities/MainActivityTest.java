/*
 * Exercises MainActivity end to end through the shared base. It covers the library frame and side
 * menu, and how magnetometer readings are filtered and shown on the number, the three bars and the
 * chart. It also checks beep and vibration timing, the sound button against the music stream
 * volume, and the calibration, no-sensor, settings and about dialogs. The rest covers the list
 * footer on rotation and the state kept across recreation. Each test sets the preferences it needs
 * before launching, then feeds readings and runs the main looper before asserting.
 */
package com.evvibex.metaldetector.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.support.v7.widget.Toolbar;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvibex.metaldetector.AppTestBase;
import com.evvibex.metaldetector.R;
import com.evvibex.metaldetector.helpers.SoundsHelper;
import com.evvibex.metaldetector.views.ChartView;
import com.evvibex.metaldetector.views.GridBackgroundView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivityTest extends AppTestBase {

	@Test
	public void launchShowsTheLibraryFrameWithContentToolbarAndDrawer() {
		launch();
		View content = activity.findViewById(R.id.applib_activity_content);
		assertEquals(View.VISIBLE, content.getVisibility());
		assertSame(content, activity.findViewById(R.id.drawer_layout).getParent());
		assertEquals("Metal Detector", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
		// One header row plus five menu items, which is why clickMenuRow adds one to the index.
		assertEquals(1 + 5, ((ListView) activity.findViewById(R.id.left_drawer)).getCount());
	}

	@Test
	public void eachReadingIsFilteredAndShownAsNumberBarsAndChart() {
		launch();
		send(30, 40, 0);
		// The first reading is shown as is: the norm of 30, 40, 0 is 50.
		assertShown("50", 50, 0, 0);
		// 30,40 + 0.4 * (60-30, 80-40) = 42,56, whose norm is 70
		send(60, 80, 0);
		assertShown("70", 70, 0, 0);
		// Each reading adds one chart point holding the value shown.
		assertEquals(70f, chart().getDataPoints().getLast().getValue(), 0);
		assertEquals(2, chart().getDataPoints().size());
	}

	@Test
	public void barsMarkThousandsAndTheChartIsClampedAndBounded() {
		launch();
		send(1500, 0, 0);
		// 1500 fills the main bar, whose top is 200, and sets the thousand bar to 1.
		assertShown("1500", 200, 1, 0);
		// Filtered to 1500 + 0.4 * (4000 - 1500) = 2500, past 2000, so both marker bars are set
		// while the chart point is clamped to 200.
		send(4000, 0, 0);
		assertShown("2500", 200, 1, 1);
		assertEquals(200f, chart().getDataPoints().getLast().getValue(), 0);
		// Each zero reading keeps 0.6 of the value, so 400 of them bring it to a shown 0, and the
		// chart stops growing at 351 points.
		for (int i = 0; i < 400; i++)
			send(0, 0, 0);
		assertEquals(351, chart().getDataPoints().size());
		assertShown("0", 0, 0, 0);
	}

	@Test
	public void aFirstReadingOfZeroIsShownWithoutFiltering() {
		launch();
		// A zero first reading is taken as is; the next reading 30, 40 then filters to 0.4 * (30,
		// 40) = 12, 16, whose norm is 20.
		send(0, 0, 0);
		assertShown("0", 0, 0, 0);
		send(30, 40, 0);
		assertShown("20", 20, 0, 0);
	}

	@Test
	public void soundBeepsFasterAsTheFieldGrowsAndIsContinuousFrom100() {
		// Set before launch so the activity starts with sounds on.
		prefs().edit().putBoolean("sounds", true).commit();
		launch();
		// The pool is reached by reflection, and its load is completed by hand so that plays of
		// the beep are recorded.
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(SoundsHelper.getInstance(), "soundPool"));
		pool.notifyResourceLoaded(R.raw.beep, true);
		send(80, 0, 0);
		// At 80 one beep sounds within the first second.
		advance(1000);
		assertEquals(1, pool.getResourcePlaybacks(R.raw.beep).size());
		// The next beep follows 20000 / 80 = 250 ms later, so the gap shrinks as the value grows.
		advance(20000 / 80);
		assertEquals(2, pool.getResourcePlaybacks(R.raw.beep).size());
		// Filters to 0.6 * 80 = 48.
		send(0, 0, 0); // 48: silent
		advance(1000);
		assertEquals(2, pool.getResourcePlaybacks(R.raw.beep).size());
		// Filters to 48 + 0.4 * (250 - 48) = 128.8, shown as 129; the third playback, index 2, is
		// looped.
		send(250, 0, 0); // 129: continuous, the sample looped
		assertEquals(1, pool.getResourcePlaybacks(R.raw.beep).get(2).loop);
	}

	@Test
	public void vibrationRunsFrom100AndPulsesWithEachBeep() {
		prefs().edit().putBoolean("sounds", true).putBoolean("vibration", true).commit();
		launch();
		ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Vibrator.class));
		send(80, 0, 0);
		advance(1000);
		// Below 100, each beep pulses the vibrator for 50 ms.
		assertEquals(50, vibrator.getMilliseconds());
		// Filters to 80 + 0.4 * 170 = 148, at least 100, so vibration runs continuously with a
		// very long duration.
		send(250, 0, 0);
		assertTrue(vibrator.isVibrating());
		assertEquals(9999999, vibrator.getMilliseconds());
		// Drops to 0.6 * 148 = 88.8, below 100, which stops the continuous vibration.
		send(0, 0, 0);
		assertFalse(vibrator.isVibrating());
	}

	@Test
	public void soundButtonTogglesSoundsAndRaisesAMutedVolume() {
		AudioManager audio = app.getSystemService(AudioManager.class);
		// The music stream is muted before launch.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		launch();
		View button = activity.findViewById(R.id.sounds_btn);
		button.performClick();
		assertTrue(prefs().getBoolean("sounds", false));
		assertTrue(SoundsHelper.getInstance().isSoundsOn());
		assertEquals(R.drawable.music_on, backgroundRes(button));
		// Turning sounds on while the stream is at zero raises it to 1.
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		button.performClick();
		assertFalse(prefs().getBoolean("sounds", true));
		assertFalse(SoundsHelper.getInstance().isSoundsOn());
		assertEquals(R.drawable.music_off, backgroundRes(button));
	}

	@Test
	public void soundButtonOnlyRaisesTheVolumeWhenSoundsAreOnButMuted() {
		prefs().edit().putBoolean("sounds", true).commit();
		AudioManager audio = app.getSystemService(AudioManager.class);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		launch();
		View button = activity.findViewById(R.id.sounds_btn);
		// Sounds on but a muted stream shows the off icon; the click keeps sounds on and only
		// raises the volume.
		assertEquals(R.drawable.music_off, backgroundRes(button));
		button.performClick();
		assertTrue(prefs().getBoolean("sounds", false));
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.music_on, backgroundRes(button));
	}

	@Test
	public void volumeChangesToAndFromZeroSwapTheSoundIcon() {
		prefs().edit().putBoolean("sounds", true).commit();
		launch();
		AudioManager audio = app.getSystemService(AudioManager.class);
		View button = activity.findViewById(R.id.sounds_btn);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		// The activity follows volume through a content observer, so the test posts a change on
		// the system settings URI and idles to deliver it.
		notifySettingsChanged();
		assertEquals(R.drawable.music_off, backgroundRes(button));
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		notifySettingsChanged();
		assertEquals(R.drawable.music_on, backgroundRes(button));
	}

	private void notifySettingsChanged() {
		app.getContentResolver().notifyChange(android.provider.Settings.System.CONTENT_URI, null);
		idle();
	}

	@Test
	public void calibrationDialogTickedAndConfirmedIsNotShownAgain() {
		// Cleared so calibration is unset and the dialog appears at launch.
		prefs().edit().clear().commit();
		launch();
		AlertDialog dialog = (AlertDialog) latestDialog();
		assertTrue(dialog.isShowing());
		((CheckBox) dialog.findViewById(R.id.calibration_cbx)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		// Ticking the box and confirming stores calibration as false.
		assertFalse(prefs().getBoolean("calibration", true));
	}

	@Test
	public void noSensorDialogWithoutAMagnetometer() {
		shadowOf(sensors).removeSensor(magnetometer);
		launch();
		assertTrue(latestDialog().isShowing());
		assertTrue(dialogText(latestDialog()).contains(activity.getString(R.string.no_sensor_message)));
	}

	@Test
	public void settingsDialogCommitsAtOnceRepaintsAndStartsTheSoundOnOk() {
		launch();
		// Row 0 is settings.
		clickMenuRow(0);
		AlertDialog dialog = (AlertDialog) latestDialog();
		((CheckBox) dialog.findViewById(R.id.sound_cbx)).setChecked(true);
		((CheckBox) dialog.findViewById(R.id.vibration_cbx)).setChecked(true);
		((CheckBox) dialog.findViewById(R.id.keep_screen_on_cbx)).setChecked(true);
		// Each box writes its preference as soon as it is ticked, before OK is pressed.
		assertTrue(prefs().getBoolean("sounds", false) && prefs().getBoolean("vibration", false)
				&& prefs().getBoolean("keep_screen_on", false));
		assertTrue(keepsScreenOn());
		View colour = dialog.findViewById(R.id.background_color_btn);
		assertEquals(R.drawable.cbx_black, backgroundRes(colour));
		// The colour button flips black_bg and repaints at once: white background and the dark
		// bounds colour for the value text.
		colour.performClick();
		assertFalse(prefs().getBoolean("black_bg", true));
		assertEquals(R.drawable.cbx_white, backgroundRes(colour));
		assertEquals(Color.WHITE, ((ColorDrawable) activity.findViewById(R.id.main_bg_layout).getBackground()).getColor());
		assertEquals(activity.getResources().getColor(R.color.GraphBoundsDark),
				((TextView) activity.findViewById(R.id.main_value_tv)).getCurrentTextColor());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertTrue(SoundsHelper.getInstance().isSoundsOn());
		assertEquals(R.drawable.music_on, backgroundRes(activity.findViewById(R.id.sounds_btn)));
		// the interstitial: its loader was shown, the ad failed to load and the loader is hidden
		Dialog loader = latestDialog();
		// The latest dialog after OK is a different one, the ad loader.
		assertNotSame(dialog, loader);
		assertTrue(((ViewGroup) loader.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar);
		assertFalse(loader.isShowing());
	}

	@Test
	public void keepScreenOnIsSetOnResume() {
		prefs().edit().putBoolean("keep_screen_on", true).commit();
		launch();
		assertTrue(keepsScreenOn());
	}

	private boolean keepsScreenOn() {
		// True when FLAG_KEEP_SCREEN_ON is set in the window attributes.
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void aboutUsShowsTheVersionAndMailsTheAppAndDeviceDetails() {
		launch();
		// Row 4 is about us.
		clickMenuRow(4);
		Dialog dialog = latestDialog();
		assertEquals("1.0.1", ((TextView) dialog.findViewById(R.id.about_version)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.about_www_exa)).getMovementMethod() instanceof LinkMovementMethod);
		dialog.findViewById(R.id.about_email_exa).performClick();
		Intent chooser = nextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the mail intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("APP: Metal Detector v.1.0.1\nVersion: "));
	}

	@Test
	public void inANonNaturalRotationThePortalButtonsMoveIntoTheListFooter() {
		// An accelerometer is added so the activity can follow rotation.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		prefs().edit().putBoolean("sounds", true).commit();
		launch();
		ListView list = activity.findViewById(R.id.left_drawer);
		View portals = activity.findViewById(R.id.listview_portals);

		// Each step sets the display rotation and then sends a matching gravity reading: 90 and
		// 270 add one footer and hide the portal buttons, while 0 removes it and shows them again.
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		tilt(accelerometer, 9.8f, 0);
		assertEquals(1, list.getFooterViewsCount());
		assertEquals(View.GONE, portals.getVisibility());

		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		tilt(accelerometer, -9.8f, 0);
		assertEquals(1, list.getFooterViewsCount());

		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_0);
		tilt(accelerometer, 0, 9.8f);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(View.VISIBLE, portals.getVisibility());

		// leaving after a rotation stops the sound; a destroyed screen no longer follows rotations
		controller.pause();
		assertFalse(SoundsHelper.getInstance().isSoundsOn());
		controller.stop().destroy();
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		tilt(accelerometer, 9.8f, 0);
		assertEquals(0, list.getFooterViewsCount());
	}

	private void tilt(Sensor accelerometer, float x, float y) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{x, y, 0}).build());
		idle();
	}

	@Test
	public void recreationKeepsTheChartAndDoesNotShowCalibrationAgain() {
		prefs().edit().clear().commit();
		launch();
		send(30, 40, 0);
		send(60, 80, 0);
		// Dialogs shown so far, to check that recreation shows no more.
		int dialogs = ShadowDialog.getShownDialogs().size();
		// the saved state goes through a parcel, as when the process is recreated
		Bundle state = new Bundle();
		ChartView old = chart();
		// saveInstanceState fills the bundle passed in before destroy.
		controller.pause().stop().saveInstanceState(state).destroy();
		// Scheduling on a cancelled Timer throws IllegalStateException, so a successful schedule
		// means destroy left the chart's timer running.
		try {
			((Timer) ReflectionHelpers.getField(old, "timer")).schedule(new TimerTask() {
				public void run() {
				}
			}, 1);
			fail("the destroyed chart's redraw timer still runs");
		} catch (IllegalStateException cancelled) {
		}
		// Writing and reading the bundle through a parcel forces the chart points through
		// serialization, as a recreated process would.
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(state);
		parcel.setDataPosition(0);
		activity = Robolectric.buildActivity(MainActivity.class, launchIntent())
				.setup(parcel.readBundle(getClass().getClassLoader())).get();
		assertEquals(2, chart().getDataPoints().size());
		assertEquals(70f, chart().getDataPoints().getLast().getValue(), 0);
		// No new dialog: the calibration prompt isn't shown again on recreation.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aGridWithNoSizeDrawsWithoutHanging() throws InterruptedException {
		// A view never laid out has zero width and height; drawing on a daemon thread turns an
		// endless loop into a failure after five seconds instead of a stuck run.
		GridBackgroundView grid = new GridBackgroundView(app);
		Thread draw = new Thread(() -> grid.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))));
		draw.setDaemon(true);
		draw.start();
		draw.join(5000);
		assertFalse(draw.isAlive());
	}

	private ChartView chart() {
		return activity.findViewById(R.id.chart_view);
	}

	/**
	 * Checks the number text and the main, thousand and two-thousand bars in that order.
	 */
	private void assertShown(String value, int main, int thousand, int twoThousand) {
		assertEquals(value, ((TextView) activity.findViewById(R.id.main_value_tv)).getText().toString());
		assertEquals(main, ((ProgressBar) activity.findViewById(R.id.main_value_progress)).getProgress());
		assertEquals(thousand, ((ProgressBar) activity.findViewById(R.id.main_value_1000_progress)).getProgress());
		assertEquals(twoThousand, ((ProgressBar) activity.findViewById(R.id.main_value_2000_progress)).getProgress());
	}
}
