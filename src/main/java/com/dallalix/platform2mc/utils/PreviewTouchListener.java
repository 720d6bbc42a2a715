/*
 * Turns touches on the live-preview windows into higher-level actions. A GestureDetector reports
 * flings, single taps and double taps to a registered callback. A long press on a window starts a
 * drag that moves a floating copy of it and can drop it on a delete bar. onTouch is the entry
 * point and always feeds the detector; once onLongPress has set bLongPress, or the touch is on the
 * timeline view, it first runs the drag steps for down, move and up. Drag state lives in fields
 * shared across calls, so the long press must come before the moves and the up that ends it.
 * setFragment and setPreviewTouchListenerInterface must be called before touches arrive, because
 * onTouch and the fling and tap handlers use both directly.
 */
package com.dallalix.platform2mc.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dallalix.platform2mc.R;
import com.dallalix.platform2mc.ui.LivePreviewFragment;
import com.dallalix.platform2mc.ui.MainActivity;

import java.io.IOException;

// Touch listener of the video previewing window 
public class PreviewTouchListener implements View.OnTouchListener, GestureDetector.OnGestureListener, 
	GestureDetector.OnDoubleTapListener {

    /**
     * Receives the gestures this listener recognises. Fling callbacks carry no data, while the tap
     * callbacks receive raw screen coordinates.
     */
    public static interface PreviewTouchListenerInterface {
		
        public void onFlingLeft();
        public void onFlingRight();
        public void onFlingUp();
        public void onFlingDown();
		public void onDoubleTap(int x, int y);
		public void onSingleTapConfirmed(int x, int y);
    }

 private static final String TAG = "[IPhoenix]" + "[PreviewTouchListener]";

 /**
  * Thresholds for the converted fling speed: above VELOCITY_FACTOR counts as fast and above
  * VELOCITY_FACTOR_SLOW as slow. MOVING_FACTOR is the minimum distance in pixels between the down
  * and up points.
  */
 private final int VELOCITY_FACTOR = 8000;
 private final int VELOCITY_FACTOR_SLOW = 1000;
 private final int MOVING_FACTOR = 100;

 private PreviewTouchListenerInterface mPreviewTouchListenerInterface;
 private LivePreviewFragment mLivePreviewFragment;
 private GestureDetector mGestureDetector;
 private Context mContext = null;
 /**
  * Raw screen position of the long press, later shifted so that it becomes an offset inside the
  * dragged container.
  */
 private int firstX = 0;
 private int absolteX;
 private int firstY = 0;
 private int absolteY;
 private boolean bPointingAtDeleteBar = false;
 private boolean bLongPress = false;
 private boolean bMovingUnReleased = false;
 private int smallScreenWidth = 0;
 private int smallScreenHeight = 0;
 
 private final int MSG_REFRESH_TIMELINE = 1;
 private boolean bNeedRefreshTimeline = false;
 
 /**
  * The container that owns the current drag, so move and up events from other views are ignored
  * while it is set.
  */
 private View uniqueView = null;

 public PreviewTouchListener(Context context) {
     mContext = context;
     // Registering this object as the double-tap listener means a plain tap is reported only
     // through onSingleTapConfirmed, after the double-tap window has passed.
     mGestureDetector = new GestureDetector(context, this);
     mGestureDetector.setOnDoubleTapListener(this);
 }
 
 // Reset the touch status to the initial
 public void reset() {
	 // Clears the drag lock and the long-press and first-move flags. The delete-bar flag and the
	 // stored coordinates are left as they are.
	 uniqueView = null;
	 bLongPress = false;
	 bMovingUnReleased = false;
 }

 public void setPreviewTouchListenerInterface(PreviewTouchListenerInterface ptli) {
     mPreviewTouchListenerInterface = ptli;
 }
 
 public void setFragment(LivePreviewFragment fragment) {
     mLivePreviewFragment = fragment;
 }

 @Override
 public boolean onDown(MotionEvent e) {
     // Returning true makes onTouch consume ACTION_DOWN, so the view keeps receiving the rest of
     // the gesture.
     return true;
 }

 @Override
 public boolean onFling(MotionEvent eventDown, MotionEvent eventMove, float velocityX, float velocityY) {
	 float x0;
	 float x1;
	 float y0;
	 float y1;

	 x0 = eventDown.getX();
	 y0 = eventDown.getY();
	 x1 = eventMove.getX();
	 y1 = eventMove.getY(); 

	 int diffX;
	 int diffY;
	 boolean ptzExecute = false;
	 Log.d(TAG, "onFling() : velocityX = " + velocityX + ", velocityY = " + velocityY
			 + ", downX = " + x0 + ", upX = " + x1 + ", downY = " + y0 + ", upY = " + y1
			 + ", diffX = " + Math.abs(Constant.dip2px(mContext, velocityX)) + ", diffY = " + Math.abs(Constant.dip2px(mContext, velocityY)));
	 // The dominant axis wins, and equal speeds go to the horizontal branch because this test uses
	 // >= and the vertical one uses >. For example, a converted speed of 9000 sets ptzStep to 10,
	 // 2000 sets it to 5, and 500 does nothing and returns false.
	 if (Math.abs(velocityX) >= Math.abs(velocityY)) {
		 diffX = Math.abs(Constant.dip2px(mContext, velocityX)); 
		 if (diffX > VELOCITY_FACTOR) {
			 Log.d(TAG, "onFling() : fastX");
			 Constant.ptzStep = 10;
			 // A fast or slow fling still returns true and sets ptzStep even when the finger moved
			 // 100 pixels or less, in which case no callback fires.
			 if (x0 - x1 > MOVING_FACTOR) {
				 mPreviewTouchListenerInterface.onFlingLeft();
			 } else if (x1 - x0 > MOVING_FACTOR) {
				 mPreviewTouchListenerInterface.onFlingRight();
			 }	
			 ptzExecute = true;
		 } else if (diffX > VELOCITY_FACTOR_SLOW) {
			 Log.d(TAG, "onFling() : slowX");
			 Constant.ptzStep = 5;
			 if (x0 - x1 > MOVING_FACTOR) {
				 mPreviewTouchListenerInterface.onFlingLeft();
			 } else if (x1 - x0 > MOVING_FACTOR) {
				 mPreviewTouchListenerInterface.onFlingRight();
			 }	
			 ptzExecute = true;
		 }
	 }

	 if (Math.abs(velocityY) > Math.abs(velocityX)) {
		 diffY = Math.abs(Constant.dip2px(mContext, velocityY));
		 if (diffY > VELOCITY_FACTOR) {	
			 Log.d(TAG, "onFling() : fastY");
			 Constant.ptzStep = 10;
			 if (y0 - y1 > MOVING_FACTOR) {
				 mPreviewTouchListenerInterface.onFlingUp();
			 }						 
			 else if (y1 - y0 > MOVING_FACTOR) {
				 mPreviewTouchListenerInterface.onFlingDown();
			 }	 				     
			 ptzExecute = true;
		 } else if (diffY > VELOCITY_FACTOR_SLOW) {
			 Log.d(TAG, "onFling() : slowY");
			 Constant.ptzStep = 5;
			 if (y0 - y1 > MOVING_FACTOR) {
				 mPreviewTouchListenerInterface.onFlingUp();
			 }						 
			 else if (y1 - y0 > MOVING_FACTOR) {
				 mPreviewTouchListenerInterface.onFlingDown();
			 }	 				     
			 ptzExecute = true;
		 }
	 }
	 return ptzExecute;
 }

 @Override
 public void onLongPress(MotionEvent e) {
	 int id;
	 switch(e.getAction()) {
	 case MotionEvent.ACTION_DOWN:
		 // Only this branch does real work; record review mode blocks both PTZ control and
		 // dragging.
		 if (mLivePreviewFragment != null && !Constant.sRecordReviewOn) {
			 Log.d(TAG, "onLongPress(ACTION_DOWN) : bPtzModeOn = " + mLivePreviewFragment.bPtzModeOn);
			 Log.d(TAG, "onLongPress(ACTION_DOWN) : e.getX() = " + e.getX() + ", e.getY() = " + e.getY()
						 + ", e.getRawX() = " + e.getRawX() + ", e.getRawY() = " + e.getRawY());
			 firstX = (int) e.getRawX();
			 firstY = (int) e.getRawY();
			 id = mLivePreviewFragment.getTouchedViewId(firstX, firstY);
			 // In PTZ mode the long press sends a point-move command with view-relative
			 // coordinates and the container's size, and no drag starts because bLongPress stays
			 // false.
			 if (mLivePreviewFragment.bPtzModeOn) {
				 int nWidth = LivePreviewFragment.mContainers[id].getWidth();
				 int nHeight = LivePreviewFragment.mContainers[id].getHeight();
				 mLivePreviewFragment.setPointMoveControl((short)e.getX(), (short)e.getY(), nWidth, nHeight);
				 break;
			 }
			 bLongPress = true;
			 bPointingAtDeleteBar = false;
			 if (LivePreviewFragment.mContainers[id].canBeMoved()) {
				 Log.d(TAG, "onLongPress(ACTION_DOWN) : id = " + id);
				 // Size of one quarter window. For example, in portrait with a 1080 pixel width it
				 // is 540 wide and 540*13/16 = 438 high after integer division.
				 smallScreenWidth = MainActivity.screenWidth / 2;
				 if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					 smallScreenHeight = smallScreenWidth * 13 / 16;
				 } else {
				     smallScreenHeight = MainActivity.screenHeight / 2;
				 }
				 Log.d(TAG, "onLongPress(ACTION_DOWN) : firstX = " + firstX + ", firstY = " + firstY + ", screenWidth = "
						 + MainActivity.screenWidth);
				 mLivePreviewFragment.mDragView.setVisibility(View.VISIBLE);
				 mLivePreviewFragment.mDragViewBg.setVisibility(View.VISIBLE);
				 LivePreviewFragment.mDeleteBar.setVisibility(View.VISIBLE);
				 mLivePreviewFragment.mDragView.setImageResource(R.drawable.test_ipc);
				 mLivePreviewFragment.mDragView.setBackgroundColor(mContext.getResources().getColor(R.color.black));
				 mLivePreviewFragment.mDragViewBg.setBackgroundColor(mContext.getResources().getColor(R.color.live_window_select));
			 }
		 }
		 break;
	 case MotionEvent.ACTION_UP:
		 Log.d(TAG, "onLongPress(ACTION_UP)");
		 // A lift with several pointers down keeps the long press active.
		 if (e.getPointerCount() > 1) {
			 Log.d(TAG, "onLongPress(ACTION_UP) : e.getPointerCount() = " + e.getPointerCount());
			 break;
		 }
		 bLongPress = false;
		 break;
	 case MotionEvent.ACTION_MOVE:
		 Log.d(TAG, "onLongPress(ACTION_MOVE)");
		 break;
	 default:
		 break;
	 }
 }

 @Override
 public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	 return false;
 }	
 @Override
 public void onShowPress(MotionEvent e) {
 }

 @Override
 public boolean onSingleTapUp(MotionEvent e) {
	 return false;
 }
 
 @Override
 public boolean onTouch(View v, MotionEvent event) {
	 boolean bConsume = true;
	 
	 Log.d(TAG, "onTouch() : event.getAction() = " + event.getAction() + ", v = " + v);
	 // Switches the fragment's sliding-menu mode to 2 while a finger is down or moving, and back
	 // to 1 on up or cancel.
	 if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
		mLivePreviewFragment.changeSlidingMenuMode(2);
	 } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
		 mLivePreviewFragment.changeSlidingMenuMode(1);
	 }
	 Log.d(TAG, "onTouch() : bLongPress = " + bLongPress);
	 if ((bLongPress && !Constant.sRecordReviewOn) || v == mLivePreviewFragment.mTimeLineView) {
		 int mContainerNum;
		 switch(event.getAction()) {
		 case MotionEvent.ACTION_DOWN:
			 Log.d(TAG, "onTouch(ACTION_DOWN) : event.getPointerCount() = " + event.getPointerCount());
			 bNeedRefreshTimeline = false;
			 break;
 		 case MotionEvent.ACTION_MOVE:
 			 // Once one container owns the drag, moves reported by any other view are skipped.
 			 if (uniqueView != null && uniqueView != v) {
 				 break; 
 			 }
 			 
			 if (event.getPointerCount() > 1) {
				 Log.d(TAG, "onTouch(ACTION_MOVE) : event.getPointerCount() = " + event.getPointerCount());
				 break;
			 }
			 
			 Log.d(TAG, "onTouch(ACTION_MOVE)");
			 boolean hasDevicePlaying = false;
			 // Only the four containers can start a drag. Touching one disables single taps and
			 // hides the real container behind the floating copy, but only when that container
			 // canBeMoved.
			 for (int i = 0; i < 4; i ++) {
				 if (v == LivePreviewFragment.mContainers[i]) {
					 uniqueView = v;
					 LivePreviewFragment.bAllowSingleTap = false;
					 if (LivePreviewFragment.mContainers[i].canBeMoved()) {
						 hasDevicePlaying = true;
						 mLivePreviewFragment.mDragView.setVisibility(View.VISIBLE);
						 mLivePreviewFragment.mDragViewBg.setVisibility(View.VISIBLE);
						 LivePreviewFragment.mContainers[i].setVisibility(View.INVISIBLE);
					 }
					 break;
				 }
			 }
			 if (!hasDevicePlaying) {
				 Log.d(TAG, "onTouch(ACTION_MOVE) : The selected container has no device playing");
				 LivePreviewFragment.mDeleteBar.setVisibility(View.INVISIBLE);
				 break;				 
			 }

			 absolteX = (int) event.getRawX();
			 absolteY = (int) event.getRawY();
			 int[] location = new int[2];
			 LivePreviewFragment.mDeleteBarBackground.getLocationOnScreen(location);	 
			 // The finger counts as over the delete bar when its raw Y lies between the bar
			 // background's screen top and that top plus its getBottom(). The result is kept for
			 // the drop on ACTION_UP.
			 if (absolteY >= location[1] && absolteY <= location[1] + LivePreviewFragment.mDeleteBarBackground.getBottom()) {
				 mLivePreviewFragment.setDeleteBarBackground(1);
				 bPointingAtDeleteBar = true;
			 } else {
				 mLivePreviewFragment.setDeleteBarBackground(0);
				 bPointingAtDeleteBar = false;
			 }
			 
			 Log.d(TAG, "onTouch(ACTION_MOVE) : bMovingUnReleased = " + bMovingUnReleased);
			 // One-time setup on the first move of a drag: it selects the touched container,
			 // stores its index and captures the temporary bitmap used for the drag image.
			 if (!bMovingUnReleased) {
				 bMovingUnReleased = true;
				 try {
					int index = 0;
					if (v == LivePreviewFragment.mContainers[0])
					    index = 0;
					else if (v == LivePreviewFragment.mContainers[1])
						index = 1;
					else if (v == LivePreviewFragment.mContainers[2])
						index = 2;
					else if (v == LivePreviewFragment.mContainers[3])
					    index = 3;
					for (int i = 0; i < 4; i ++) 
						LivePreviewFragment.mContainers[i].setSelected(false);
					LivePreviewFragment.mContainers[index].setSelected(true);
					mLivePreviewFragment.mSelectIndex = index;
					mLivePreviewFragment.getTempBitmap();
				 } catch (IOException e) {
					 e.printStackTrace();
				 }
 
				 // With a window in full-screen mode, the drag copy takes the full width, and in
				 // portrait it is square.
				 if (LivePreviewFragment.mFullContainer != -1) {
					 smallScreenWidth = MainActivity.screenWidth;
					 if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						 smallScreenHeight = smallScreenWidth;
					 } else {
						 smallScreenHeight = MainActivity.screenHeight;
					 }
				 } else {
					 // Containers 1 and 3 sit in the right column and 2 and 3 in the bottom row,
					 // so the column or row origin is subtracted to get the offset inside the
					 // window. For example, a press at raw X 700 on container 1 with a width of
					 // 540 leaves firstX at 160.
					 if (v == LivePreviewFragment.mContainers[1] || v == LivePreviewFragment.mContainers[3]) {
						 firstX -= smallScreenWidth;
						 if (v == LivePreviewFragment.mContainers[3])
					         firstY -= smallScreenHeight;
					 }
					 if (v == LivePreviewFragment.mContainers[2])
						 firstY -= smallScreenHeight;
				 }
			 }

			 Log.d(TAG, "onTouch(ACTION_MOVE) : absolteX = " + absolteX + ", firstX = " + firstX 
					  + ", absolteY = " + absolteY + ", firstY = " + firstY 
					  + ", smallScreenWidth = " + smallScreenWidth + ", smallScreenHeight = " + smallScreenHeight);
			 // The floating copy keeps the finger at the same offset inside it. For example, with
			 // firstX at 160 and the finger at 800, its left edge is at 640, and the background
			 // frame is 2 pixels larger on every side.
			 mLivePreviewFragment.mDragViewBg.layout(absolteX - firstX - 2, absolteY - firstY - 2,
					 smallScreenWidth + absolteX - firstX + 2, smallScreenHeight + absolteY - firstY + 2);
			 mLivePreviewFragment.mDragView.layout(absolteX - firstX, absolteY - firstY,
					 smallScreenWidth + absolteX - firstX, smallScreenHeight + absolteY - firstY);
			 break;
		 case MotionEvent.ACTION_UP:
			 LivePreviewFragment.mDeleteBar.setVisibility(View.GONE);
			 for (int i = 0; i < 4; i ++) {
				 if (v == LivePreviewFragment.mContainers[i]) {
					 Log.d(TAG, "onTouch(ACTION_UP) : i = " + i);
					 break;
				 }
			 }
			 Log.d(TAG, "onTouch(ACTION_UP) : v = " + v + ", uniqueView = " + uniqueView);
			 // An ACTION_UP from a view other than the one being dragged leaves the drag state
			 // untouched. A container lifted after a long press without a move ends the long
			 // press here.
			 if (v != uniqueView && (uniqueView != null || v == mLivePreviewFragment.mTimeLineView))
				 break;
			 
			 // This runs before the pointer check, so a multi-pointer up still releases the lock
			 // and re-allows single taps but leaves bLongPress and the drag views as they are.
			 uniqueView = null;
			 LivePreviewFragment.bAllowSingleTap = true;
			 Log.d(TAG, "onTouch(ACTION_UP) : event.getPointerCount() = " + event.getPointerCount());
			 if (event.getPointerCount() > 1)
				 break;

			 Log.d(TAG, "onTouch(ACTION_UP) : bPointingAtDeleteBar = " + bPointingAtDeleteBar);
			 mContainerNum = 0;
			 // A view that is none of the four containers falls back to index 0.
			 if (v == LivePreviewFragment.mContainers[0]) 
				 mContainerNum = 0; 
			 else if (v == LivePreviewFragment.mContainers[1]) 
				 mContainerNum = 1; 
			 else if (v == LivePreviewFragment.mContainers[2]) 
				 mContainerNum = 2; 
			 else if (v == LivePreviewFragment.mContainers[3]) 
				 mContainerNum = 3; 
			 
			 // Clearing both flags means the next touch skips the drag path and the next drag
			 // repeats the first-move setup.
			 bLongPress = false;
			 bMovingUnReleased = false;
				 
			 // A delete happens only if the last move ended over the bar.
			 if (bPointingAtDeleteBar) {
				 Log.d(TAG, "onTouch(ACTION_UP) : mPage = " + LivePreviewFragment.mPage + ", mContainerNum = " + mContainerNum);
				 mLivePreviewFragment.deleteContainerAt(mContainerNum);
			 } 
			 mLivePreviewFragment.mDragViewBg.setBackgroundColor(mContext.getResources().getColor(R.color.live_window_normal));
			 mLivePreviewFragment.mDragViewBg.setVisibility(View.GONE);
			 mLivePreviewFragment.mDragView.setImageBitmap(null);
			 mLivePreviewFragment.mDragView.setVisibility(View.GONE);
			 // Shows the container again, since it was hidden while its copy was dragged.
			 LivePreviewFragment.mContainers[mContainerNum].setVisibility(View.VISIBLE);
			 mLivePreviewFragment.setDeleteBarBackground(0);
			 break;
		 default:
			 break;
		 }

		 // The event still goes to the detector after the drag steps, and the detector's result
		 // decides whether the event is consumed.
		 bConsume = mGestureDetector.onTouchEvent(event);
	 } else {
		 // We will get triggers to both the GestureDetector.OnGestureListener
		 // and the GestureDetector.OnDoubleTapListener 
		 bConsume = mGestureDetector.onTouchEvent(event);
	 }
		 
	 return bConsume;
 }
 
 @Override
 public boolean onDoubleTap(MotionEvent e) {
     Log.d(TAG, "Enter onDoubleTap()");	 

	 // Raw coordinates are passed so the receiver can work out which window was hit. Returning
	 // false leaves the event unconsumed by this handler.
	 int x = (int) e.getRawX();
	 int y = (int) e.getRawY();
	 mPreviewTouchListenerInterface.onDoubleTap(x, y);

	 return false;
 }

 @Override
 public boolean onDoubleTapEvent(MotionEvent e) {
     return false;
 }	 

 @Override
 public boolean onSingleTapConfirmed(MotionEvent e) {
     Log.d(TAG, "Enter onSingleTapConfirmed()");

     // Reached only when no second tap followed, so a double tap never also produces a single tap.
     int x = (int) e.getRawX();
     int y = (int) e.getRawY();
     mPreviewTouchListenerInterface.onSingleTapConfirmed(x, y);
     
     return false;
 }

}
