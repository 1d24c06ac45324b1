/*
 * Exercises the base activity under Robolectric, with AppTestBase helpers launching it, clicking
 * drawer rows, advancing the clock and reading dialogs. Each test steers it through the "Feat"
 * preference, AppLibConfig fields set by reflection, installed packages or the network state. It
 * then checks views, dialogs, toasts, started intents or services, and log lines. The ad, billing
 * and server classes linked here answer no fill, unpaid or empty, and the expectations rely on
 * that.
 */
package com.rennenia.applib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import com.evvibex.metaldetector.AppTestBase;
import com.evvibex.metaldetector.R;
import com.evvibex.metaldetector.activities.MainActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.plus.PlusOneButton;
import com.vendimob.adsdk.AdDisplay;
import com.rennenia.applib.a4u.A4UDownloader;
import com.rennenia.applib.billing.BillingHelper;
import com.rennenia.applib.dialog.A4UDialog;
import com.rennenia.applib.logic.AppLibConfig;
import com.rennenia.applib.logic.Settings;
import com.rennenia.applib.recom.RecomUpdater;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AppCompatBaseActivityTest extends AppTestBase {

	@Test
	public void removeAdsPurchasesThroughBillingThenSaysItIsAlreadyPurchased() {
		launch();
		// Row 1 starts the purchase flow, and BillingHelper hands its listener whatever
		// purchaseForTest last set, so ads are blocked only after purchaseForTest(true).
		clickMenuRow(1);
		assertFalse(Settings.isAdBlocked(app));
		BillingHelper.purchaseForTest(true);
		clickMenuRow(1);
		assertTrue(Settings.isAdBlocked(app));
		// Once ads are blocked, the house image is hidden, the banner container is emptied and
		// interstitial(true) returns false.
		assertEquals(View.GONE, activity.findViewById(R.id.ad_image_exa).getVisibility());
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_view_layout)).getChildCount());
		assertFalse(activity.interstitial(true));
		clickMenuRow(1);
		assertTrue(dialogText(latestDialog()).contains(activity.getString(R.string.applib_billing_already_purchased_message)));
	}

	@Test
	public void samsungAppsRestoresItsPurchasesOnStart() {
		// appType is written by reflection as byte 1, the value the test's name ties to Samsung
		// Apps. With SamsungIapHelper's empty inbox, the restore is recorded but nothing unblocks
		// ads.
		ReflectionHelpers.setField(AppLibConfig.getInstance(app), "appType", (byte) 1);
		launch();
		assertTrue(Settings.arePurchasesRestored(app));
		assertFalse(Settings.isAdBlocked(app));
	}

	@Test
	public void otherAppsOpensTheMarketAndSaysSoWhenNoStoreCanOpenIt() {
		launch();
		clickMenuRow(2);
		assertView(activity.getString(R.string.applib_app_market_uri));
		// From here, Robolectric's startActivity throws ActivityNotFoundException for intents that
		// no installed activity resolves, so the second click takes the failure path and shows its
		// dialog.
		shadowOf(app).checkActivities(true);
		clickMenuRow(2);
		assertTrue(dialogText(latestDialog()).contains(activity.getString(R.string.other_apps_failed_gplay)));
	}

	@Test
	public void shareOffersTheAppsNameAndStoreLinks() {
		launch();
		clickMenuRow(3);
		Intent chooser = nextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the share Intent as EXTRA_INTENT; its text is the app's name, a
		// newline and the Play link.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Metal Detector\n" + activity.getString(R.string.applib_google_play_link),
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void facebookButtonOpensTheFacebookLink() {
		launch();
		activity.findViewById(R.id.button_facebook).performClick();
		assertView(activity.getString(R.string.applib_exa_fblink));
	}

	@Test
	public void offlineTheActionsThatNeedTheNetworkShowTheOfflineAlert() {
		launch();
		goOffline();
		String offline = activity.getString(R.string.applib_alert_offline_title);
		clickMenuRow(1);
		assertTrue(dialogText(latestDialog()).contains(offline));
		latestDialog().dismiss();
		clickMenuRow(2);
		assertTrue(dialogText(latestDialog()).contains(offline));
		latestDialog().dismiss();
		activity.findViewById(R.id.button_facebook).performClick();
		assertTrue(dialogText(latestDialog()).contains(offline));
		assertNull(nextStartedActivity());
	}

	@Test
	public void withoutPlayServicesThePlainPlusOneButtonOpensTheGooglePlusLink() {
		launch();
		advance(1000);
		View plusOne = activity.findViewById(R.id.plusOne);
		assertEquals(View.VISIBLE, plusOne.getVisibility());
		// With no package named com.google.android.gms installed, the plain view keeps its normal
		// background and opens the Google+ link itself.
		assertEquals(R.drawable.plus_one_normal, backgroundRes(plusOne));
		plusOne.performClick();
		assertView(activity.getString(R.string.applib_exa_gplink));
	}

	@Test
	public void plusOneIsAPlusOneButtonWithPlayServicesAndGrayOffline() {
		PackageInfo services = new PackageInfo();
		services.packageName = "com.google.android.gms";
		// Installing a package with that name makes Play services count as present. The helper
		// layout then gains a PlusOneButton as child 1 and hides the plain view.
		shadowOf(app.getPackageManager()).installPackage(services);
		launch();
		advance(1000);
		ViewGroup helper = activity.findViewById(R.id.googleplusonehelperlayout);
		assertTrue(helper.getChildAt(1) instanceof PlusOneButton);
		assertEquals(View.GONE, activity.findViewById(R.id.plusOne).getVisibility());

		shadowOf(app.getPackageManager()).deletePackage("com.google.android.gms");
		goOffline();
		// Pausing and resuming makes the activity read the package and network state again, so the
		// plain view comes back gray once Play services are gone and the device is offline.
		controller.pause().resume();
		advance(1000);
		assertEquals(R.drawable.plus_one_gray, backgroundRes(activity.findViewById(R.id.plusOne)));
	}

	@Test
	public void backClosesTheDrawerThenAsksForASecondPressWithinTwoSeconds() {
		launch();
		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START, false);
		// The first press only closes the open drawer; the time advance and computeScroll let the
		// closing slide finish before isDrawerOpen is read.
		activity.onBackPressed();
		advance(1000);
		drawer.computeScroll(); // the frame that ends the closing slide
		idle();
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		// With the drawer shut, one press shows the press-again toast, and a second press within
		// two seconds finishes the activity.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void serverFeaturesBringTheRateUsOrAppsForYouDialogOnBack() {
		// The "Feat" preference holds the server feature value. With the rate-us feature, back
		// opens the rate-us alert instead of the toast, and its negative button lets the activity
		// finish.
		Settings.getPrefs(app).edit().putInt("Feat", AppCompatBaseActivity.SERVER_SETTING_FEATURE_RATE_US_ALERT).commit();
		launch();
		activity.onBackPressed();
		AlertDialog rateUs = (AlertDialog) latestDialog();
		assertTrue(dialogText(rateUs).contains(activity.getString(R.string.applib_rate_us_message)));
		rateUs.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());

		Settings.getPrefs(app).edit().putInt("Feat", AppCompatBaseActivity.SERVER_SETTING_FEATURE_A4U).commit();
		launch();
		activity.onBackPressed();
		A4UDialog a4u = (A4UDialog) latestDialog();
		((ViewGroup) a4u.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rateUsOpensTheMarketAndIsNotAskedAgain() {
		Settings.getPrefs(app).edit().putInt("Feat", AppCompatBaseActivity.SERVER_SETTING_FEATURE_RATE_US_ALERT).commit();
		launch();
		activity.onBackPressed();
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button opens the market link, and the next back press gets the ordinary
		// toast, so the alert is not shown again.
		idle();
		assertView(activity.getString(R.string.applib_market_link));
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlineTheBannerFallsBackToTheHouseBannerThatOpensTheMarket() {
		launch();
		ViewGroup ads = activity.findViewById(R.id.ad_view_layout);
		// AdView here fails every load with no fill, so the AdView stays in the container while
		// the house image is shown.
		assertTrue(ads.getChildAt(0) instanceof AdView);
		View house = activity.findViewById(R.id.ad_image_exa);
		assertEquals(View.VISIBLE, house.getVisibility());
		house.performClick();
		assertView(activity.getString(R.string.applib_app_market_uri));
	}

	@Test
	public void vendimobServesTheBannerAndTheInterstitialWhenConfigured() {
		// Setting both provider fields to "VM" switches the banner and the interstitial to
		// Vendimob. An AdDisplay fills the container, and interstitial(true) returns true with a
		// dialog showing that is closed once idle() has run.
		ReflectionHelpers.setField(AppLibConfig.getInstance(app), "bannerProv", "VM");
		ReflectionHelpers.setField(AppLibConfig.getInstance(app), "interstitialProv", "VM");
		launch();
		assertTrue(((ViewGroup) activity.findViewById(R.id.ad_view_layout)).getChildAt(0) instanceof AdDisplay);
		assertTrue(activity.interstitial(true));
		assertTrue(latestDialog().isShowing());
		idle();
		assertFalse(latestDialog().isShowing());
	}

	@Test
	public void offlineTheHouseBannerShowsUnlessAdsAreBought() {
		goOffline();
		launch();
		// Offline, no banner view is added, yet the house image still shows until ad blocking is
		// set and the activity is launched again.
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_view_layout)).getChildCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_image_exa).getVisibility());
		Settings.setAdBlocked(app, true);
		launch();
		assertEquals(View.GONE, activity.findViewById(R.id.ad_image_exa).getVisibility());
	}

	@Test
	public void lifecycleBindsBillingStartsAnalyticsAndUpdatesAppsForYouOncePerDelay() {
		launch();
		advance(500);
		assertTrue(logged("BillingHelper", "bindService"));
		assertTrue(logged("AppLibTracker", "activityStart MainActivity"));
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(A4UDownloader.class.getName(), update.getComponent().getClassName());
		assertEquals(0, update.getByteExtra("APP_TYPE", (byte) -1));
		controller.pause().stop();
		assertTrue(logged("BillingHelper", "unbindService"));

		launch();
		advance(500);
		// getNextStartedService takes each Intent off Robolectric's queue, so this null means the
		// second launch within the delay started no new update.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void autoRecommendationsReportAndGenerateWhenTheServerEnablesThem() {
		Settings.getPrefs(app).edit().putInt("Feat", AppCompatBaseActivity.SERVER_SETTING_FEATURE_AUTO_RECOM).commit();
		launch();
		advance(500);
		assertTrue(logged("ActionReport", "send"));
		// Services come off the queue in start order: the apps-for-you update first, then the
		// recommendation update.
		assertEquals(A4UDownloader.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(RecomUpdater.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void removeAdsAlertBuysThroughTheReceiver() {
		Settings.getPrefs(app).edit().putInt("Feat", AppCompatBaseActivity.SERVER_SETTING_FEATURE_REMOVE_ADS_ALERT).commit();
		BillingHelper.purchaseForTest(true);
		launch();
		// showRemoveAdsAlert returns true here and shows the alert. Because purchaseForTest(true)
		// was set before launch, its positive button ends with ads blocked.
		assertTrue(activity.showRemoveAdsAlert());
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(Settings.isAdBlocked(app));
	}

	@Test
	public void splashFeaturesShowTheContentAfterTheSplashOrTheAppsForYouDialog() {
		Settings.getPrefs(app).edit().putInt("Feat", AppCompatBaseActivity.SERVER_SETTING_FEATURE_SPLASH).commit();
		// the splash animation runs through when the activity is set up: look after create
		activity = Robolectric.buildActivity(MainActivity.class, launchIntent()).create().get();
		View content = activity.findViewById(R.id.applib_activity_content);
		assertEquals(View.INVISIBLE, content.getVisibility());
		advance(3700);
		assertEquals(View.VISIBLE, content.getVisibility());

		// the start-up apps-for-you dialog has nothing to show: the splash image goes at once
		Settings.getPrefs(app).edit().putInt("Feat", AppCompatBaseActivity.SERVER_SETTING_FEATURE_FA4U).commit();
		launch();
		assertEquals(View.GONE, activity.findViewById(R.id.splash_image).getVisibility());
	}

	@Test
	public void countingTriggerFiresOnEveryNthCallPerTag() {
		// With n = 3, the count for "tag" fires on calls 3 and 6. "other" keeps its own count, so
		// its first call with n = 2 gives false.
		boolean[] fired = new boolean[6];
		for (int i = 0; i < 6; i++)
			fired[i] = Settings.countingTrigger(app, "tag", 3);
		assertEquals("[false, false, true, false, false, true]", java.util.Arrays.toString(fired));
		assertFalse(Settings.countingTrigger(app, "other", 2));
	}

	private void assertView(String uri) {
		Intent intent = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(uri), intent.getData());
	}

	/**
	 * True when any line logged under tag matches message exactly; the billing and tracker code
	 * here logs fixed messages through Log.d, which ShadowLog records.
	 */
	private static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.equals(message))
				return true;
		return false;
	}
}
