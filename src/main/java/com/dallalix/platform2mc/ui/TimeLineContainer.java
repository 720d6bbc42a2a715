/*
 * Horizontal scroller that reports the user's drags of the record timeline to a handler. A touch
 * down sets the pressed flag and sends a pause message. A touch up clears the flag and sends a
 * restart message. While the finger is down, each scroll change is sent as a position message,
 * after any position message still queued is dropped. setHandler must be called before the first
 * touch or scroll, because every send goes straight to that handler.
 */
package com.dallalix.platform2mc.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.dallalix.platform2mc.utils.LogEx;

/**
 * Horizontal scroller for the record timeline. While a finger is down it forwards each scroll
 * position to the handler set by setHandler, which must be set before any touch or scroll.
 */
public class TimeLineContainer extends HorizontalScrollView {

	@SuppressWarnings("unused")
	private static final String TAG = "[IPhoenix][TimeLineContainer]";
	private Handler mHandler;
	/**
	 * True from ACTION_DOWN to ACTION_UP; scroll changes made while it is false, such as
	 * programmatic scrollTo calls, are not forwarded.
	 */
	private boolean bisDown = false;
	
	public TimeLineContainer(Context context) {
		super(context);
		init();
	}

	public TimeLineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public boolean isDown() {
		return this.bisDown;
	}

	private void init() {

	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		LogEx.d(1, TAG, "onScrollChanged: pos = " + l + ", oldPos = " + oldl + ", isDown = " + bisDown);
		if (bisDown) {
			// Dropping the queued position keeps only the newest one, so a fast drag does not
			// leave a backlog of stale date updates.
			if (mHandler.hasMessages(TimeLineView.MSG_SET_DATE_BY_POS)) {
				mHandler.removeMessages(TimeLineView.MSG_SET_DATE_BY_POS);
			}
			Message msg = mHandler.obtainMessage(TimeLineView.MSG_SET_DATE_BY_POS);
			msg.arg1 = l;
			msg.arg2 = oldl;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Passing velocity 0 leaves no momentum scroll after the finger lifts, so the position stays
	 * where the drag ended.
	 */
	@Override
	public void fling(int velocityX) { super.fling(0); }
	
	public void setHandler(Handler h) {
		mHandler = h;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Measures the first child again with the specs this view was given, replacing its size
		// from the default pass; a child must be present here.
		getChildAt(0).measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			bisDown = true;
			mHandler.sendEmptyMessage(TimeLineView.MSG_PAUSE_RECORD_PLAY);
			break;
		case MotionEvent.ACTION_UP:
			bisDown = false;
			mHandler.sendEmptyMessage(TimeLineView.MSG_RESTART_RECORD_PLAY);
			break;
		}
		return super.onTouchEvent(ev);
	}
}
