/*
 * Draws a scrolling line chart of the latest samples, with the newest at the right edge and a
 * vertical colour gradient along the line. updateWithValue appends clamped samples to a bounded
 * list. A Timer asks for a redraw every 150 ms on the activity's UI thread, and onDraw joins
 * consecutive points from right to left. onSizeChanged sets the scale so that a full list spans
 * the width and a value of 200 reaches the top.
 */
package com.evvibex.metaldetector.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.evvibex.metaldetector.R;
import com.evvibex.metaldetector.models.DataPoint;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class ChartView extends View {

	private float widthFragmentSize,heightFragmentSize;
	private final Paint mPaint;
	private LinkedList<DataPoint> mData;
	private Timer timer;
	private boolean drawing;

	private final float FRAGMENT_SIZE_DIVIDER = 350.0f;

	/**
	 * The context must be an Activity, since the timer task casts it to post the redraw onto the
	 * UI thread.
	 */
	public ChartView(final Context context, AttributeSet attrs) {
		super(context, attrs);

		mData = new LinkedList<DataPoint>();

		setBackgroundColor(Color.TRANSPARENT);

		// We're going to use anti-aliasing and dithering to make the graph look
		// a little nicer.
	
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);

		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics()));

		timer = new Timer();

		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {

				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (!drawing)
							invalidate();
					}
				});

			}

		}, 150, 150);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The timer holds the activity, so it stops with the window that the view leaves.
		timer.cancel();
		super.onDetachedFromWindow();
	}

	public void updateWithValue(float sample) {

		if (sample > 200)
			sample = 200;

		DataPoint dataPoint = new DataPoint(sample, Color.BLACK);

		int curDataCount = mData.size();

		// The list is trimmed before adding: at 351 points one is dropped and one added, so it
		// holds at most 351 points, which are 350 segments.
		if (curDataCount > FRAGMENT_SIZE_DIVIDER) {

			mData.removeFirst();
		}

		mData.addLast(dataPoint);
	}

	public LinkedList<DataPoint> getDataPoints() {

		return mData;
	}

	/**
	 * The given list becomes the chart's data as it is, and updateWithValue then adds to and trims
	 * that same list.
	 */
	public void setDataPoints(LinkedList<DataPoint> data) {

		mData = data;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// With a width of 700 each of the 350 segments is 2 px wide; on a 400 px tall view a value
		// of 100 is drawn 200 px above the bottom.
		widthFragmentSize = w / FRAGMENT_SIZE_DIVIDER;
		heightFragmentSize = h / 200.0f;

		int[] colors = new int[] { getResources().getColor(R.color.GraphLineMax),
				getResources().getColor(R.color.GraphLineMedium),
				getResources().getColor(R.color.GraphLineLight),
				getResources().getColor(R.color.GraphLineMin) };

		// The gradient runs from the top to two thirds of the height, and below that it keeps its
		// last colour.
		mPaint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, h * 6 / 9,
				colors, new float[] { 0.25f, 0.5f, 0.75f, 1 },
				Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// While the flag is set, the timer's task skips invalidate.
		if (!drawing) {

			drawing = true;

			float x = getWidth();

			// draw from the newest point at the right edge towards the left
			for (int i = mData.size() - 1; i > 0; i--) {

				DataPoint current = mData.get(i);
				DataPoint previous = mData.get(i - 1);

				canvas.drawLine(x, getHeight() - (current.getValue() * heightFragmentSize), x	- widthFragmentSize, getHeight() - (previous.getValue() * heightFragmentSize), mPaint);

				x -= widthFragmentSize;
			}
			
			drawing = false;
		}
	}
}
