/*
 * Shows a scrollable record timeline with the selected date and time, and keeps the stored time
 * and the scroll position in step. The time is held in mDatetime. Positions are pixels counted
 * from the start of the previous day, using UTC+8 day boundaries, at the mSecondsPerPix rate set
 * in onLayout. Setting a time updates the labels and scrolls to the matching position. When the
 * day changes, it also redraws the record spans and asks the fragment's handler to load records
 * for the three days around it. Drags arrive from TimeLineContainer through mHandler and are
 * turned back into times, while pause and restart messages are passed on to the fragment handler
 * set by setHandler.
 */
package com.dallalix.platform2mc.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalix.platform2mc.R;
import com.dallalix.platform2mc.struct.DateObject;
import com.dallalix.platform2mc.struct.TPeriod;
import com.dallalix.platform2mc.utils.Constant;
import com.dallalix.platform2mc.utils.LogEx;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeLineView extends LinearLayout {

	@SuppressWarnings("unused")
	private static final String TAG = "[IPhoenix][TimeLineView]";
	/**
	 * Ids for myHandler only; they share values with the public ids below, which go to mHandler,
	 * so the two sets never meet in one handler.
	 */
	private static final int MSG_DELAY_REFRESH = 0;
	private static final int MSG_INIT = 1;

	private TextView mDateView;
	private TextView mTimeView;
	private TimeLineContainer mScrollView;
	private TimeLine mTimeLine;
	
	/**
	 * Seconds shown per pixel, recomputed on each layout; for example 6 hours per screen over 1080
	 * px gives 20.
	 */
	private float mSecondsPerPix;

	/**
	 * Null means no time is chosen; the labels then show dashes and drag positions are not
	 * converted.
	 */
	private Date mDatetime;
	private TPeriod[] mRecordInfo;
	
	private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private Handler  mFragmentHandler;
	/**
	 * Message ids handled by mHandler; the container sends them when a drag starts, moves and
	 * ends.
	 */
	public static final int MSG_RESTART_RECORD_PLAY = 1;
	public static final int MSG_PAUSE_RECORD_PLAY = 2;
	public static final int MSG_SET_DATE_BY_POS = 0;

    public TimeLineView(Context context) {
        super(context);
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public Date getDate() {
    	return mDatetime;
    }
    
    public long getSeconds() {
    	// Whole seconds since the epoch, with milliseconds truncated; 0 when no time is set.
    	return (mDatetime == null ? 0 : (mDatetime.getTime() / 1000));
    }
    
    public DateObject getDateObject() {
		DateObject dateObj = null;
		if (mDatetime == null) {
			dateObj = null;
		} else {
			dateObj = new DateObject();
			// Date's deprecated getters read local time with a year offset of 1900 and zero-based
			// months, so both are shifted back to calendar values.
			dateObj.year = mDatetime.getYear() + 1900;
			dateObj.month = mDatetime.getMonth() + 1;
			dateObj.day = mDatetime.getDate();
			dateObj.hour = mDatetime.getHours();
			dateObj.minute = mDatetime.getMinutes();
			dateObj.second = mDatetime.getSeconds();
		}
		return dateObj;
    }
    
    /**
     * The Date starts from the current time, so its milliseconds are kept. getSeconds() drops
     * them. The fields are read in the device's default time zone. The day is first set to 1, so
     * that today's day of month cannot roll a shorter month over into the next one.
     */
    public void setDatetime(DateObject datetime) {
    	Date date = new Date();
    	date.setDate(1);
    	date.setYear(datetime.year - 1900);
    	date.setMonth(datetime.month - 1);
    	date.setDate(datetime.day);
    	date.setHours(datetime.hour);
    	date.setMinutes(datetime.minute);
    	date.setSeconds(datetime.second);
    	setDatetime(date);
    }
    
    /**
     * Keeps the caller's Date object itself, so a later setDatetime(long) changes that same object
     * in place through setTime.
     */
    public void setDatetime(Date datetime) {
        // Stays 0 on a first set, and 0 maps to a 1970 day start, so a first set counts as a day
        // change for any real time.
        long oldDay = 0;
        if (mDatetime != null) {
        	oldDay = getSeconds();
		}
        
        // set
        mDatetime = datetime;
        
        // on changed
        onDatetimeChanged(oldDay);
    }
    
    public void setDatetime(long sec) {
        long oldDay = 0;
        if (mDatetime == null) {
            // The first set allocates a Date; later sets reuse it.
            mDatetime = new Date(sec * 1000);
		} else {
			oldDay = getSeconds();
			mDatetime.setTime(sec * 1000);
		}
        
        // on changed
        onDatetimeChanged(oldDay);
    }
    
    public void setDatetimeByPos(int pos) {
    	int len = mTimeLine.getWidth();
    	// With no time set, a drag cannot map to a date, so the labels show dashes and the view is
    	// pulled back into the middle third. For a width of 900, pos 100 scrolls to 400 and pos
    	// 700 scrolls to 400.
    	if (mDatetime == null) {
    		mDateView.setText("----/--/--");
    		mTimeView.setText("--:--:--");
    		
			if (pos < len / 3) {
				mScrollView.scrollTo(len / 3 + pos, 0);
			}
			if (pos > len / 3 * 2) {
				mScrollView.scrollTo(pos - len / 3, 0);
			}
		} else {
			LogEx.d(1, TAG, "setDatetimeByPos: pos =  " + pos + ", DateTime = " + mDatetime + ", Seconds = " + posToSeconds(pos));
			setDatetime(posToSeconds(pos));
		}
    }

    // when reset ...
    public void setDefaultPos() {
		// The timeline width is read only when the message runs 200 ms later; myHandler then
		// scrolls to half that width.
		myHandler.sendEmptyMessageDelayed(MSG_INIT, 200);
    }
    
    private void onDatetimeChanged(long oldDay) {
		LogEx.d(1, TAG, "onDatetimeChanged(): , oldDay = " + oldDay + ", newDay = " + mDatetime);

    	long oldOclock = getOClockOfDay(oldDay);
    	long newOclock = getOClockOfDay(getSeconds());
    	// Both directions redraw and request a new record window, which getRecordInfo builds from
    	// the current time.
    	if (oldOclock != newOclock) {
        	if (oldOclock < newOclock) {
        		drawTimeLine();
				getRecordInfo(newOclock + 24 * 3600);
			} else {
        		drawTimeLine();
				getRecordInfo(newOclock - 24 * 3600);
			}
		}
		// The pattern gives 19 characters: the first 10 are the date, index 10 is the space, and
		// the rest is the time.
		String text = mSimpleDateFormat.format(mDatetime);

		// set time
    	mDateView.setText(text.substring(0, 10));
    	mTimeView.setText(text.substring(11));		
		
		// scroll	
		LogEx.d(1, TAG, "onDatetimeChanged.ScrollTo(): pos = " + secondsToPos(getSeconds()));
		// Scrolling only when the position differs avoids redundant callbacks. The container
		// forwards scroll changes only during a drag, so this scroll leads back into
		// setDatetimeByPos only while a finger is down.
		if (mScrollView.getScrollX() != secondsToPos(getSeconds()))
		{
			mScrollView.scrollTo(secondsToPos(getSeconds()), 0);			
		}
    }
    
	/**
	 * get record information
	 */
	private void getRecordInfo(long newDay) {
		// Cancels any pending request, so rapid day changes send only the last window, 300 ms
		// after the final change.
		mFragmentHandler.removeMessages(LivePreviewFragment.MSG_LOAD_REC_INFO);
		Message m = mFragmentHandler.obtainMessage(LivePreviewFragment.MSG_LOAD_REC_INFO);
		// The window runs from the start of the previous day to the last second of the next day; a
		// day start D gives D-86400 to D+172799, cast to int.
		m.arg1 = (int) (getOClockOfDay(getSeconds()) - 24 * 3600);
		m.arg2 = (int) (getOClockOfDay(getSeconds()) + 24 * 3600 * 2 - 1);
		mFragmentHandler.sendMessageDelayed(m, 300);
	}

	/**
	 * draw time line
	 */
    private void drawTimeLine() {
    	if (mDatetime == null) {
			return;
		}

		// Without records the timeline is cleared. Otherwise each period's start and end seconds
		// become pixels from the same origin the scroll uses.
		if (mRecordInfo == null) {
			mTimeLine.setContent(null, null);
		} else {
			int[] startPos = new int[mRecordInfo.length];
			int[] endPos = new int[mRecordInfo.length];
			for (int i = 0; i < mRecordInfo.length; i++) {
				long s = mRecordInfo[i].m_dwStartTime;
				startPos[i] = secondsToPos(s);
				long e = mRecordInfo[i].m_dwEndTime;
				endPos[i] = secondsToPos(e);
			}
			mTimeLine.setContent(startPos, endPos);			
		}
    }
    
    public void setRecordData(TPeriod[] tPeriods) {

    	// Only stores the periods; they are drawn on the next refresh or day change.
    	mRecordInfo = tPeriods;
    }
    
    public void refreshDelay() {
    	// update timeline container
    	myHandler.removeMessages(MSG_DELAY_REFRESH);
    	myHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH, 1000);
    }
    
    private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_DELAY_REFRESH:
				refresh();
				break;
				
			case MSG_INIT:
				int len = mTimeLine.getWidth();
				mScrollView.scrollTo(len / 2, 0);
				break;
			}
    	};
    };
    
    public void refresh() {
    	// update timeline
		drawTimeLine();
    	
		// update data
		if (mDatetime != null) {
			// Passing the same time keeps the day unchanged, so this call only updates the labels
			// and the scroll and requests no records.
			setDatetime(mDatetime);
		}
    }
    
    
	public void setHandler(Handler h) {
		mFragmentHandler = h;
	}
	protected void onFinishInflate() {
		super.onFinishInflate();
		mDateView = (TextView)findViewById(R.id.currentDate);
		mTimeView = (TextView)findViewById(R.id.currentTime);
		mScrollView = (TimeLineContainer)findViewById(R.id.timelinecontainer);
		// The container needs mHandler before any touch, because it sends every drag message to
		// it.
		mScrollView.setHandler(mHandler);
		mTimeLine = (TimeLine) findViewById(R.id.timeline);
	}
	
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The width of this view covers Constant.mHoursPerScreen hours; for example 6 hours over
		// 1080 px gives 20 seconds per pixel.
		mSecondsPerPix = (float)Constant.mHoursPerScreen * 3600 / (float)(r - l);
	}
	
	private int secondsToPos(long date) {
		long yestoday = getYestodaySeconds();
		// At 20 s/px, a time 12 hours after the previous day's start maps to 43200/20 = 2160 px.
		return Math.round((float)(date - yestoday) / mSecondsPerPix);
	}
	
	private long posToSeconds(int pos) {
		long yestoday = getYestodaySeconds();
		// Inverse of secondsToPos, truncated to whole seconds; pos 2160 at 20 s/px gives the
		// previous day's start plus 43200.
		return (long) (yestoday + (double)pos * (double)mSecondsPerPix);
	}
	/**
	 * @param time  seconds
	 * @return  seconds at the start (UTC+8) of the day containing time
	 */
	private long getOClockOfDay(long time) {
		// The 8-hour shift sets the day start. Time 0 (08:00 UTC+8) has dayTime 0 and returns
		// -28800; time 57600 (midnight UTC+8) has dayTime 57600 and returns 57600.
		long dayTime = time % (24 * 3600); // time of today
		if (dayTime < 16 * 3600) {
			return (time - dayTime - 8 * 3600);
		} else {
			return (time - dayTime + 16 * 3600);
		}
	}
	
	private long getYestodaySeconds() {
		// Timeline origin: the start of the day before the current day, so today begins one
		// day-width into the scroll.
		long yestoday = (getSeconds() - 24 * 3600);
		// to the start of that day
		return getOClockOfDay(yestoday);
	}

	public void reset() {
		// refresh runs while mDatetime is still set, because drawTimeLine returns early on null;
		// clearing the time first would leave the old spans drawn.
		setRecordData(null);
		refresh();
		mDatetime = null;
		mDateView.setText("----/--/--");
		mTimeView.setText("--:--:--");
		this.setDefaultPos();
	}
	
	// sure getDate() != null
	private void sendRestartMessage() {
		if (getDate() != null ) {
			// Sends the current time as a DateObject, so the fragment restarts playback at the
			// dragged-to moment.
			Message m = mFragmentHandler.obtainMessage(LivePreviewFragment.MSG_RESTART_RECORD_PLAY);
			m.obj = getDateObject();
			mFragmentHandler.sendMessage(m);
		}
	}
	/**
	 * Receives the container's drag messages: a position becomes a new time through
	 * setDatetimeByPos, and pause and restart are passed on to the fragment handler.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SET_DATE_BY_POS:
				setDatetimeByPos(msg.arg1);
				break;
			case MSG_RESTART_RECORD_PLAY:
				sendRestartMessage();
				break;
			case MSG_PAUSE_RECORD_PLAY:
				mFragmentHandler.sendEmptyMessage(LivePreviewFragment.MSG_PAUSE_RECORD_PLAY);
				break;
			}
		};
	};
	
	// 根据时间（秒）更新时间轴
	public void updateDatetime(int time) {
		LogEx.d(1, TAG, "updateDatetime = " + time + ", mScrollView.isDown = " + mScrollView.isDown());
		// 如果用户当前正在拖拽时间轴，那么不联动时间轴
		if (!mScrollView.isDown()) {
			// 这里暂时刷新时间轴
			refresh();
			// refresh first redraws at the old time; the new time then updates the labels and the
			// scroll, and reloads records if the day changed.
			setDatetime(time);			
		}
	}
}
