/*
 * Shows the media items of an upload cell as a three-column grid of square thumbnails. onCreate
 * deserializes the cell from the CELL_DATA byte extra, sizes the grid from the screen width and
 * attaches ImageAdapter, which reads mCell on every getView call. onNewIntent swaps in a new cell
 * and refreshes the grid. A scroll listener measures how fast the first visible item changes and
 * sets mShouldRequestThumb, resetting it when scrolling stops. Thumbnails come from the MediaStore
 * thumbnail tables, looked up by the numeric id at the end of each item's uri.
 */
package com.dallalix.platform2mc.ui.UploadInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dallalix.platform2mc.R;
import com.dallalix.platform2mc.utils.Constant;

public class UploadSend extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private UploadDataCell mCell = new UploadDataCell();

	private static final int COLUMN_NUM = 3;
	private GridView mGridView = null;
	private ImageAdapter mImageAdapter;
	private boolean mShouldRequestThumb = true;
	private int mSelectedColor = Color.GREEN;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_uploadsend);
		Intent intent = this.getIntent();
		// The grid and adapter created below read mCell, so the cell is restored from its
		// serialized bytes before they are set up.
		byte[] data = intent.getByteArrayExtra("CELL_DATA");
		mCell = (UploadDataCell) Constant.getObjectFromBytes(data);
		Display display = getWindowManager().getDefaultDisplay();
		int windowWidth = 0;
		// Display.getSize exists from API 13; older devices fall back to the deprecated getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			Point size = new Point();
			display.getSize(size);
			windowWidth = size.x;
		}
		else
		{
			windowWidth = display.getWidth();
		}

		mGridView = (GridView) findViewById(R.id.gridview);
		// Each column gets an equal share of the width, e.g. 1080 px / 3 = 360 px; getView reuses
		// this value as the cell height, so cells are square.
		mGridView.setColumnWidth(windowWidth / COLUMN_NUM);
		mGridView.setNumColumns(COLUMN_NUM);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			private long timestamp = System.currentTimeMillis();
			private int lastFirstItem = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (scrollState == SCROLL_STATE_IDLE)
				{
					mShouldRequestThumb = true;
					mImageAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				float dt = System.currentTimeMillis() - timestamp;
				if (firstVisibleItem != lastFirstItem)
				{
					// Changes of the first visible item per second: a change after 250 ms gives 4,
					// and with 6 items visible 4 < 6 turns requests on. A jump of several rows
					// still counts as one change, and a dt of 0 gives infinity, which turns them
					// off.
					double speed = 1.0f / dt * 1000.0f;
					lastFirstItem = firstVisibleItem;
					timestamp = System.currentTimeMillis();
					mShouldRequestThumb = speed < visibleItemCount;
				}
			}
		});
		mSelectedColor = 0xff32b2e1;

		mImageAdapter = new ImageAdapter(this);

		mGridView.setAdapter(mImageAdapter);
	}

	protected void onNewIntent(Intent intent)
	{
		byte[] cellbuf = intent.getByteArrayExtra("CELL_DATA");
		mCell = (UploadDataCell) Constant.getObjectFromBytes(cellbuf);
		mImageAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		updateUI(mCell);
	}

	void updateUI(UploadDataCell cell)
	{
	}

	@Override
	public void onClick(View v)
	{
	}

	public class ImageAdapter extends BaseAdapter
	{
		public ImageAdapter(Context c)
		{
			super();
		}

		public int getCount()
		{
			// One cell more than there are media items; getView leaves that last position without
			// an image.
			return mCell.mMediaData.size() + 1;
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int pos, View convertView, ViewGroup parent)
		{
			ImageView imageView;
			if (convertView == null)
			{
				imageView = new ImageView(UploadSend.this);
			}
			else
			{
				imageView = (ImageView) convertView;
			}
			// Clears any bitmap left on a recycled view, so the trailing cell shows blank instead
			// of an old thumbnail.
			imageView.setImageBitmap(null);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					mGridView.getColumnWidth());
			imageView.setLayoutParams(lp);
			if (pos != mCell.mMediaData.size())
			{
				Uri uri = Uri.parse(mCell.mMediaData.get(pos).uri);
				int type = mCell.mMediaData.get(pos).type;
				Bitmap bitmap = getBitmapFromUri(uri, type);
				imageView.setImageBitmap(bitmap);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			return imageView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{

	}

	public Bitmap getBitmapFromUri(Uri uri, int type)
	{
		Bitmap ret = null;
		// Only a media-store Uri ends in a numeric row id. Any other Uri, such as a document
		// provider's, gets no thumbnail.
		try
		{
			if (type == MultiMediaFile.TYPE_IMAGE)
			{
				String uriString = uri.toString();
				int index = uriString.lastIndexOf("/");
				uriString = uriString.substring(index + 1);
				int uid = Integer.valueOf(uriString);
				ret = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), uid,
						MediaStore.Images.Thumbnails.MINI_KIND, null);
			}
			else if (type == MultiMediaFile.TYPE_VIDEO)
			{
				String uriString = uri.toString();
				int index = uriString.lastIndexOf("/");
				uriString = uriString.substring(index + 1);
				int id = Integer.valueOf(uriString);
				ret = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), id,
						MediaStore.Video.Thumbnails.MINI_KIND, null);
			}
		}
		catch (NumberFormatException e)
		{
		}
		return ret;
	}
}
