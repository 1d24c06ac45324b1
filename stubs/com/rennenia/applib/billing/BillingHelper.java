// Stand-in for the maker's Google Play billing helper: billing services are not rebuilt here. It
// answers unpaid: a purchase flow ends in "not purchased" unless a test has called
// purchaseForTest.
package com.rennenia.applib.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.rennenia.applib.logic.BillingConfig;

public class BillingHelper {

	public interface BillingListener {

		void onRequestSynchronousConnection();

		void onPurchaseStateChange(String sku, boolean purchased);

		void onFinishSynchronousConnection(boolean chosenSku);
	}

	private static final String TAG = "BillingHelper";
	private static boolean testPurchase;

	private final BillingConfig config;
	private final BillingListener listener;

	public BillingHelper(Activity activity, BillingConfig config, BillingListener listener) {
		this.config = config;
		this.listener = listener;
	}

	/** For tests only: the next purchase flows end purchased or not. */
	public static void purchaseForTest(boolean purchased) {
		testPurchase = purchased;
	}

	public void bindService() {
		Log.d(TAG, "bindService");
	}

	public void unbindService() {
		Log.d(TAG, "unbindService");
	}

	public void flagEndAsync() {
	}

	public void launchPurchaseFlow() {
		listener.onPurchaseStateChange(config.getAdBlockSKU(), testPurchase);
	}

	public boolean handleActivityResult(int request, int response, Intent data) {
		return false;
	}
}
