// Stand-in for the maker's start-up "apps for you" dialog: no server can be had here.
package com.rennenia.applib.fa4u;

import android.app.Dialog;
import android.content.Context;

public class FrontApp4YouDialog extends Dialog {

	public FrontApp4YouDialog(Context context) {
		super(context);
	}
}
