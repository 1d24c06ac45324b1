/*
 * Base activity that puts a subclass's layout inside a splash container and handles app-wide
 * services. Those services are the startup splash and promo dialogs, A4U downloads, recommendation
 * runs, ad banners and interstitials, in-app purchase by app type, GameHelper sign-in and
 * background sound. Two bitmasks decide what runs: `features` comes from the subclass through
 * onCreate, and `server_features` comes from the "Feat" preference. Most is*Enabled checks need
 * the matching bit in both. A subclass must call one of the onCreate overloads before
 * setContentView, because the overridden setContentView inflates into activityContent, which
 * onCreate looks up.
 */
package com.rennenia.applib.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rennenia.applib.R;
import com.rennenia.applib.a4u.A4UDownloader;
import com.rennenia.applib.a4u.AdProvider;
import com.rennenia.applib.billing.BillingHelper;
import com.rennenia.applib.dialog.A4UDialog;
import com.rennenia.applib.fa4u.FA4UDataLoader;
import com.rennenia.applib.fa4u.FrontApp4YouDialog;
import com.rennenia.applib.logic.AppLibConfig;
import com.rennenia.applib.logic.AppLibTracker;
import com.rennenia.applib.logic.AppsForYouConfig;
import com.rennenia.applib.logic.BillingConfig;
import com.rennenia.applib.logic.Settings;
import com.rennenia.applib.recom.ActionReport;
import com.rennenia.applib.recom.RecomUpdater;
import com.rennenia.games.basegameutils.GameHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusOneButton;
import com.sec.android.iap.lib.helper.SamsungIapHelper;
import com.sec.android.iap.lib.listener.OnGetInboxListener;
import com.sec.android.iap.lib.listener.OnIapBindListener;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;
import com.sec.android.iap.lib.vo.PurchaseVo;
import com.vendimob.adsdk.AdDisplay;
import com.vendimob.adsdk.SetAdSize;
import com.vendimob.adsdk.splashscreen.VendimobError;
import com.vendimob.adsdk.splashscreen.VendimobSplashScreen;
import com.vendimob.adsdk.splashscreen.VendimobSplashScreenListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AppCompatBaseActivity extends AppCompatActivity{

	/**
	 * Preference key, read through Settings.getPrefs, that holds the time in ms when the last A4U
	 * download was started. checkA4UandRecom compares it with the current time.
	 */
	private final static String A4U_LAST_UPDATE_TIME = "a4uUptime";
	/**
	 * Used when the prefs hold no "UpdateDelay" value. A new A4U download is started only after
	 * more than this many ms have passed since the value stored under A4U_LAST_UPDATE_TIME.
	 */
	private static final long DEFAULT_A4U_UPDATE_DELAY = 8640000l; // 24h / 10 	

	/**
	 * Optional listener set by setAdMobBannerListener. The AdMob banner forwards its events here,
	 * and onPostSetContentView reports a failure here when the device is offline.
	 */
	private AdListener adListener;
	private AppLibTracker tracker;
	/**
	 * VM banner size, computed by getVMAdSize on first use and reused for the rest of the
	 * activity's life.
	 */
	private SetAdSize VMBanneSize;
	protected GameHelper mGameHelper;
	/**
	 * Registered at the end of appLibOnCreate and unregistered in onDestroy.
	 */
	private BaseActivityReceiver receiver;
	private InterstitialAd interstitial;
	/**
	 * Fallback image in the banner area. It is hidden when an AdMob banner loads, shown again when
	 * one fails, and its click handler is set in initAdBanner.
	 */
	private ImageView exa;	
	private BillingHelper billing_helper;
	/**
	 * Progress dialog shown while the billing helper connects synchronously. It is separate from
	 * pdialog, which is the interstitial loader.
	 */
	private ProgressDialog pDialog;
	private static final String INTERSTITIAL_TAG = "APPLIB_INTERSTITIAL_TRIGGER";

	/**
	 * Container inside the splash_exa layout that receives the subclass's own views. On splash
	 * startups it becomes visible after the splash; on other startups it is shown at once.
	 */
	private View activityContent;

	protected boolean debug;
	/**
	 * Interstitial timeout in ms. Each call to interstitial(boolean, AdListener, long) overwrites
	 * it, so later overloads that pass def_timeout reuse the last value. It is also the timeout of
	 * the default AdProviders used when config is null.
	 */
	private long def_timeout = 10000;
	/**
	 * Set when an interstitial request starts. The ad callbacks compare the elapsed time against
	 * def_timeout to decide whether a late ad is still shown.
	 */
	private long ads_start_time = 0;

	/**
	 * Set by the AdMob banner callbacks. It decides what a click on the fallback image does.
	 */
	private boolean ads_loaded;
	/**
	 * Time of the back press that showed the exit toast. A second press less than 2000 ms later
	 * exits.
	 */
	private long backClickTime;

	/**
	 * When true, onPause, onStop and onDestroy stop the background sound. Actions that open
	 * another screen or dialog (share, rate, offline alert, remove-ads) set it to false so the
	 * music keeps playing. onStart, onResume, onRestart and appLibOnCreate set it back to true.
	 */
	protected boolean stop_sound = true;
	protected boolean back_enabled = true;
	/**
	 * Mirrors the window focus. onResume restarts the background sound only while the window has
	 * focus.
	 */
	protected boolean has_focus = true;
	/**
	 * Set when startup skips the splash. onPostResume uses it once to run checkA4UandRecom and
	 * then clears it.
	 */
	protected boolean a4u_on_post_resume = false; 

	/**
	 * Set to true when an interstitial loads. The timeout runnable reports failure only while it
	 * is still false.
	 */
	protected boolean interstitial_done = false;

	/**
	 * Cached by getPrefs on first use.
	 */
	private SharedPreferences prefs;

	private AppLibConfig config;

	private VendimobSplashScreen vendimobSplashScreen;

	/**
	 * Full-screen loader created by showLoader and cleared by hideLoader.
	 */
	private Dialog pdialog;

	private Handler handler;

	/**
	 * Local feature bitmask built from FEATURE_* flags. onCreate sets it; enableFeature and
	 * disableFeature change it later.
	 */
	private int features = FEATURE_INIT_ADBANNER;

	/**
	 * Promo dialog delivered by the background load in loadFrontApps4YouDialog. It is set back to
	 * null after it has been shown.
	 */
	private FrontApp4YouDialog fa4udialog = null; 
	/**
	 * Fallback value used for server_features when the "Feat" preference is absent.
	 */
	private int default_server_features;
	/**
	 * Server bitmask built from SERVER_SETTING_FEATURE_* flags. It is re-read from the "Feat"
	 * preference in onCreate and in every onStart.
	 */
	private int server_features;
	
	//---------------------------------------------------------------------------------------------------
	//	FEATURES
	//---------------------------------------------------------------------------------------------------
	protected static final int FEATURE_INIT_ADBANNER = 1;
	/**
	 * Each flag is one bit, and flags are combined with `|`. isFeatureEnabled is true only when
	 * every bit of the tested value is set.
	 */
	protected static final int FEATURE_A4U_ALERT = 32;
	protected static final int FEATURE_GOOGLE_PLUS = 2;
	protected static final int FEATURE_IAP = 4;
	protected static final int FEATURE_AUTOMATIC_RECOM = 128;
	protected static final int FEATURE_SERVER_UPDATE_A4U = 64;
	protected static final int FEATURE_RATE_US_ALERT = 16;
	protected static final int FEATURE_FRONT_A4U_ALERT = 512;
	protected static final int FEATURE_SHOW_EXA_SPLASH = 256;
	/**
	 * Every bit is set except 0x80 (FEATURE_AUTOMATIC_RECOM), so passing this value enables all
	 * local features except automatic recommendations.
	 */
	protected static final int FEATURE_ALL_FEATURES_ENABLED = 0xFFFFFF7F;
	/**
	 * Equals FEATURE_IAP (4) combined with bit 8. isFeatureEnabled on this value is true only when
	 * both bits are set.
	 */
	protected static final int FEATURE_REMOVE_ADS_ALERT = 0x000C;
	//---------------------------------------------------------------------------------------------------

	protected static final int SERVER_SETTING_FEATURE_RATE_US_ALERT = 0x20;
	/**
	 * Bits of the server mask, which is separate from the local mask. Each is*Enabled check below
	 * tests its server bit, mostly together with a local FEATURE_* bit.
	 */
	protected static final int SERVER_SETTING_FEATURE_SPLASH = 0x8;
	protected static final int SERVER_SETTING_FEATURE_REMOVE_ADS_ALERT = 0x10;
	protected static final int SERVER_SETTING_FEATURE_AUTO_RECOM = 0x01;
	protected static final int SERVER_SETTING_FEATURE_A4U = 0x02;
	protected static final int SERVER_SETTING_FEATURE_FA4U = 0x04;

	protected boolean showRemoveAds = false;
	/**
	 * Created by initSamsungAppsBilling, which runs only for app type 1.
	 */
	private SamsungIapHelper mIapHelper= null;

	/**
	 * Client flags handed to the GameHelper constructor; CLIENT_ALL sets the low four bits.
	 */
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;
	public static final int CLIENT_ALL = 15;
	protected static final String TAG = "Applib BaseActivity ";
	/**
	 * Read only when getGameHelper first builds the helper. setRequestedClients has an effect only
	 * if it is called before that.
	 */
	protected int mRequestedClients = CLIENT_GAMES;


	/**
	 * Full setup entry point. It installs splash_exa, picks a startup path and runs appLibOnCreate
	 * on that path. A start from the launcher with the splash enabled plays an animation and
	 * reveals the content at 3700 ms. Any other start shows the content and runs setup
	 * immediately.
	 */
	protected void onCreate(Bundle savedInstanceState,int features,int clients, int server_features) {
		super.onCreate(savedInstanceState);

		// Back presses are ignored during startup. Each path sets back_enabled again once the
		// content is visible.
		this.back_enabled = false;

		this.features = features;
		this.default_server_features = server_features;
		handler = new Handler();
		// Uses the last saved "Feat" value, so server-controlled changes apply from the next
		// start.
		this.server_features = getPrefs().getInt("Feat", default_server_features);

		setRequestedClients(clients);

		config = AppLibConfig.getInstance(getApplicationContext());

		// super.setContentView is used because this class's override would add into
		// activityContent, which has not been looked up yet.
		super.setContentView(R.layout.splash_exa);
		this.activityContent = findViewById(R.id.applib_activity_content);

		// Only starts carrying the launcher category get the splash. All other intents show the
		// content at once and defer the A4U check to onPostResume.
		if(getIntent().hasCategory(Intent.CATEGORY_LAUNCHER))
		{
			if(isSplashScreenEnabled())
			{
				// Promo path: the splash fades in over 300 ms. At 600 ms the dialog starts loading
				// without being shown and setup runs. At 3000 ms the dialog is shown if it has
				// arrived; if it has not, showFrontApps4YouDialog reveals the content directly.
				if(isFA4UOnStartupEnabled())
				{
					Animation fadeAnimation = new AlphaAnimation(0, 1);
					fadeAnimation.setDuration(300);
					fadeAnimation.setFillAfter(true);

					findViewById(R.id.splash_image).startAnimation(fadeAnimation);

					handler.postDelayed(new Runnable()
					{
						public void run() 
						{
							loadFrontApps4YouDialog(false);
							appLibOnCreate(); 								
						}
					}						
					, 600);

					handler.postDelayed(new Runnable()
					{
						public void run() 
						{
							showFrontApps4YouDialog();								
						}
					}						
					, 3000);

				}
				else
				{
					// Plain splash path: checkA4UandRecom runs when splash_animation ends, and
					// setup runs after 300 ms.
					AnimationSet anim1 = (AnimationSet) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.splash_animation);
					anim1.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}
						public void onAnimationRepeat(Animation animation) {
						}
						public void onAnimationEnd(Animation animation) {
							checkA4UandRecom();
						}
					});

					findViewById(R.id.splash_image).startAnimation(anim1);

					handler.postDelayed(new Runnable()
					{
						public void run() 
						{
							appLibOnCreate();
						}
					}						
					, 300);
				}

				// Both splash paths reveal the content and enable back at 3700 ms, which is after
				// the 3000 ms dialog step.
				handler.postDelayed(new Runnable()
				{
					public void run() 
					{
						activityContent.setVisibility(View.VISIBLE);			
						back_enabled = true;
					}
				}						
				, 3700);
			}
			else
			{		
				// No splash: the promo dialog is shown as soon as it loads. Without the promo, the
				// A4U check waits for onPostResume.
				if(isFA4UOnStartupEnabled())
					loadFrontApps4YouDialog(true);		
				else
					a4u_on_post_resume = true;

				activityContent.setVisibility(View.VISIBLE);
				appLibOnCreate();
				back_enabled = true;				
			}
		}
		else
		{
			activityContent.setVisibility(View.VISIBLE);
			appLibOnCreate();
			this.back_enabled = true;
			a4u_on_post_resume = true;
		}

	}
	
	/**
	 * On a fresh activity default_server_features has not been assigned yet, so this passes 0.
	 * Server-controlled features then stay off until a "Feat" value is stored.
	 */
	protected void onCreate(Bundle savedInstanceState,int features,int clients) {
		this.onCreate(savedInstanceState, features, clients,default_server_features);
	}
	
	/**
	 * The argument goes straight to setBackgroundColor, so it is treated as an ARGB color value.
	 */
	protected void setContainerBackground(int id)
	{
		findViewById(R.id.applib_main_container).setBackgroundColor(id);
	}

	/**
	 * One-time setup: sound id, GameHelper, billing and the broadcast receiver. On splash paths it
	 * runs 300 or 600 ms after onCreate, so mGameHelper, billing_helper and receiver are still
	 * null before then.
	 */
	private void appLibOnCreate()
	{		
		if(this instanceof IBackgroundSoundActivity)
			Settings.setSoundId(((IBackgroundSoundActivity) this).getBackgroundSoundID());

		stop_sound = true;

		if(this instanceof GameHelper.GameHelperListener)
		{
			if(mGameHelper == null)
				getGameHelper();

			// Connects automatically only if the last onStop recorded a signed-in user.
			boolean auto_login = this.getSharedPreferences("APPLIB_PREFS", Context.MODE_PRIVATE).getBoolean("GooglePlusLoggedIN",false);
			mGameHelper.setConnectOnStart(auto_login);
			mGameHelper.setup((GameHelper.GameHelperListener) this);
		}	

		if(isFeatureEnabled(FEATURE_IAP))
		{
			initBilling();
		}

		// Lets AlertActivity close this activity or start the ad-block purchase by broadcast;
		// BaseActivityReceiver handles the actions.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST");
		filter.addAction("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK");
		filter.addAction("com.rennenia.applib.activity.AlertActivity.A4UCLOSING");

		receiver = new BaseActivityReceiver();
		registerReceiver(receiver, filter);

	}
	
	protected void onCreate(Bundle savedInstanceState,int features) {
		this.onCreate(savedInstanceState, features, CLIENT_GAMES);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		this.onCreate(savedInstanceState, FEATURE_INIT_ADBANNER, CLIENT_GAMES);
	}

	/**
	 * The subclass's layout is inflated into activityContent instead of replacing the window
	 * content, so the splash and banner views of splash_exa stay in place. activityContent must
	 * have been set by onCreate first.
	 */
	@Override
	public void setContentView(int layoutResID)
	{
		ViewGroup cont = (ViewGroup) this.activityContent;
		getLayoutInflater().inflate(layoutResID, cont,true);
		onPostSetContentView();
	}

	@Override
	public void setContentView(View view)
	{
		ViewGroup cont = (ViewGroup) this.activityContent;
		cont.addView(view);
		onPostSetContentView();
	}

	@Override
	public void setContentView(View view,android.view.ViewGroup.LayoutParams params)
	{
		ViewGroup cont = (ViewGroup) this.activityContent;
		cont.addView(view,params);
		onPostSetContentView();
	}

	protected void onPostSetContentView() 
	{
		// Online: the banner is built. Offline: the listener gets code 8960, and the fallback
		// image is kept unless ads are blocked or hideBannerOffline returns true.
		if(isFeatureEnabled(FEATURE_INIT_ADBANNER))
		{
			if(isOnline())							
				initAdBanner();
			else
			{
				if(adListener != null)
					adListener.onAdFailedToLoad(8960);

				exa = (ImageView) findViewById(R.id.ad_image_exa);
				if(!isAdBlocked() && !hideBannerOffline())
				{
					// Only app types above 0 swap in the configured banner image; type 0 keeps the
					// layout's own image.
					if(getAppType() > 0)
						exa.setImageResource(getBannerResID());
				}
				else
					exa.setVisibility(View.GONE);			
			}
		}
	}

	@Override
	protected void onRestart() {  
		stop_sound = true; 
		super.onRestart();
	}

	@Override
	protected void onStart() {		
		// Billing is bound on every start and unbound in onStop, so purchase connections last only
		// while the activity is visible.
		if(isFeatureEnabled(FEATURE_IAP))
		bindBillingService();

		if(mGameHelper != null)
			mGameHelper.onStart(this);		

		stop_sound = true;		

		if(Settings.isAnalyticsOn(this,true))
		{
			// The tracker is kept in a field so that onStop can still report that analytics were
			// turned off.
			tracker = AppLibTracker.getInstance(this);						
			tracker.activityStart(this);				
		}
		super.onStart();		

		// Re-reading the flags makes a "Feat" value saved since onCreate take effect on this
		// start.
		this.server_features = getPrefs().getInt("Feat", this.default_server_features);
		if(isAutoRecomEnabled() && isOnline())
			new ActionReport(this).send();
	}

	protected void onResume() {
		super.onResume();
		if(isFeatureEnabled(FEATURE_GOOGLE_PLUS))
		{
			// run() executes the Runnable on the calling main thread. The Handler is therefore
			// created on the main looper, and the plus-one search runs there 1000 ms later, after
			// the layout exists.
			new Thread(
					new Runnable(){														
						public void run() 
						{
							new Handler().postDelayed(new Runnable()
							{
								public void run() 
								{
									if(!searchForGooglePlus(getWindow().getDecorView(), Settings.isGooglePlayServicesAvailable(AppCompatBaseActivity.this)))
										AppLibConfig.logWarn("Google PlusOneButton not found in layout");									
								}
							}						
							,1000);
						}
					}).run();
		}

		if(isFeatureEnabled(FEATURE_INIT_ADBANNER))
			onResumeForBanner();

		// Sound restarts here only when the window has focus. Otherwise onWindowFocusChanged
		// starts it when focus returns.
		if(has_focus)
		{
			if(!Settings.isMute(AppCompatBaseActivity.this) && (this instanceof IBackgroundSoundActivity))
				Settings.startSoundBGIfIsON(this,((IBackgroundSoundActivity) this).getBackgroundSoundID());
		}

		stop_sound = true;
	}

	protected void onPostResume() {
		super.onPostResume();		
		// The flag is cleared before the check so later resumes do not repeat it.
		if(a4u_on_post_resume)
		{
			a4u_on_post_resume = false;
			checkA4UandRecom();
		}
	}

	/**
	 * Depth-first walk of the view tree that looks for the googleplusonehelperlayout
	 * RelativeLayout. With Play services, a PlusOneButton is reused or added and then initialized
	 * on the UI thread. Without them, the layout's plusOne Button is shown in a normal or grey
	 * style, depending on connectivity, and opens the fallback link.
	 */
	protected boolean searchForGooglePlus(View tree,boolean gp_services_available)
	{
		boolean out = false;

		if(tree.getId() == R.id.googleplusonehelperlayout && tree instanceof RelativeLayout)
		{
			final RelativeLayout rl = (RelativeLayout) tree;			
			if(gp_services_available)
			{				
				PlusOneButton plus;
				// Reusing the button at index 1 keeps repeated onResume calls from adding another
				// button each time.
				if(rl.getChildCount() >1 && (rl.getChildAt(1) instanceof PlusOneButton))
					plus = (PlusOneButton) rl.getChildAt(1);					
				else
				{
					plus = new PlusOneButton(this);
					rl.addView(plus);
				}

				if(plus != null)
					runOnUiThread(new InitGooglePlus(plus));				
			}
			else
			{
				Button plus = (Button) tree.findViewById(R.id.plusOne);
				plus.setVisibility(View.VISIBLE);

				if(isOnline())
					plus.setBackgroundResource(R.drawable.plus_one_normal);
				else
					plus.setBackgroundResource(R.drawable.plus_one_gray);

				plus.setOnClickListener(new Button.OnClickListener()
				{


					public void onClick(View v) 
					{
						// Connectivity is checked at click time, since it may have changed since
						// the style was chosen.
						if(isOnline())
						{
							Intent browserIntent =  new Intent(Intent.ACTION_VIEW, Uri.parse(getDummyGooglePlusViewLink()));
							startActivity(browserIntent);
						}
						else
							showAlertOffline();						
					}
				});
			}			
		}
		else if(tree instanceof ViewGroup)		
		{
			ViewGroup group = (ViewGroup) tree;
			int cnt = group.getChildCount();
			for(int i =0;i<cnt;i++)
			{
				if(searchForGooglePlus(group.getChildAt(i),gp_services_available))
					out = true;
			}
		}

		return out;
	}

	protected String getDummyGooglePlusViewLink()
	{
		return getString(R.string.applib_exa_gplink);
	}

	protected void onPause() 
	{
		// A banner, if present, is paused before sound handling and super.onPause.
		if(isFeatureEnabled(FEATURE_INIT_ADBANNER))
			onPauseForBanner();

		if(stop_sound)
		{
			Settings.stopSoundBG();
			logDebug("onStop - Sound");
		}

		super.onPause();
	}

	protected void onStop() 
	{
		if(isFeatureEnabled(FEATURE_IAP))
		unbindBillingService();

		if(stop_sound)
		{
			Settings.stopSoundBG();
			logDebug("onStop - Sound");
		}

		if(mGameHelper != null)
		{		
			// The sign-in state is saved before mGameHelper.onStop so the next appLibOnCreate can
			// reconnect automatically.
			SharedPreferences.Editor edit = getSharedPreferences("APPLIB_PREFS", Context.MODE_PRIVATE).edit();
			edit.putBoolean("GooglePlusLoggedIN", mGameHelper.isSignedIn());
			edit.apply();
			mGameHelper.onStop();			
		}

		// Reports the switch-off only if a tracker was created on an earlier start.
		if(tracker != null && !Settings.isAnalyticsOn(this,true))
			tracker.send("ui_action", "AnalyticsOFF", "TurnedOFF", 0l);

		super.onStop();
	}

	protected void onDestroy() {

		// receiver is null if appLibOnCreate never ran, for example when the activity is destroyed
		// during the splash delay.
		if(receiver != null)
			unregisterReceiver(receiver);

		if(stop_sound)
			Settings.stopSoundBG();

		if(vendimobSplashScreen != null)
			vendimobSplashScreen.close();

		super.onDestroy();
	}

	public void onWindowFocusChanged(boolean hasFocus)
	{
		this.has_focus = hasFocus;
		if(has_focus)
		{
			// getApplicationContext is passed here, while onResume passes the activity itself.
			if(!Settings.isMute(AppCompatBaseActivity.this) && (this instanceof IBackgroundSoundActivity))
				Settings.startSoundBGIfIsON(getApplicationContext(),((IBackgroundSoundActivity) this).getBackgroundSoundID());
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Every result goes to GameHelper first. Billing handles results only for app type 0, and only
	 * when a helper exists and data is non-null.
	 */
	protected void onActivityResult(int request, int response, Intent data) {
		super.onActivityResult(request, response, data);
		if (mGameHelper != null)
			mGameHelper.onActivityResult(request, response, data);		

		if (getAppType() == 0) {
			if (billing_helper == null || data==null)
				return;

			billing_helper.handleActivityResult(request, response, data);
		}
	}

	/**
	 * The checks run in order. The rate-us alert comes first when it is due. Otherwise an A4U
	 * dialog appears, and closing it finishes the activity. Otherwise a double press exits.
	 * Example: a press at t=0 shows a toast, a press at 1500 ms exits, and a press at 2500 ms
	 * instead shows the toast again and restarts the timing.
	 */
	public void onBackPressed()
	{
		if(back_enabled)
		{
			if(isRateUsAlertEnabled() && Settings.showRateAlert(getApplicationContext()))
			{
				stop_sound = false;				
				Settings.rateUs(this, getMarketLink(),getAppIconID());
			}
			else if(isA4UOnStartupEnabled())
			{
				new A4UDialog(this)
				{					
					public void onCloseButton() {
						
						finish();
					}
				}.show();
			}	
			else if (System.currentTimeMillis() - backClickTime < 2000) {
				super.onBackPressed();
			} 
			else	
				showBackToast();
		}
	}

	private void showBackToast() {
		backClickTime = System.currentTimeMillis();
		Toast.makeText(this, getString(R.string.press_back_again_to_exit),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns true when the alert was shown, so the caller can skip its own handling.
	 */
	protected boolean showRemoveAdsAlert()
	{
		if(isRemoveAdsAlertEnabled())
		{
			stop_sound = false;
			Settings.removeAds(this);
			return true;
		}
		return false;

	}

	/**
	 * The loader runs in the background and hands the dialog back to onDialogLoaded. When `show`
	 * is true the dialog is shown on arrival. Offline, the field is cleared so
	 * showFrontApps4YouDialog takes its no-dialog path.
	 */
	private void loadFrontApps4YouDialog(final boolean show)
	{
		if(isOnline())
		{
			new FA4UDataLoader(this,show) {
				@Override
				public void onDialogLoaded(FrontApp4YouDialog dialog,
						boolean show) {
					fa4udialog = dialog;
					if(show)
						showFrontApps4YouDialog();			
				}
			}.execute();
		}
		else
			this.fa4udialog = null;
	}
	
	/**
	 * With a dialog: the splash image is emptied now, and dismissing the dialog hides it and runs
	 * the A4U check. Without one, the content is revealed and the check runs immediately.
	 */
	private void showFrontApps4YouDialog()
	{
		if(fa4udialog != null)
		{
			fa4udialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
			{							
				public void onDismiss(DialogInterface dialog) 
				{
					View v = findViewById(R.id.splash_image);

					if (v != null)
					{
						v.clearAnimation();
						v.setVisibility(View.GONE);

						checkA4UandRecom();
					}
				}
			});

			// If the activity is finishing, the dialog is not shown and the field keeps its
			// reference.
			if(!isFinishing())
			{
				fa4udialog.show();
				fa4udialog = null;
			}

			View v = findViewById(R.id.splash_image);
			if (v != null)
			{
				v.clearAnimation();
				((ImageView)v).setImageDrawable(null);
			}

		}
		else
		{	
			this.activityContent.setVisibility(View.VISIBLE);
			View v = findViewById(R.id.splash_image);
			if (v != null)
			{
				v.clearAnimation();
				v.setVisibility(View.GONE);
			}

			checkA4UandRecom();
		}
	}

	private void checkA4UandRecom() 
	{
		// Runs 500 ms later. An A4U download starts for app types 0 and 1 when the interval has
		// passed. Example: no "UpdateDelay" stored and the last download 3 h ago, so 10,800,000 >
		// 8,640,000 and a download starts. A recommendation run follows if one is due.
		handler.postDelayed(new Runnable() 
		{
			public void run() {
				if(isFeatureEnabled(FEATURE_SERVER_UPDATE_A4U) && getAppType() <2)
				{
					long lastUp = Settings.getPrefs(AppCompatBaseActivity.this).getLong(A4U_LAST_UPDATE_TIME, 0);
					long diff = System.currentTimeMillis() - lastUp;

					if(diff > getPrefs().getLong("UpdateDelay", DEFAULT_A4U_UPDATE_DELAY) && isOnline())
					{							
						updateA4U();	
						// The timestamp is written right after startService, so the interval
						// counts from the request, not from a finished download.
						SharedPreferences.Editor e = Settings.getPrefs(AppCompatBaseActivity.this).edit();
						e.putLong(A4U_LAST_UPDATE_TIME, System.currentTimeMillis());
						e.apply();
					}
				}

				if(isAutoRecomEnabled() && isOnline() && shouldGenerateRecom())
					generateRecom();
			}

		}

		, 500);
	}
	
	/**
	 * Starts A4UDownloader with the app type and returns true. Offline, it does nothing and
	 * returns false.
	 */
	protected boolean updateA4U()
	{
		if(Settings.isOnline(this))
		{
			startService(new Intent(this,A4UDownloader.class).putExtra("APP_TYPE", getAppType()));
			return true;
		}
		
		return false;
	}

	/**
	 * Requires local FEATURE_AUTOMATIC_RECOM and server bit SERVER_SETTING_FEATURE_AUTO_RECOM.
	 */
	protected final boolean isAutoRecomEnabled() {		
		return isFeatureEnabled(FEATURE_AUTOMATIC_RECOM) && ((server_features & SERVER_SETTING_FEATURE_AUTO_RECOM) == SERVER_SETTING_FEATURE_AUTO_RECOM);
	}

	/**
	 * The splash needs local FEATURE_SHOW_EXA_SPLASH and server bit SERVER_SETTING_FEATURE_SPLASH.
	 */
	protected final boolean isSplashScreenEnabled() {		
		return isFeatureEnabled(FEATURE_SHOW_EXA_SPLASH) && ((server_features & SERVER_SETTING_FEATURE_SPLASH) == SERVER_SETTING_FEATURE_SPLASH);
	}
	
	/**
	 * The startup promo needs local FEATURE_FRONT_A4U_ALERT plus the server FA4U bit.
	 */
	private final boolean isFA4UOnStartupEnabled() {
		return isFeatureEnabled(FEATURE_FRONT_A4U_ALERT) && isFA4UEnabled();
	}
	
	private final boolean isFA4UEnabled()
	{
		return ((server_features & SERVER_SETTING_FEATURE_FA4U) == SERVER_SETTING_FEATURE_FA4U);
	}
	
	/**
	 * The A4U dialog on back press needs local FEATURE_A4U_ALERT plus the server A4U bit.
	 */
	private final boolean isA4UOnStartupEnabled() {
		return isFeatureEnabled(FEATURE_A4U_ALERT) && isA4UEnabled();
	}

	protected final boolean isA4UEnabled()
	{
		return ((server_features & SERVER_SETTING_FEATURE_A4U) == SERVER_SETTING_FEATURE_A4U);
	}

	/**
	 * Depends only on the server bit; there is no local flag for it.
	 */
	protected final boolean isRemoveAdsAlertEnabled() {		
		return ((server_features & SERVER_SETTING_FEATURE_REMOVE_ADS_ALERT) == SERVER_SETTING_FEATURE_REMOVE_ADS_ALERT);
	}

	protected final boolean isRateUsAlertEnabled() {		
		return isFeatureEnabled(FEATURE_RATE_US_ALERT) 
				&& ((server_features & SERVER_SETTING_FEATURE_RATE_US_ALERT) == SERVER_SETTING_FEATURE_RATE_US_ALERT);
	}

	/**
	 * Only later checks see the change. Decisions already made in onCreate are not revisited.
	 */
	protected void enableFeature(int feature)
	{
		this.features = this.features | feature;
	}

	protected void disableFeature(int feature)
	{
		this.features = this.features & ~feature;
	}

	/**
	 * All bits of the argument must be set. For a multi-bit value such as
	 * FEATURE_REMOVE_ADS_ALERT, one missing bit makes it false.
	 */
	protected boolean isFeatureEnabled(int feature)
	{
		return (this.features & feature) == feature;
	}

	/**
	 * Returns 0 before config exists, which selects the Google Play branches in the billing
	 * switches.
	 */
	protected byte getAppType()
	{	
		return config ==null ? 0 :config.getAppType();
	}

	protected boolean hideBannerOffline()
	{
		return false;
	}

	protected int getAppIconID()
	{
		return config ==null ? R.drawable.ic_launcher  :config.getAppIconID();
	}

	protected int getBannerResID()
	{
		return config ==null ? R.drawable.banner: config.getBannerResID();
	}

	protected AdProvider getBannerProvider()
	{
		// The default "AM" provider is not "VM", so initAdBanner and interstitial take the AdMob
		// path.
		return config ==null ? new AdProvider("AM", "BN", "0", def_timeout) : config.getBannerProvider();
	}

	protected AdProvider getInterstitialProvider()
	{
		return config ==null ? new AdProvider("AM", "IN", "0", def_timeout): config.getInterstitialProvider();
	}

	protected String getMarketUri()
	{
		return config ==null ? getString(R.string.applib_exa_marketlink) : config.getMarketUri();
	}

	protected String appName()
	{	
		return config ==null ? "Rennenia": config.appName();
	}

	protected String getGooglePlayLink()
	{		
		return config ==null ? "nolink" : config.getGooglePlayLink();
	}

	protected String getSamsungAppsLink()
	{
		return config ==null ? "nolink" : config.getSamsungAppsLink();
	}

	protected String getWindowsPhoneLink()
	{
		return config ==null ? "nolink" : config.getWindowsPhoneLink();
	}

	protected String getAppStoreLink()
	{
		return config ==null ? "nolink" : config.getAppStoreLink();
	}

	protected String getGooglePlusLink()
	{
		return config ==null ? getString(R.string.applib_exa_gplink) : config.getGooglePlusLink();
	}

	protected String getMarketLink()
	{
		return config ==null ? getString(R.string.applib_exa_marketlink) : config.getMarketLink();
	}

	protected String getSamsungAdblockGroupID()
	{		
		return config ==null ? "" :config.getSamsungAdblockGroupID();
	}

	protected String getSamsungAdblockItemID()
	{
		return config ==null ? "" : config.getSamsungAdblockItemID();
    }

    /**
     * Unlike the getters above, this does not guard against a null config. It is reached from
     * initGooglePlayBilling, after onCreate has set config.
     */
    public BillingConfig getBillingConfig()
    {
        return config.getBillingConfig();
    }

	protected AppsForYouConfig getAppsForYouConfig()
	{
		return config.getAppsForYouConfig();
	}

	protected void setDebug(boolean bool)
	{
		this.debug = bool;
		if(config != null)
			config.setDebug(bool);
	}

	protected boolean isSamsungApp()
	{
		return config != null ? config.isSamsungApp() : false;
	}
	
	protected boolean isAmazonApp()
	{
		return config != null ? config.isAmazonApp() : false;
	}

	protected void logDebug(String message)
	{
		if(debug)
			Log.d(TAG, message);
	}

	protected static void logWarn(String message) {
		Log.w(TAG, "AppLib Warning: "+message);
	}
	//------------------------------------------------------------------------------------------------------------------  
	// BILLING 
	//------------------------------------------------------------------------------------------------------------------

	// app type 0 = Google Play, 1 = Samsung Apps
	protected void initBilling()
	{
		// App types other than 0 and 1 set up no billing. The same holds for binding, unbinding
		// and purchasing below.
		switch(getAppType())
		{
		case 0:{ initGooglePlayBilling();  break; }		
		case 1:{ initSamsungAppsBilling();  break; }		
		}
	}

	protected void bindBillingService()
	{
		// Offline, nothing is bound on this start; unbindBillingService still runs in onStop.
		if(!isOnline())
			return;

		switch(getAppType())
		{
		case 0:{ bindGooglePlayIAP();  break; }		
		case 1:{ bindSamsungIAP();  break; }		
		}
	}

	protected void unbindBillingService()
	{		
		switch(getAppType())
		{
		case 0:{ unbindGooglePlayIAP();  break; }
		case 1:{ unbindSamsungIAP();  break; }
		}
	}

	protected void buyAdblock()
	{			  
		if(!isOnline())
		{		
			showAlertOffline();
			return;
		}

		// An ad-block purchase already recorded shows an info dialog instead of starting a new
		// purchase.
		if(Settings.isAdBlocked(getApplicationContext()))
		{
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(R.string.applib_billing_already_purchased_title);
			alertDialog.setMessage(getResources().getString(R.string.applib_billing_already_purchased_message));
			alertDialog.show();
		}
		else
		{	
			switch(getAppType())
			{
			case 0:{ purchaseGoogle(); break; }
			case 1:{ purchaseSamsung(); break; }
			}
		}

	}

	private void initGooglePlayBilling() 
	{
		 // The listener shows a blocking progress dialog while a synchronous connection is made.
		 // When the ad-block SKU's purchase state changes, it stores the new state and rebuilds
		 // the banner.
		 billing_helper = new BillingHelper(this,getBillingConfig(),new BillingHelper.BillingListener() 
		 {						
			 public void onRequestSynchronousConnection()
			 {	
				 pDialog = new ProgressDialog(AppCompatBaseActivity.this);
				 pDialog.setMessage(getString(R.string.applib_alert_connecting_title));
				 pDialog.setIndeterminate(false);
				 pDialog.setCancelable(false);
				 pDialog.show();

				 // If the device goes offline meanwhile, the progress dialog is cancelled at once
				 // so it does not stay up.
				 if(isOnline())
					 billing_helper.bindService();
				 else
				 {
					 pDialog.cancel();
					 showAlertOffline();
				 }
			 }

			 public void onPurchaseStateChange(String sku,boolean purchased)
			 {			
				 // Only the ad-block SKU is handled; other SKUs are ignored.
				 if(sku.equals(getBillingConfig().getAdBlockSKU()))
				 {
					 Settings.setAdBlocked(getApplicationContext(),purchased);
					 initAdBanner();
				 }
			 }				

			 public void onFinishSynchronousConnection(boolean chosenSku)
			 {
				 if (pDialog !=null) 
					 pDialog.dismiss();
			 }			

		 });
	 }

	 private void bindGooglePlayIAP() {

		 if (billing_helper !=null)
			 billing_helper.bindService();

	 }

	 private void unbindGooglePlayIAP() {

		 if (billing_helper !=null)		
			 billing_helper.unbindService();

	 }

	 private void purchaseGoogle() {		 

		 if (billing_helper !=null){
			 billing_helper.flagEndAsync();
			 billing_helper.launchPurchaseFlow();
		 }
	 }

	 private void initSamsungAppsBilling() {

		 mIapHelper = SamsungIapHelper.getInstance(this, 0);
	 }

	 private void bindSamsungIAP() {
		 if (mIapHelper !=null)
			 mIapHelper.bindIapService(new OnIapBindListener()
		 {				
			 public void onBindIapFinished(int bindSuccess) {
				 // Runs a one-time restore. It lists inbox items 1 to 15 from a fixed start date
				 // up to today and turns on ad blocking if the ad-block item is among them. The
				 // restored flag is set only when the error code is 0, so a failed query is
				 // retried on the next bind.
				 if (!Settings.arePurchasesRestored(getApplicationContext())){

					 //restore transactions
					 final String GROUP_ID = getSamsungAdblockGroupID();

					 Date d = new Date();
					 // Formats today as yyyyMMdd, the same shape as the fixed start date.
					 SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());

					 String today = sdf.format(d); 

					 mIapHelper.getItemInboxList(GROUP_ID, 1, 15, "20130101", today,new OnGetInboxListener() {

						 public void onGetItemInbox(ErrorVo _errorVO, ArrayList<InboxVo> _inboxList) {

							 final String ITEM_ID = getSamsungAdblockItemID();
							 if(_errorVO.getErrorCode() == 0){

								 for(InboxVo vo : _inboxList){
									 if (vo.getItemId().equals(ITEM_ID)){
										 Settings.setAdBlocked(getApplicationContext(), true);
										 initAdBanner();
									 }
								 }

								 Settings.setPurchasesRestored(getApplicationContext(), true);
							 }
						 }
					 });


				 }
			 }
		 });
	 }

	 private void unbindSamsungIAP() {

		 if (mIapHelper !=null)
			 mIapHelper.dispose();
	 }

	 private void purchaseSamsung() {

		 if (mIapHelper!=null){
			 final String GROUP_ID = getSamsungAdblockGroupID();
			 final String ITEM_ID = getSamsungAdblockItemID();

			 Log.d("DUMP", "buying: \n groupID:"+GROUP_ID+" \nItemID:"+ITEM_ID);

			 // Skips the payment when the group or item id is blank.
			 if (GROUP_ID.equals("") || ITEM_ID.equals(""))
				 return;

			 mIapHelper.startPayment(GROUP_ID,ITEM_ID, true,new OnPaymentListener() {

				 public void onPayment(ErrorVo _errorVO, PurchaseVo _purchaseVO) {

					 // Only error code 0 counts as a purchase. Ad blocking is then stored and the
					 // banner rebuilt, which removes it.
					 if(_errorVO.getErrorCode() == 0){
						 Settings.setAdBlocked(getApplicationContext(), true);
						 initAdBanner();
					 }				
				 }
			 });

		 }
	 }		 

	 protected void setRequestedClients(int requestedClients) {
		 mRequestedClients = requestedClients;		
	 }

	 /**
	  * Lazily builds the helper with mRequestedClients and the current debug flag. Activities that
	  * do not implement GameHelperListener get null and a warning.
	  */
	 public GameHelper getGameHelper()
	 {
		 if(this instanceof GameHelper.GameHelperListener)
		 {
			 if(mGameHelper == null)
			 {
				 mGameHelper = new GameHelper(this,mRequestedClients);
				 mGameHelper.enableDebugLog(debug);				
			 }

			 return mGameHelper;
		 }
		 else
		 {
			 logWarn("This Class is not implementing GameHelperListener the method getGameHelper will always return null");
			 return null;
		 }
	 }


	 /**
	  * These GameHelper wrappers are no-ops without a helper, and their getters return null, false
	  * or "".
	  */
	 protected GoogleApiClient getApiClient() {
		 return mGameHelper == null ? null : mGameHelper.getApiClient();
	 }


	 protected boolean isSignedIn() {
		 return mGameHelper == null ? false : mGameHelper.isSignedIn();
	 }
	 
	 protected void beginUserInitiatedSignIn() {
		 if (mGameHelper != null)
			 mGameHelper.beginUserInitiatedSignIn();
	 }

	 protected void signOut() {
		 if (mGameHelper != null)
			 mGameHelper.signOut();
	 }

	 protected void showAlert(String message) {
		 if (mGameHelper != null)
			 mGameHelper.makeSimpleDialog(message).show();
	 }
	 
	 protected void showAlert(String title, String message) {
		 logDebug(""+title+" "+message);
		 if (mGameHelper != null)
			 mGameHelper.makeSimpleDialog(title, message).show();
	 }

	 protected void enableDebugLog(boolean enabled) {
		debug = enabled;
		if (mGameHelper != null)
			 mGameHelper.enableDebugLog(enabled);
	 }

	 /**
	  * The tag argument is ignored; only the flag is passed on.
	  */
	 @Deprecated
	 protected void enableDebugLog(boolean enabled, String tag) {		
		 Log.w(TAG, "BaseGameActivity.enabledDebugLog(bool,String) is deprecated. Use enableDebugLog(boolean)");
		 enableDebugLog(enabled);
	 }

	 protected String getInvitationId() {
		 return mGameHelper == null ? "" : mGameHelper.getInvitationId();
	 }

	 protected void reconnectClient() {
		 if (mGameHelper != null)
			 mGameHelper.reconnectClient();
	 }


	 protected boolean hasSignInError() {
		 return mGameHelper == null ? false : mGameHelper.hasSignInError();
	 }

	 protected GameHelper.SignInFailureReason getSignInError() {
		 return mGameHelper == null ? null : mGameHelper.getSignInError();
	 }

	 //------------------------------------------------------------------------------------------------------------------

	 private boolean shouldGenerateRecom()
	 {
		 // A run is due when more than the timeout has passed since LAST_RECOM_GENERATION.
		 // Example: the default 86,400,000 ms (24 h) with the last run 10 h ago gives 36,000,000,
		 // which is not due. A never-run app stores 0 and is always due.
		 if(isAutoRecomEnabled())
		 {
			 long lastUp = getPrefs().getLong("LAST_RECOM_GENERATION", 0);
			 long diff = System.currentTimeMillis() - lastUp;		

			 return diff > getAutoRecomTimeut();			
		 }		
		 else
			 return false;
	 }

	 private long getAutoRecomTimeut()
	 {
		 return getPrefs().getLong("AutoRecomTimeout", 86400000);

	 }

	 private void generateRecom()
	 {
		 // The timestamp is committed synchronously before RecomUpdater starts, so a quick second
		 // check does not start it twice.
		 getPrefs().edit().putLong("LAST_RECOM_GENERATION", System.currentTimeMillis()).commit();
		 startService(new Intent(this, RecomUpdater.class));
	 }
	 

	 //------------------------------------------------------------------------------------------------------------------
	 // ADS
	 //------------------------------------------------------------------------------------------------------------------  

	 private void initAdBanner()
	 {		
		 // Builds or rebuilds the banner in ad_view_layout. A VM provider replaces an existing
		 // AdView, and AdMob replaces an existing AdDisplay. An existing view of the right kind is
		 // kept, and an empty layout gets a new one. When ads are blocked, the layout is emptied
		 // and the fallback image hidden. Purchase callbacks call this again.
		 if(isFeatureEnabled(FEATURE_INIT_ADBANNER))
		 {
			 RelativeLayout rl = (RelativeLayout) findViewById(R.id.ad_view_layout);
			 exa = (ImageView) findViewById(R.id.ad_image_exa);

			 if(!isAdBlocked())
			 {
				 AdProvider prov = getBannerProvider();			

				 if(rl != null)
				 {
					 if(prov.prov.equals("VM"))
					 {
						 if(rl.getChildCount() >0)
						 {
							 if(rl.getChildAt(0) instanceof AdView)
							 {
								 rl.removeAllViews();
								 addVendimobBanner(rl, prov.pubid);				
							 }
						 }
						 else
							 addVendimobBanner(rl, prov.pubid);
					 }
					 else
					 {
						 if(rl.getChildCount() >0)
						 {
							 if(rl.getChildAt(0) instanceof AdDisplay)
							 {
								 rl.removeAllViews();
								 addAdmobBanner(rl, prov.pubid);				
							 }
						 }
						 else
							 addAdmobBanner(rl, prov.pubid);
					 }
				 }

				 if(exa != null)
				 {
					 // Click on the fallback image. With no banner loaded it opens the market URI,
					 // or shows the offline alert. With a banner loaded it reacts only when
					 // offline.
					 exa.setOnClickListener(new View.OnClickListener() 
					 {
						 public void onClick(View v) 
						 {							
							 if(!ads_loaded)
							 {
								 if(!Settings.isOnline(getApplicationContext()))
								 {								
									 Settings.showAlertOffline(AppCompatBaseActivity.this);							
								 }
								 else
								 {
									 Intent intent = new Intent(Intent.ACTION_VIEW);		
									 intent.setData(Uri.parse(getMarketUri()));
									 startActivity(intent);																			 										
								 }
							 }

							 else if(!Settings.isOnline(getApplicationContext()))
							 {
								 stop_sound = false;
								 Settings.showAlertOffline(AppCompatBaseActivity.this);
							 }
						 }
					 });
				 }
			 }
			 else
			 {
				 if(rl.getChildCount() >0)
					 rl.removeAllViews();	

				 exa.setVisibility(View.GONE);
			 }

			 if(hideBannerOffline())
				 exa.setVisibility(View.GONE);
			 else
			 {
				 if(getAppType() > 0)
					 exa.setImageResource(getBannerResID());
			 }	
		 }		

	 }

	 protected void setAdMobBannerListener(AdListener listener)
	 {
		 this.adListener = listener;
	 }

	 private void addAdmobBanner(RelativeLayout container, String provId)
	 {
		 // A smart banner is sized by the ads library. The listener hides or shows the fallback
		 // image and then forwards each event to adListener.
		 AdView ad = new AdView(AppCompatBaseActivity.this);
		 ad.setAdUnitId(provId);
		 ad.setAdSize(AdSize.SMART_BANNER);		
		 ad.setAdListener(new AdListener()
		 {			
			 public void onAdLoaded() {
				 ads_loaded = true;
				 if(exa != null)
					 exa.setVisibility(View.GONE);

				 super.onAdLoaded();

				 if(adListener !=null)
					 adListener.onAdLoaded();
			 }

			 public void onAdFailedToLoad(int errorCode) {
				 ads_loaded = false;
				 AppCompatBaseActivity.logWarn("FAILED TO LOAD ADS: "+errorCode);
				 // The fallback image reappears on failure unless hideBannerOffline returns true.
				 if(exa != null && !hideBannerOffline())
					 exa.setVisibility(View.VISIBLE);

				 super.onAdFailedToLoad(errorCode);

				 if(adListener !=null)
					 adListener.onAdFailedToLoad(errorCode);
			 }

			 public void onAdOpened() {

				 if(adListener !=null)
					 adListener.onAdOpened();

				 super.onAdOpened();
			 }

			 public void onAdClosed() {

				 if(adListener !=null)
					 adListener.onAdClosed();

				 super.onAdClosed();
			 }

			 public void onAdLeftApplication() {

				 if(adListener !=null)
					 adListener.onAdLeftApplication();

				 super.onAdLeftApplication();
			 }			 
		 });
		 container.addView(ad);		 
		 try
		 {
			 AdRequest re = new AdRequest.Builder().build();
			 ad.loadAd(re);
		 }
		 catch (Exception e) 
		 {
		 }
	 }

	 private void addVendimobBanner(RelativeLayout container, String provId)
	 {
		 // Unlike the AdMob banner, this adds no listener, so ads_loaded and the fallback image
		 // are not updated by it.
		 AdDisplay ad = new AdDisplay(this, provId, getVMAdSize());				 
		 container.addView(ad);			
	 }

	 /**
	  * Height is 90 dp in pixels; for example, density 2.0 gives 180 px. Width is the screen width
	  * in pixels. Landscape passes (height, width) and portrait passes (width, height). The first
	  * result is cached.
	  */
	 private SetAdSize getVMAdSize()
	 {
		 if(VMBanneSize == null)
		 {
			 Display display = getWindowManager().getDefaultDisplay();		
			 DisplayMetrics outMetrics = new DisplayMetrics ();
			 display.getMetrics(outMetrics);

			 if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			 {
				 float density  = getResources().getDisplayMetrics().density;
				 int height = (int)(90*density);
				 int width = outMetrics.widthPixels;					 

				 VMBanneSize = new SetAdSize(height, width);				
			 }
			 else
			 {
				 float density  = getResources().getDisplayMetrics().density;
				 int height = (int)(90*density);
				 int width = outMetrics.widthPixels;					 

				 VMBanneSize = new SetAdSize(width, height);							
			 }
		 }

		 return VMBanneSize;
	 }

	 private void onResumeForBanner()
	 {
		 // The kind of the first child decides how the banner resumes: AdDisplay refreshes, AdView
		 // resumes.
		 RelativeLayout rl = (RelativeLayout) findViewById(R.id.ad_view_layout);

		 if(rl.getChildCount() >0)
		 {
			 if(rl.getChildAt(0) instanceof AdDisplay)
				 ((AdDisplay)rl.getChildAt(0)).refreshAd();
			 else if(rl.getChildAt(0) instanceof AdView)
				 ((AdView)rl.getChildAt(0)).resume();			
		 }
	 }

	 private void onPauseForBanner()
	 {
		 RelativeLayout rl = (RelativeLayout) findViewById(R.id.ad_view_layout);

		 // An AdDisplay is refreshed here as well, while an AdView is paused.
		 if(rl.getChildCount() >0)
		 {
			 if(rl.getChildAt(0) instanceof AdDisplay)
				 ((AdDisplay)rl.getChildAt(0)).refreshAd();
			 else if(rl.getChildAt(0) instanceof AdView)
				 ((AdView)rl.getChildAt(0)).pause();
		 }
	 }

	 protected boolean interstitial(int afterWhichTime,boolean loader)
	 {
		 // The counting overloads ask Settings.countingTrigger whether this call, under the given
		 // tag, reaches afterWhichTime. Only then do they request an ad. Calls that do not reach
		 // it return false.
		 return this.interstitial(afterWhichTime, INTERSTITIAL_TAG, loader);
	 }

	 protected boolean interstitial(int afterWhichTime,boolean loader,long timeoutMs)
	 {
		 // Counts under INTERSTITIAL_TAG, as the tagless overloads do.
		 if (Settings.countingTrigger(getApplicationContext(), INTERSTITIAL_TAG, afterWhichTime)) 
			 return interstitial(loader, null, timeoutMs);

		 return false;
	 }

	 protected boolean interstitial(int afterWhichTime)
	 {
		 return this.interstitial(afterWhichTime, INTERSTITIAL_TAG, false);
	 }

	 protected boolean interstitial(int afterWhichTime, String tag)
	 {
		 return this.interstitial(afterWhichTime, tag, false);
	 }

	 protected boolean interstitial(int afterWhichTime,String tag,boolean loader)
	 {
		 if (Settings.countingTrigger(getApplicationContext(), tag, afterWhichTime)) 
			 return interstitial(loader);
		 else
			 return false;
	 }

	 protected boolean interstitial(boolean loader) {
		 return this.interstitial(loader, null, def_timeout);
	 }

	 protected boolean interstitial(final int afterWhichTime,boolean loader, String tag,final AdListener listener) {
		 if (Settings.countingTrigger(getApplicationContext(), tag, afterWhichTime))
			 return this.interstitial(loader, listener, def_timeout);
		 else
			 return false;
	 }

	 protected boolean interstitial(int afterWhichTime,boolean loader,final AdListener listener) {
		 return this.interstitial(afterWhichTime,loader,INTERSTITIAL_TAG, listener);
	 }

	 protected boolean interstitial(boolean loader,final AdListener listener,final long timeoutMs) 
	 {
		 // Returns false without a request when ads are blocked or the device is offline. True
		 // means a request was started, not that an ad was shown.
		 if(Settings.isAdBlocked(getApplicationContext()))
			 return false;

		 if(!isOnline())
			 return false;

		 //timeout
		 this.def_timeout = timeoutMs;	    	
		 // Fires after timeoutMs even if the ad loaded. It always hides the loader, but it reports
		 // code 7864 only while interstitial_done is still false.
		 new Handler().postDelayed(new Runnable() {
			 public void run() {
				 hideLoader();
				 if(listener != null && !interstitial_done)
					 listener.onAdFailedToLoad(7864);
			 }
		 }			 
		 ,timeoutMs);

		 if(loader)
			 showLoader();	    	

		 ads_start_time = System.currentTimeMillis();
		 interstitial_done = false;

		 // Choosing and requesting the provider is posted so it runs after this method returns and
		 // the loader is visible.
		 new Handler().post(new Runnable() {
			 public void run() {
				 AdProvider prov = getInterstitialProvider();	    		
				 if(prov.prov.equals("VM"))
				 {
					 onVendimobInerstitial(prov.pubid,listener);
				 }
				 else
					 onAdMobInterstitial(prov.pubid, listener);					  
			 }					 
		 });

		 return true;

	 }


	 private void onVendimobInerstitial(String providerID, final AdListener listener)
	 {
		 vendimobSplashScreen = new VendimobSplashScreen
				 (this,
						 providerID,
						 new VendimobSplashScreenListener() {

					 public void onLoadRequestComplete(VendimobSplashScreen vendimobSplashScreen) {		

						 interstitial_done = true;
						 // An ad that arrives after the timeout is not shown. Example: with a
						 // 10000 ms timeout and a load at 12000 ms, the listener gets 7864 here,
						 // in addition to the timeout runnable's report.
						 if((System.currentTimeMillis() - ads_start_time) < def_timeout)
						 {
							 vendimobSplashScreen.show();

							 if(listener != null)
								 listener.onAdLoaded();

							 hideLoader();					
						 } else {		
							 Log.w("Ads Failed", "timeout: "+def_timeout);
							 if(listener != null)
								 listener.onAdFailedToLoad(7864);	
							 hideLoader();		
						 }					
					 }

					 public void onLoadRequestError(VendimobSplashScreen vendimobSplashScreen, VendimobError vendimobError) {
						 // Errors after the timeout are not reported again; the timeout runnable
						 // has already handled that case.
						 if((System.currentTimeMillis() - ads_start_time) < def_timeout)
						 {
							 logWarn("Interstitial Failed To Load ErrocCode:"+vendimobError.name());

							 if(listener != null)
								 listener.onAdFailedToLoad(5555);		
							 hideLoader();	
						 }
					 }
				 }, false, false, false);

		 // The request is asynchronous, and the result arrives in the listener above.
		 vendimobSplashScreen.requestAd();	             
	 }

	 private void onAdMobInterstitial(String providerID,final AdListener listener)
	 {
		 interstitial = new InterstitialAd(AppCompatBaseActivity.this);
		 interstitial.setAdUnitId(providerID);	

		 AdRequest adRequest = new AdRequest.Builder().build();
		 interstitial.setAdListener(new AdListener()
		 {
			 public void onAdLoaded() {

				 interstitial_done = true;
				 if((System.currentTimeMillis() - ads_start_time) < def_timeout)
				 {
					 interstitial.show();

					 if(listener != null)
						 listener.onAdLoaded();

					 hideLoader();					
				 }
				 else
				 {
					 Log.w("Ads Failed", "timeout: "+def_timeout);
					 // Sends the late load to the failure callback below. Its elapsed-time check
					 // fails as well, so nothing more is reported from here.
					 onAdFailedToLoad(7864);
				 }
			 }

			 public void onAdFailedToLoad(int errorCode) {
				 if((System.currentTimeMillis() - ads_start_time) < def_timeout)
				 {
					 logWarn("Interstitial Failed To Load ErrocCode:"+errorCode);

					 if(listener != null)
						 listener.onAdFailedToLoad(errorCode);	

					 hideLoader();
				 }					
			 }

			 public void onAdLeftApplication() {
				 logWarn("Interstitial Left Application");

				 if(listener != null)
					 listener.onAdLeftApplication();

				 hideLoader();
			 }

			 // Closing the ad forwards the event and removes any loader still shown.
			 public void onAdClosed() {
				 logWarn("Interstitial Closed");

				 if(listener != null)
					 listener.onAdClosed();

				 hideLoader();
			 }
		 });
		 interstitial.loadAd(adRequest);	    	
	 }


	 protected boolean interstitial() {
		 return this.interstitial(false);
	 }

	 protected void otherApps() 
	 {		
		 if(Settings.isOnline(getApplicationContext()))
		 {
			 Intent intent = new Intent(Intent.ACTION_VIEW);		
			 intent.setData(Uri.parse(getMarketUri()));

			 // Starting the store intent can fail when no app handles the URI. The exception
			 // message then picks a store-specific explanation.
			 try 
			 {		    	
				 startActivity(intent);
			 }
			 catch (Exception e) 
			 {
				 String msg = ""+e.getMessage();
				 AlertDialog.Builder b = new AlertDialog.Builder(this);
				 // Store-specific text is chosen from the exception message; anything unmatched
				 // gets the Google Play text.
				 b.setMessage(msg.contains("samsungapps") ? getString(R.string.other_apps_failed_samsung) : msg.contains("amzn://") ? getString(R.string.other_apps_failed_amazon) : getString(R.string.other_apps_failed_gplay));
				 b.setTitle(R.string.other_apps_failed_title);
				 b.setNeutralButton("OK", new DialogInterface.OnClickListener() {						
					 public void onClick(DialogInterface dialog, int which) {												
						 dialog.dismiss();
					 }
				 });
				 b.setCancelable(false);
				 b.show();
			 }			
		 }
		 else
			 Settings.showAlertOffline(this);
	 }

	 protected boolean isAdBlocked() {

		 return Settings.isAdBlocked(getApplicationContext());
	 }

	 protected void share() {

		 // Sound keeps playing while the share screen is open.
		 stop_sound = false;

		 Settings.shareAll(this, appName(), 
				 getGooglePlayLink(), 
				 getSamsungAppsLink(), 
				 getAppStoreLink(), 
				 getWindowsPhoneLink());				

	 }

	 protected void fblike() {

		 if(isOnline())
		 {

			 Intent browserIntent =  new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.applib_exa_fblink)));
			 startActivity(browserIntent);

		 } else {

			 stop_sound = false;
			 showAlertOffline();
		 } 	    	 
	 }

	 protected boolean isOnline() {
		 return Settings.isOnline(getApplicationContext());
	 }

	 protected void showAlertOffline() {

		 stop_sound = false;
		 Settings.showAlertOffline(this);
	 }	 

	 protected void showLoader() {

		 // Transparent, full-screen and not cancelable. Each call replaces the pdialog reference,
		 // so hideLoader only dismisses the latest one.
		 pdialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);		    	
		 pdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		 pdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		 pdialog.setCancelable(false);

		 pdialog.setContentView(R.layout.loader_layout);		    	
		 pdialog.show();
	 }

	 protected void hideLoader() {

		 // Exceptions from dismiss are ignored, and the reference is cleared so repeated calls do
		 // nothing.
		 if(pdialog!=null) {

			 if(pdialog.isShowing()) {
				 try {
					 pdialog.dismiss();
				 } catch (Exception e) {}
			 }
			 pdialog=null;
		 }
	 }	 

	 protected SharedPreferences getPrefs()
	 {
		 // The preferences are fetched once from Settings and cached in the prefs field.
		 return this.prefs == null ? this.prefs = Settings.getPrefs(getApplicationContext()) : this.prefs;		 
	 }

	 /**
	  * Posted through runOnUiThread so the button is initialized on the UI thread with the
	  * configured link and request code 0.
	  */
	 protected class InitGooglePlus implements Runnable
	 {
		 PlusOneButton plus;

		 public InitGooglePlus(PlusOneButton plus)
		 {
			 this.plus = plus;
		 }

		 public void run() 
		 {
			 if(plus !=null)
				 plus.initialize(getGooglePlusLink(), 0);
		 }

	 }

	 public class BaseActivityReceiver extends BroadcastReceiver 
	 {		
		 /**
		  * FINISH_REQUEST and A4UCLOSING both close the activity, and BUY_ADBLOCK starts the
		  * purchase flow.
		  */
		 public void onReceive(Context context, Intent intent) 
		 {
			 if(intent.getAction().equals("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST"))
				 finish();
			 else if(intent.getAction().equals("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK"))
				 buyAdblock();
			 else if(intent.getAction().equals("com.rennenia.applib.activity.AlertActivity.A4UCLOSING"))
				 finish();
		 }
	 }

}
