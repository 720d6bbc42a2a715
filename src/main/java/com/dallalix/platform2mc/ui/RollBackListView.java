package com.dallalix.platform2mc.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.dallalix.platform2mc.utils.Constant;
import com.dallalix.platform2mc.utils.LogEx;

/**
 * ListView that asks for a refresh when pulled down at least 60dp from its top. The listener is
 * the hosting context when it implements OnRefreshListener; one refresh runs until
 * onRefreshComplete.
 */
public class RollBackListView extends ListView
{
	private static final String TAG = "[IPhoenix][RollBackListView]";
	private float mDownY = -1;
	private boolean mRefreshing = false;

	public interface OnRefreshListener
	{
		void onRefresh();
	}

	public RollBackListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
			mDownY = atTop ? ev.getY() : -1;
			break;
			case MotionEvent.ACTION_UP:
			if (mDownY >= 0 && !mRefreshing && ev.getY() - mDownY >= Constant.dip2px(getContext(), 60)
					&& getContext() instanceof OnRefreshListener)
			{
				LogEx.d(1, TAG, "onRefresh()");
				mRefreshing = true;
				((OnRefreshListener) getContext()).onRefresh();
			}
			mDownY = -1;
			break;
			default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void onRefreshComplete()
	{
		mRefreshing = false;
	}
}
