// Stand-in for the maker's loader of the start-up "apps for you" dialog: no server can be had
// here, so it loads nothing and says so with a null dialog.
package com.rennenia.applib.fa4u;

import android.app.Activity;

public abstract class FA4UDataLoader {

	private final boolean show;

	public FA4UDataLoader(Activity activity, boolean show) {
		this.show = show;
	}

	public void execute() {
		onDialogLoaded(null, show);
	}

	public abstract void onDialogLoaded(FrontApp4YouDialog dialog, boolean show);
}
