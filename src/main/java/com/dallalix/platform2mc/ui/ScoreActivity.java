/*
 * Rating screen in which tapping one of the first five children of the container sets a 1-5 star
 * score, 5 by default. Confirm reads the three checkboxes and the trimmed opinion text, stores
 * everything with Constant.saveInfo, sends it with Constant.sendScroe and closes. The back button
 * closes the screen without saving.
 */
package com.dallalix.platform2mc.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallalix.platform2mc.R;
import com.dallalix.platform2mc.utils.Constant;

public class ScoreActivity extends Activity implements View.OnClickListener {

	private ViewGroup mContainer;
	private int mScroe = 5;
	private boolean mFirstItemSelect = false;
	private boolean mSecondItemSelect = false;
	private boolean mThirdItemSelect = false;
	private String mOpinion = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score);
		updateTitle();
		View view = findViewById(R.id.confirm);		
		view.setOnClickListener(this);
		mContainer = (ViewGroup) findViewById(R.id.container);
		// Every child of the container gets this listener, the checkboxes included.
		int num = mContainer.getChildCount();
		for (int i = 0; i < num; i++) {
			mContainer.getChildAt(i).setOnClickListener(this);
		}
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		Constant.CheckForceQuit(this);
	}


	private void updateTitle() {
		TextView leftButton = (TextView) findViewById(R.id.title_left_button);
		leftButton.setBackgroundResource(R.drawable.style_title_back);
		leftButton.setOnClickListener(this);

		TextView rightButton = (TextView) findViewById(R.id.title_right_button);
		rightButton.setVisibility(View.GONE);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.score_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.star_1:
			setScore(1);
			break;
		case R.id.star_2:
			setScore(2);
			break;
		case R.id.star_3:
			setScore(3);
			break;
		case R.id.star_4:
			setScore(4);
			break;
		case R.id.star_5:
			setScore(5);
			break;
		// Checkbox taps need no handling here because their state is read only on confirm.
		case R.id.scroe_item_1:
			break;
		case R.id.scroe_item_2:
			break;
		case R.id.scroe_item_3:
			break;
		case R.id.confirm:
			CheckBox cb = (CheckBox) findViewById(R.id.scroe_item_1);
			mFirstItemSelect = cb.isChecked();
			cb = (CheckBox) findViewById(R.id.scroe_item_2);
			mSecondItemSelect = cb.isChecked();
			cb = (CheckBox) findViewById(R.id.scroe_item_3);
			mThirdItemSelect = cb.isChecked();
			TextView textView = (TextView) findViewById(R.id.opinion);
			mOpinion = textView.getText().toString().trim();
			Constant.saveInfo( this, mScroe, mFirstItemSelect, 
					mSecondItemSelect, mThirdItemSelect, mOpinion);
			Constant.sendScroe(this);
			finish();
			break;
		case R.id.title_left_button:
			finish();
			break;
		}
	}

	/**
	 * Assumes the first five container children are ImageViews. For example, score 3 turns
	 * children 0-2 on and children 3-4 off.
	 */
	private void setScore(int score) {
		mScroe = score;
		int num = 5;
		for (int i = 0; i < num; i++) {
			ImageView iv = (ImageView) mContainer.getChildAt(i);
			if (i < score) {
				iv.setImageResource( R.drawable.favorite_on );
			} else {				
				iv.setImageResource( R.drawable.favorite_off );
			}
		}
	}
}
