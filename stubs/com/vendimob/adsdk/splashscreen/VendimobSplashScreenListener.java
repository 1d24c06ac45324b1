// Stand-in for the Vendimob SDK's interstitial listener: no ad service can be had here.
package com.vendimob.adsdk.splashscreen;

public interface VendimobSplashScreenListener {

	void onLoadRequestComplete(VendimobSplashScreen splashScreen);

	void onLoadRequestError(VendimobSplashScreen splashScreen, VendimobError error);
}
