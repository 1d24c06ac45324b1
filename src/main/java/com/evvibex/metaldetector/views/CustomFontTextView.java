package com.evvibex.metaldetector.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn in the app's own font from assets.
 */
public class CustomFontTextView extends TextView {

	private static final String FONT = "fonts/DejaVuSansMono-Bold.ttf";

	public CustomFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setTypeface(Typeface.createFromAsset(context.getAssets(), FONT));
	}
}
