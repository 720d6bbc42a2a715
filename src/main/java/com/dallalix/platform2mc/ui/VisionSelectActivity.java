/*
 * Lists the multi-view device trees from the SDK plus one default entry, and lets the user pick
 * one. The list is built once in onCreate. Each row shows the tree name, with a radio button
 * checked when its ID matches the saved vision info. Tapping a row saves that tree through
 * Constant.SetVisionInfo and closes the screen; the title's back button closes the screen without
 * saving anything.
 */
package com.dallalix.platform2mc.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dallalix.platform2mc.R;
import com.dallalix.platform2mc.struct.DeviceTree;
import com.dallalix.platform2mc.utils.Constant;
import com.dallalix.platform2mc.utils.LogEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VisionSelectActivity extends Activity implements View.OnClickListener {
	@SuppressWarnings("unused")
	private static final String TAG = "[IPhoenix][VisionSelectActivity]";

	private ListView mVisionList = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vision_select);
		
		updateTitle();

		initVisionList();
	}


	@Override
	protected void onStop() {
		super.onStop();
		Constant.CheckForceQuit(this);
	}
	
	private void updateTitle() {
		TextView leftButton = (TextView)findViewById(R.id.title_left_button);
		leftButton.setBackgroundResource(R.drawable.style_title_back);
		leftButton.setOnClickListener(this);
		
		TextView textView = (TextView)findViewById(R.id.title);
		textView.setText(R.string.select_vision);
	}

	/**
	 * add and set vision list
	 */
	private void initVisionList() {
		mVisionList = (ListView) findViewById(R.id.vision_list);

		// query vision list
		int[] errorCode = {0};
		// The one-element array receives the SDK's error code; a null result leaves the list
		// holding only the default entry added below.
		DeviceTree[] visions = Constant.mCuSdk.GetMultiViewDeviceTreeList(errorCode);
		List<DeviceTree> lsVision = new ArrayList<DeviceTree>();
		if (visions != null) {
			// Arrays.asList returns a fixed-size list, so it is copied into an ArrayList to allow
			// adding the default entry.
			lsVision = new ArrayList<DeviceTree>(Arrays.asList(visions));
		}
		
		//添空白		
		DeviceTree defaultTree = new DeviceTree();
		// The default entry has an empty ID and always comes last; selecting it saves that empty
		// ID as the vision.
		defaultTree.setTreeID("");
		defaultTree.setTreeName(getString(R.string.default_tree_name));
		
		lsVision.add(defaultTree);
				
		// set vision list adapter
		VisionAdapter adapter = new VisionAdapter(this, R.layout.vision_item, lsVision);
		mVisionList.setAdapter(adapter);
		
		// on item click
		mVisionList.setOnItemClickListener(m_VisionListListener);
	}
	
	//*********************************** Listeners ********************************/	
	// listener of vision list
	private AdapterView.OnItemClickListener m_VisionListListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Clicks on rows that report no valid ID are ignored, so the cast below only sees
			// adapter items.
			if (id == AdapterView.INVALID_ROW_ID)
			{
				return;
			}
			
			DeviceTree vision= (DeviceTree) parent.getItemAtPosition(position);
			// save vision info
			Constant.SetVisionInfo(vision, VisionSelectActivity.this);
			LogEx.d(1, TAG, "change vision id: " + vision.treeId);
			finish();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back button is handled; other clicks fall through.
		case R.id.title_left_button:
			finish();
			break;
		}		
	}


	
	//*********************************** Adapters ********************************/
	// adapter of vision list
	class VisionAdapter extends ArrayAdapter<DeviceTree> {	
		public VisionAdapter(Context context, int id, List<DeviceTree> visions) {
			super(context, id, visions);
		}

		/**
		 * A recycled row arrives as convertView and is reused. A new row is inflated only when
		 * none is given, with attachToRoot false because the ListView adds it itself.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			DeviceTree vision = getItem(position);
			
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.vision_item, parent, false);
            }
			
			TextView visionName = (TextView)convertView.findViewById(R.id.vision_name);
			visionName.setText(vision.getTreeName());
			
			RadioButton select = (RadioButton)convertView.findViewById(R.id.vision_select);
			// The saved vision is read again for each row drawn, so the check follows whatever was
			// last stored; each row's tree ID must be non-null for the comparison.
			select.setChecked(vision.getTreeID().equals(Constant.GetVisionInfo(VisionSelectActivity.this).getTreeID()));
			
			return convertView;
		}	
	}

}
