/*
 * Custom view that draws a 72-hour timeline: hour ticks with HH:00 labels, a two-tone base bar at
 * 60% of the height, and blue record segments set by setContent. The scale makes
 * Constant.mHoursPerScreen hours fill the container width, while the measured width covers all 72
 * hours. Everything is shifted right by half a screen.
 */
package com.dallalix.platform2mc.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dallalix.platform2mc.utils.Constant;
import com.dallalix.platform2mc.utils.LogEx;

public class TimeLine extends View {

	private static final int MAX_TIME_LEN = 72;
	private static final String TAG = "[IPhoenix][TimeLine]";
	private int mContainerWidth;
	private int mHeight;

	private int[] startPos;
	private int[] endPos;

	private Paint mPaint;

	private float mWidthPerHour;
	private int mLogicWidth;

	public TimeLine( Context context, AttributeSet attrs ) {
		super( context, attrs );
		init();
	}

	public TimeLine( Context context ) {
		super( context );
		init();
	}

	private void init() {
		mPaint = new Paint();
	}

	/**
	 * Parallel arrays of x positions in pixels before the offset is added. end must be at least as
	 * long as start, since drawRecordInfo reads endPos by start's index.
	 */
	public void setContent( int[] start, int[] end ) {
		startPos = start;
		endPos = end;
		LogEx.d(1, TAG, "invalidate TimeLine");
		invalidate();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mContainerWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Example: with a 1080 px container and 6 hours per screen, mWidthPerHour is 180 and
		// mLogicWidth is 1080 * 72 / 6 = 12960.
		mWidthPerHour = (1.0f * mContainerWidth) / Constant.mHoursPerScreen;
		mLogicWidth = mContainerWidth * MAX_TIME_LEN / Constant.mHoursPerScreen;
		setMeasuredDimension(mLogicWidth, mHeight);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		drawTime( canvas );
		drawLine( canvas );
		drawRecordInfo( canvas );
	}

	private void drawTime(Canvas canvas) {
		int dateHeight = Constant.sp2px(getContext(), 12.0f);
		int fontSize = Constant.dip2px(getContext(), 12.0f);
		Rect rect = new Rect();
		mPaint.getTextBounds("01", 0, 1, rect);
		mPaint.setTextSize(fontSize);
		int textHeight = rect.bottom - rect.top;
		mPaint.setColor( Color.WHITE );
		float offset = getOffset();
		for ( int i=0; i<MAX_TIME_LEN; i++ ) {
			float x = i * mWidthPerHour + offset;
			canvas.drawLine(x, textHeight + dateHeight + 5, x, mHeight * 0.6f, mPaint);
			String text;
			// Labels wrap every 24 hours and pad single digits, e.g. i = 25 gives "01:00" and i =
			// 14 gives "14:00".
			if ( (i%24) > 9 ) {
				text = (i%24)+":00";
			}
			else {
				text = "0"+(i%24)+":00";
			}
			// Shifts the label left by half its width so it is centred on the tick.
			x = x - mPaint.measureText(text)/2.0f;
			canvas.drawText(text, x, textHeight + dateHeight, mPaint);
		}
		
	}

	public void drawLine(Canvas canvas) {
		mPaint.setColor( Color.argb(255,  16,  19,  23 ) );
		// Two 4 px bands starting at 60% of the height; record segments begin 8 px below that
		// point, just under the bands.
		canvas.drawRect( 0, 0.6f * mHeight,  mLogicWidth,  (float) (mHeight*0.6+4), mPaint );
		
		mPaint.setColor( Color.argb(255,  52,  58,  67 ) );
		canvas.drawRect( 0, (float)(mHeight * 0.6+4),  mLogicWidth,  (float) (mHeight*0.6+8), mPaint );
	}

	private void drawRecordInfo( Canvas canvas ) {
		mPaint.setColor( Color.argb( 255, 0, 153, 255 ) );
		if ( startPos != null ) {
			float offset = getOffset();
			for ( int i=0; i<startPos.length; i++ ) {
				float s = startPos[i] + offset;
				float e = endPos[i] + offset;
				float y = 8.0f + mHeight * 0.6f;
				canvas.drawRect( s, y, e, mHeight, mPaint );
			}
		}
	}

	private float getOffset() {
		// Half a screen of hours in pixels, e.g. 6 / 2 * 180 = 540, so hour 0 is drawn 540 px from
		// the left edge.
		float offset = Constant.mHoursPerScreen/2 * mWidthPerHour;
		return offset;
	}
}
