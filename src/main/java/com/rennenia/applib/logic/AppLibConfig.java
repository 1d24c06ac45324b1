/*
 * Reads the library's app-specific settings (store type, ad network ids, store links and the
 * ad-block product ids) from integer and string resources once, and hands them out from one shared
 * instance. getInstance builds the instance on its first call, using that call's context, and
 * returns the same object to every later caller whatever context they pass. The two ad getters
 * build a new AdProvider on each call. Each pairs the stored network and unit id with a fixed type
 * code and the shared timeout.
 */
package com.rennenia.applib.logic;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.rennenia.applib.R;
import com.rennenia.applib.a4u.AdProvider;

/**
 * The app's own settings for the library, read once from its resources.
 */
public class AppLibConfig {

	private static final String TAG = "AppLibConfig";
	/**
	 * Timeout handed unchanged to every AdProvider built here, for both banner and interstitial.
	 */
	private static final long AD_TIMEOUT = 10000;

	/**
	 * Set on the first getInstance call and kept for the life of the process; the test base clears
	 * it by reflection under this exact field name, so renaming it breaks test setup.
	 */
	private static AppLibConfig instance;

	/**
	 * Only 1 and 2 are recognised by isSamsungApp and isAmazonApp; any other value counts as
	 * neither.
	 */
	private final byte appType;
	private final String appName;
	private final String bannerProv, bannerPubId, interstitialProv, interstitialPubId;
	private final String marketUri, marketLink;
	private final String googlePlayLink, samsungAppsLink, appStoreLink, windowsPhoneLink;
	private final String samsungAdblockGroupID, samsungAdblockItemID;
	private final BillingConfig billingConfig;
	/**
	 * Built here rather than read from resources, since it carries no settings.
	 */
	private final AppsForYouConfig appsForYouConfig = new AppsForYouConfig();
	private boolean debug;

	/**
	 * Reads every value eagerly; if a lookup throws here, the first getInstance call throws and
	 * instance stays null, so the next call tries again.
	 */
	private AppLibConfig(Context context)
	{
		Resources res = context.getResources();
		appType = (byte) res.getInteger(R.integer.applib_app_type);
		appName = res.getString(R.string.app_name);
		bannerProv = res.getString(R.string.applib_banner_provider);
		bannerPubId = res.getString(R.string.applib_banner_pubid);
		interstitialProv = res.getString(R.string.applib_interstitial_provider);
		interstitialPubId = res.getString(R.string.applib_interstitial_pubid);
		marketUri = res.getString(R.string.applib_app_market_uri);
		marketLink = res.getString(R.string.applib_market_link);
		googlePlayLink = res.getString(R.string.applib_google_play_link);
		samsungAppsLink = res.getString(R.string.applib_samsung_apps_link);
		appStoreLink = res.getString(R.string.applib_app_store_link);
		windowsPhoneLink = res.getString(R.string.applib_windows_phone_link);
		samsungAdblockGroupID = res.getString(R.string.applib_samsung_adblock_group_id);
		samsungAdblockItemID = res.getString(R.string.applib_samsung_adblock_item_id);
		billingConfig = new BillingConfig(res.getString(R.string.applib_adblock_sku));
	}

	/**
	 * The context serves only for resource lookups in the constructor and is not stored, so
	 * contexts passed on later calls are ignored.
	 */
	public static AppLibConfig getInstance(Context context)
	{
		if (instance == null)
			instance = new AppLibConfig(context);
		return instance;
	}

	// 0 = Google Play, 1 = Samsung Apps, 2 = Amazon
	public byte getAppType()
	{
		return appType;
	}

	public boolean isSamsungApp()
	{
		return appType == 1;
	}

	public boolean isAmazonApp()
	{
		return appType == 2;
	}

	public int getAppIconID()
	{
		return R.drawable.ic_launcher;
	}

	public int getBannerResID()
	{
		return R.drawable.banner;
	}

	public AdProvider getBannerProvider()
	{
		// A fresh provider on each call with type code BN, using the banner network and unit id.
		return new AdProvider(bannerProv, "BN", bannerPubId, AD_TIMEOUT);
	}

	public AdProvider getInterstitialProvider()
	{
		// Same as the banner provider but with type code IN and the interstitial network and unit
		// id.
		return new AdProvider(interstitialProv, "IN", interstitialPubId, AD_TIMEOUT);
	}

	public String getMarketUri()
	{
		return marketUri;
	}

	public String getMarketLink()
	{
		return marketLink;
	}

	public String appName()
	{
		return appName;
	}

	public String getGooglePlayLink()
	{
		return googlePlayLink;
	}

	public String getSamsungAppsLink()
	{
		return samsungAppsLink;
	}

	public String getAppStoreLink()
	{
		return appStoreLink;
	}

	public String getWindowsPhoneLink()
	{
		return windowsPhoneLink;
	}

	// the +1 button recommends the app's store page
	public String getGooglePlusLink()
	{
		return googlePlayLink;
	}

	public String getSamsungAdblockGroupID()
	{
		return samsungAdblockGroupID;
	}

	public String getSamsungAdblockItemID()
	{
		return samsungAdblockItemID;
	}

	public BillingConfig getBillingConfig()
	{
		return billingConfig;
	}

	public AppsForYouConfig getAppsForYouConfig()
	{
		return appsForYouConfig;
	}

	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	/**
	 * Static so it can be called before any instance exists; the message is prefixed and logged at
	 * warning level under the class tag.
	 */
	public static void logWarn(String message)
	{
		Log.w(TAG, "AppLib Warning: " + message);
	}
}
