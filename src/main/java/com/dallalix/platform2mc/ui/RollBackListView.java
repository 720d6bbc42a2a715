/*
 * Plain ListView subclass with only the (Context, AttributeSet) constructor used by layout
 * inflation. It declares the OnRefreshListener callback type, and onRefreshComplete has an empty
 * body.
 */
package com.dallalix.platform2mc.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The device list's ListView. Its hosts implement OnRefreshListener and end a refresh with
 * onRefreshComplete.
 */
public class RollBackListView extends ListView
{
	public interface OnRefreshListener
	{
		void onRefresh();
	}

	public RollBackListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void onRefreshComplete()
	{
	}
}
