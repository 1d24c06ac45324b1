/*
 * Draws a fixed grid behind the chart, with vertical lines that split the width into 20 columns
 * and horizontal lines that split the height into 4 rows. The colour comes from resources, and
 * changeColor can replace it and redraw.
 */
package com.evvibex.metaldetector.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.evvibex.metaldetector.R;

public class GridBackgroundView extends View {

	private int color;

	private Paint gridPaint;

	public GridBackgroundView(Context context) {
		super(context);

		color = getResources().getColor(R.color.GraphBounds);
	}

	public GridBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);

		color = getResources().getColor(R.color.GraphBounds);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void changeColor(int color) {

		this.color = color;

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();

		// With no size the steps below are zero and the loops would never end.
		if (width == 0 || height == 0)
			return;

		float fragmentSizeWidth = width / 20.0f;
		float fragmentSizeHeight = height / 4.0f;

		// A new Paint is built on every draw, so it always picks up the current colour.
		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(1.0f);
		gridPaint.setColor(color);

		// Lines start at 0 and step by a twentieth of the width: a width of 400 gives a line every
		// 20 px, out to the right edge.
		for (float i = 0; i <= width; i += fragmentSizeWidth) {

			Path path = new Path();

			path.moveTo(i, height);
			path.lineTo(i, 0);

			canvas.drawPath(path, gridPaint);
		}

		// A height of 200 gives lines at 0, 50, 100, 150 and 200.
		for (float i = 0; i <= (height); i += fragmentSizeHeight) {

			Path path = new Path();

			path.moveTo(0, i);
			path.lineTo(width, i);

			canvas.drawPath(path, gridPaint);
		}
	}

}
