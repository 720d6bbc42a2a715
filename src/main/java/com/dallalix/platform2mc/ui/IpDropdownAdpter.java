/*
 * BaseAdapter over a caller-owned list of strings; it inflates option_item rows and reuses them
 * through a ViewHolder tag. Each getView call attaches a new click listener that captures that
 * call's position, so a recycled row always reports the position it now shows.
 */
package com.dallalix.platform2mc.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallalix.platform2mc.R;
import com.dallalix.platform2mc.utils.LogEx;

import java.util.ArrayList;

/**
 * Recent servers of the login drop-down. A picked row sends message 1 with its index under
 * "selIndex" in the message data.
 */
public class IpDropdownAdpter extends BaseAdapter {

	private static final String TAG = "[IPhoenix][IpDropdownAdpter]";
	private Context mContext;
	private Handler mHandler;
	private ArrayList<String> mList;

	public IpDropdownAdpter(Context context, Handler handler, ArrayList<String> list) {
		mContext = context;
		mHandler = handler;
		// The list is kept by reference, not copied, so the caller must notify the adapter after
		// changing it for the count and rows to update.
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.option_item, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(mList.get(position));
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LogEx.d(1, TAG, "select server " + position);
				// The index is zero-based, e.g. the third row sends 2; the handler processes the
				// message on its own looper's thread.
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("selIndex", position);
				msg.setData(data);
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
