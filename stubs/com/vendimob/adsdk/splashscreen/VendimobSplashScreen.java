// Stand-in for the Vendimob SDK's interstitial: no ad is served here, so every request answers
// failure through the listener.
package com.vendimob.adsdk.splashscreen;

import android.app.Activity;

public class VendimobSplashScreen {

	private final VendimobSplashScreenListener listener;

	public VendimobSplashScreen(Activity activity, String publisherId, VendimobSplashScreenListener listener,
			boolean a, boolean b, boolean c) {
		this.listener = listener;
	}

	public void requestAd() {
		listener.onLoadRequestError(this, VendimobError.NO_FILL);
	}

	public void show() {
	}

	public void close() {
	}
}
