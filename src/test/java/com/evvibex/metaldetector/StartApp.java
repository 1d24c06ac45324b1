/*
 * Launches MainActivity under Robolectric as the test base does, then plays the readings system
 * property, turning each whitespace-separated x,y,z triple into one magnetometer event in order.
 * After the main looper is idled, it prints the number shown, the three progress bars and the text
 * of any dialog still showing. It then draws the activity window, with that dialog on top, into a
 * PNG. Native graphics mode is what lets the draw calls produce real pixels.
 */
package com.evvibex.metaldetector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvibex.metaldetector.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.FileOutputStream;

/**
 * Not a test: the start. It launches MainActivity under Robolectric as the launcher does, plays
 * the magnetometer with the readings given as x,y,z triples, prints what the screen shows and
 * writes target/screen.png.
 * mvn -q test -Dtest=StartApp -Dreadings="30,40,0 60,80,0 300,400,0"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(magnetometer);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		// An unset property becomes the empty string, which splits into one empty item that is
		// skipped, so the app then starts with no readings.
		for (String reading : System.getProperty("readings", "").trim().split("\\s+")) {
			if (reading.isEmpty())
				continue;
			// Each item needs at least three numbers: fewer throws ArrayIndexOutOfBoundsException,
			// and extra ones are ignored. Example: 30,40,0 gives x 30, y 40, z 0.
			String[] xyz = reading.split(",");
			float[] values = new float[3];
			for (int i = 0; i < 3; i++)
				values[i] = Float.parseFloat(xyz[i]);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, values).build());
		}
		// Runs posted work so the printed views and dialog reflect every reading.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("value: " + ((TextView) activity.findViewById(R.id.main_value_tv)).getText());
		// The main bar is labelled out of 200; the thousand and two-thousand bars are printed as
		// raw progress values.
		System.out.println("bars: " + progress(activity, R.id.main_value_progress) + " / 200, 1000: "
				+ progress(activity, R.id.main_value_1000_progress) + ", 2000: "
				+ progress(activity, R.id.main_value_2000_progress));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a dialog still showing is printed and drawn; a dismissed one is ignored.
		View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
		if (dialogView != null)
			System.out.println("dialog: " + AppTestBase.dialogText(dialog).trim().replace('\n', ' '));

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		if (dialogView != null) {
			// The dialog has its own window, so it is drawn separately, centred over the activity
			// window.
			canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality of 100 has no effect; the path is relative to the
			// working directory.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
	}

	private static int progress(Activity activity, int id) {
		return ((ProgressBar) activity.findViewById(id)).getProgress();
	}
}
