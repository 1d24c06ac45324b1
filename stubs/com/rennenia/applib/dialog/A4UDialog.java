// Stand-in for the maker's "apps for you" dialog: no server can be had here, so it lists no apps
// and shows only its close button.
package com.rennenia.applib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

public abstract class A4UDialog extends Dialog {

	public A4UDialog(Activity activity) {
		super(activity);
		Button close = new Button(activity);
		close.setText(android.R.string.cancel);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				onCloseButton();
			}
		});
		setContentView(close);
	}

	public abstract void onCloseButton();
}
