// Stand-in for Google Play services' +1 button: sign-in services are not rebuilt here; the view
// shows nothing.
package com.google.android.gms.plus;

import android.content.Context;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {

	public PlusOneButton(Context context) {
		super(context);
	}

	public void initialize(String url, int activityRequestCode) {
	}
}
