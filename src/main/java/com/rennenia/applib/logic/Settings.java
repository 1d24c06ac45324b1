/*
 * Static helpers over the library's private preferences file: flags for ad blocking, restored
 * purchases, analytics, mute and rating, plus per-tag counters. It also owns one process-wide
 * looping MediaPlayer for background music, keyed by the sound id last passed in, and it builds
 * the offline, rate-us and remove-ads dialogs. The dialog buttons that need the activity to act
 * (exit, buy) don't call it directly. They send a broadcast limited to the app's own package,
 * which the base activity's receiver handles. Every write uses commit, so the value is on disk
 * when the call returns.
 */
package com.rennenia.applib.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.rennenia.applib.R;

/**
 * The library's shared state (its preferences "APPLIB_PREFS") and the small dialogs and intents
 * that the activities share.
 */
public class Settings {

	/**
	 * Actions of the package-local broadcasts sent by send; the receiving side must register for
	 * these exact strings.
	 */
	private static final String FINISH_REQUEST = "com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST";
	private static final String BUY_ADBLOCK = "com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK";

	/**
	 * Looked up by isGooglePlayServicesAvailable, which checks only that the package is installed,
	 * not its version.
	 */
	private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	/**
	 * Shared by all activities and null whenever no music plays; startSoundBGIfIsON relies on that
	 * to avoid starting a second player.
	 */
	private static MediaPlayer backgroundPlayer;
	/**
	 * Raw resource id of the current background track; 0 until the first setSoundId.
	 */
	private static int soundId;

	public static SharedPreferences getPrefs(Context context)
	{
		return context.getSharedPreferences("APPLIB_PREFS", Context.MODE_PRIVATE);
	}

	public static boolean isOnline(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which counts as offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showAlertOffline(Activity activity)
	{
		new AlertDialog.Builder(activity)
				.setTitle(R.string.applib_alert_offline_title)
				.setMessage(R.string.applib_alert_offline_message)
				.setNeutralButton(R.string.ok_button, null)
				.show();
	}

	/**
	 * Counts the calls made with this tag and answers true on every n-th one.
	 */
	public static boolean countingTrigger(Context context, String tag, int n)
	{
		SharedPreferences prefs = getPrefs(context);
		// The stored value is already reduced mod n, so it stays in 0..n-1 and can't overflow.
		// With n = 3, stored values 0, 1, 2 give counts 1, 2, 3; only the third call returns true,
		// and it stores 0. n must not be 0, since int % 0 throws.
		int count = prefs.getInt(tag, 0) + 1;
		prefs.edit().putInt(tag, count % n).commit();
		return count % n == 0;
	}

	public static boolean isAdBlocked(Context context)
	{
		return getPrefs(context).getBoolean("AdBlocked", false);
	}

	public static void setAdBlocked(Context context, boolean blocked)
	{
		getPrefs(context).edit().putBoolean("AdBlocked", blocked).commit();
	}

	public static boolean arePurchasesRestored(Context context)
	{
		return getPrefs(context).getBoolean("PurchasesRestored", false);
	}

	public static void setPurchasesRestored(Context context, boolean restored)
	{
		getPrefs(context).edit().putBoolean("PurchasesRestored", restored).commit();
	}

	/**
	 * The caller's default applies until some code stores AnalyticsOn.
	 */
	public static boolean isAnalyticsOn(Context context, boolean def)
	{
		return getPrefs(context).getBoolean("AnalyticsOn", def);
	}

	public static boolean isMute(Context context)
	{
		return getPrefs(context).getBoolean("Mute", false);
	}

	public static boolean isGooglePlayServicesAvailable(Context context)
	{
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which maps
			// to false.
			context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * One share chooser with the app's name and each store link that the app has.
	 */
	public static void shareAll(Activity activity, String appName, String... links)
	{
		StringBuilder text = new StringBuilder(appName);
		// Skips null, empty and the literal nolink, so a store the app isn't on leaves no blank
		// line. Example: name with links a, "" and nolink gives "name\na".
		for (String link : links)
			if (link != null && link.length() > 0 && !link.equals("nolink"))
				text.append('\n').append(link);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, appName);
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		// Wrapped in a chooser titled with the app name, so the user picks the sharing app each
		// time.
		activity.startActivity(Intent.createChooser(intent, appName));
	}

	//------------------------------------------------------------------------------------------------------------------
	// BACKGROUND SOUND
	//------------------------------------------------------------------------------------------------------------------

	public static void setSoundId(int id)
	{
		// A different id stops the old track so that the next start creates a player for the new
		// one; the same id leaves a running player alone.
		if (id != soundId)
			stopSoundBG();
		soundId = id;
	}

	public static void startSoundBGIfIsON(Context context, int id)
	{
		// Must come first: setSoundId may stop and clear backgroundPlayer, which lets the null
		// check below create a player for the new id.
		setSoundId(id);
		// Does nothing while a player already runs or the Mute preference is set.
		if (backgroundPlayer == null && !isMute(context))
		{
			// Uses the application context so the player doesn't hold the activity; create returns
			// null on failure, hence the check.
			backgroundPlayer = MediaPlayer.create(context.getApplicationContext(), id);
			if (backgroundPlayer != null)
			{
				backgroundPlayer.setLooping(true);
				backgroundPlayer.start();
			}
		}
	}

	public static void stopSoundBG()
	{
		if (backgroundPlayer != null)
		{
			backgroundPlayer.stop();
			// Release frees the native player; nulling the field lets a later start build a new
			// one and makes repeated stop calls harmless.
			backgroundPlayer.release();
			backgroundPlayer = null;
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	// RATE US, REMOVE ADS
	//------------------------------------------------------------------------------------------------------------------

	/** The rate-us alert comes on back presses until the user has chosen to rate. */
	public static boolean showRateAlert(Context context)
	{
		// Rated is set only by the rate button below; choosing exit leaves it unset, so the alert
		// comes back on later back presses.
		return !getPrefs(context).getBoolean("Rated", false);
	}

	/**
	 * Asked on a back press: rate opens the market link, exit closes the activity through the
	 * base activity's receiver.
	 */
	public static void rateUs(final Activity activity, final String marketLink, int iconId)
	{
		new AlertDialog.Builder(activity)
				.setIcon(iconId)
				.setTitle(R.string.applib_rate_us_title)
				.setMessage(R.string.applib_rate_us_message)
				.setPositiveButton(R.string.applib_rate_us_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Stored before the market is opened, so the choice is kept even if
						// starting the market activity throws.
						getPrefs(activity).edit().putBoolean("Rated", true).commit();
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketLink)));
					}
				})
				.setNegativeButton(R.string.applib_exit_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The activity is finished by the receiver of this broadcast, not here.
						send(activity, FINISH_REQUEST);
					}
				})
				.show();
	}

	/** Offers the ad block; buy starts the purchase through the base activity's receiver. */
	public static void removeAds(final Activity activity)
	{
		new AlertDialog.Builder(activity)
				.setTitle(R.string.applib_remove_ads_title)
				.setMessage(R.string.applib_remove_ads_message)
				.setPositiveButton(R.string.applib_buy_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The purchase flow is started by the receiver of this broadcast, not
						// here.
						send(activity, BUY_ADBLOCK);
					}
				})
				.setNegativeButton(R.string.applib_no_thanks_button, null)
				.show();
	}

	private static void send(Context context, String action)
	{
		// setPackage restricts delivery to receivers inside this app.
		context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
	}
}
