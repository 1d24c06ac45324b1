// Stand-in for the Google Mobile Ads SDK's AdSize: no ad service can be had here.
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();
}
