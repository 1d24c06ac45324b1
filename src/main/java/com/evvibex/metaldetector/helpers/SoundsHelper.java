/*
 * Keeps one shared object that beeps and buzzes at an adjustable interval, and can also start and
 * cancel a long vibration. setContext must run before createSoundsThread, which loads the beep
 * into a fresh SoundPool and starts a Handler loop. The loop reposts itself every stepTime
 * milliseconds and, while beeping is allowed, plays the beep and/or a short vibration according to
 * the "sounds" and "vibration" preferences. stopSound ends the loop by setting finished and
 * removing the pending callback.
 */
package com.evvibex.metaldetector.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.evvibex.metaldetector.R;

public class SoundsHelper {

	private static SoundsHelper soundsHelper;

	private boolean finished, paused;
	private float volume;
	private Context context;
	private SharedPreferences prefs;
	private boolean soundsThreadCreated;
	private boolean loaded, isSoundsOn;
	private SoundPool soundPool;
	private Thread thread;
	private MediaPlayer player;
	private MediaPlayer continuusPlayer;
	private boolean continuus;
	private Handler handler;
	private Vibrator vibrator;
	private Vibrator singleVibrator;
	private int soundID;
	private int stepTime;
	private boolean shouldPlay;

	/**
	 * Creates the instance on the first call and returns that same one on every later call.
	 */
	public static SoundsHelper getInstance() {

		if (soundsHelper == null) {

			soundsHelper = new SoundsHelper();
		}

		return soundsHelper;
	}

	public void setContext(Context context) {

		this.context = context;

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void createSoundsThread() {

		soundsThreadCreated = true;
		stepTime = 1000;

		shouldPlay = true;

		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		// The pool of an earlier start is released before a new one is made.
		if (soundPool != null)
			soundPool.release();

		// The pool allows one stream, so starting a beep while another is still playing stops the
		// older one.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 90);

		soundPool
				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

					@Override
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {

						// playSound skips the beep until this fires, so early ticks may be silent
						// or only vibrate.
						loaded = true;
					}
				});

		soundID = soundPool.load(context, R.raw.beep, 1);

		// A Handler built here runs the loop on the thread that called this method, so that thread
		// needs a Looper.
		handler = new Handler();

		finished = false;
		paused = false;
		isSoundsOn = true;

		handler.postDelayed(soundRunnable, stepTime);
	}

	// Plays a beep every stepTime milliseconds until finished
	private Runnable soundRunnable = new Runnable() {

		@Override
		public void run() {

			if (!finished) {

				// Either way the next tick is posted, so continuous mode or shouldPlay set to
				// false only mutes the loop; it keeps running until finished is set.
				if (!continuus && shouldPlay) {

					playSound();

					handler.postDelayed(this, stepTime);

				} else {

					handler.postDelayed(this, stepTime);
				}
			}
		}
	};

	/**
	 * A new interval also leaves continuous mode; the tick already queued still fires after the
	 * old interval, and later ticks use the new one.
	 */
	public void changeStepTime(int stepTime) {

		if (continuusPlayer != null) {
		}

		continuus = false;
		this.stepTime = stepTime;
	}

	public void setPaused(boolean paused) {

		this.paused = paused;
	}

	private void singleVibrate() {

		if (singleVibrator == null)
			singleVibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);

		singleVibrator.vibrate(50);
	}

	public void vibrate() {

		if (vibrator == null) {

			vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);

			// Because of the null check, a second call leaves the running vibration alone;
			// stopVibration clears the field so that the next call starts a new one.
			vibrator.vibrate(9999999);
		}
	}

	public void stopVibration() {

		if (vibrator != null) {

			vibrator.cancel();

			vibrator = null;
		}
	}

	public void playContinuusSound() {
		continuus = true;
		// A loop count of 1 makes SoundPool play the beep twice; setting continuus mutes the
		// periodic beep until changeStepTime is called.
		soundPool.play(soundID, volume, volume, 1, 1, 1F);
	}

	public void stopSound() {

		paused = true;
		finished = true;
		isSoundsOn = false;
		soundsThreadCreated = false;

		handler.removeCallbacks(soundRunnable);
	}

	public boolean isFinished() {

		return finished;
	}

	public boolean isSoundsThreadCreated() {

		return soundsThreadCreated;
	}

	public boolean isSoundsOn() {

		return isSoundsOn;
	}

	private void playSound() {

		// Both preferences default to false, so nothing plays until they are switched on.
		if (prefs.getBoolean("sounds", false)) {

			if (loaded)
				soundPool.play(soundID, volume, volume, 1, 0, 1F);
		}

		if (prefs.getBoolean("vibration", false)) {

			singleVibrate();
		}
	}

	public void setShouldPlay(boolean shouldPlay) {

		this.shouldPlay = shouldPlay;
	}
}
