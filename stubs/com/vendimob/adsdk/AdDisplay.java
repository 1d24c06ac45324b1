// Stand-in for the Vendimob SDK's banner view: no ad service can be had here; the view stays empty.
package com.vendimob.adsdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AdDisplay extends FrameLayout {

	public AdDisplay(Context context, String publisherId, SetAdSize size) {
		super(context);
	}

	public void refreshAd() {
	}
}
