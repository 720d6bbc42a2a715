// Stand-in for the SlidingMenu library's menu view (com.recode.slidingmenu.lib, no registry serves it),
// written from its callers: a menu (behind) view under the content (above) view, which slides aside to show it.
package com.recode.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final Paint mFadePaint = new Paint();
	private final int mTouchSlop;
	private int mMode = LEFT;
	private int mBehindOffset = 0;
	private int mShadowWidth = 0;
	private Drawable mShadow = null;
	private Drawable mSecondaryShadow = null;
	private boolean mFadeEnabled = false;
	private float mFadeDegree = 0;
	private float mScrollScale = 0;
	private int mTouchMode = TOUCHMODE_FULLSCREEN;
	private boolean mSlidingEnabled = true;
	private boolean mOpen = false;
	private float mProgress = 0;
	private float mDownX;
	private ValueAnimator mAnimator = null;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		mAbove.setBackground(a.getDrawable(0));
		a.recycle();
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mFadePaint.setColor(Color.BLACK);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setProgress(0);
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view);
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view);
	}

	public void setMode(int mode) {
		mMode = mode;
		((LayoutParams) mBehind.getLayoutParams()).gravity = mode == LEFT ? Gravity.LEFT : Gravity.RIGHT;
		requestLayout();
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		requestLayout();
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getContext().getDrawable(resId);
		invalidate();
	}

	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadow = getContext().getDrawable(resId);
		invalidate();
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
		invalidate();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	public void setBehindScrollScale(float scale) {
		mScrollScale = scale;
		setProgress(mProgress);
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public boolean isMenuShowing() {
		return mOpen;
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		mOpen = !mOpen;
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		if (!animate) {
			setProgress(mOpen ? 1 : 0);
			return;
		}
		mAnimator = ValueAnimator.ofFloat(mProgress, mOpen ? 1 : 0);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				setProgress((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private int sign() {
		return mMode == LEFT ? 1 : -1;
	}

	private void setProgress(float progress) {
		mProgress = progress;
		int menuWidth = getWidth() - mBehindOffset;
		mAbove.setTranslationX(sign() * progress * menuWidth);
		mBehind.setTranslationX(-sign() * (1 - progress) * menuWidth * mScrollScale);
		mBehind.setVisibility(progress > 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	private boolean onAbove(float x) {
		return mMode == LEFT ? x >= mAbove.getX() : x < mAbove.getX() + mAbove.getWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mBehind.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - mBehindOffset, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		setProgress(mProgress);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		if (child == mBehind && mFadeEnabled && mProgress > 0) {
			mFadePaint.setAlpha((int) (255 * mFadeDegree * (1 - mProgress)));
			canvas.drawRect(0, 0, getWidth(), getHeight(), mFadePaint);
		}
		Drawable shadow = mMode == LEFT ? mShadow : mSecondaryShadow;
		if (child == mAbove && shadow != null && mProgress > 0) {
			int x = mMode == LEFT ? (int) mAbove.getX() - mShadowWidth : (int) mAbove.getX() + mAbove.getWidth();
			shadow.setBounds(x, 0, x + mShadowWidth, getHeight());
			shadow.draw(canvas);
		}
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			return mOpen && onAbove(mDownX);
		}
		float dx = sign() * (ev.getX() - mDownX);
		// Touch modes other than TOUCHMODE_FULLSCREEN never open the menu by dragging in this
		// stub. This differs from the SlidingMenu library, where TOUCHMODE_MARGIN opens it from a
		// drag that starts at the screen edge.
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& (mOpen ? -dx > mTouchSlop : dx > mTouchSlop && mTouchMode == TOUCHMODE_FULLSCREEN);
	}

	/**
	 * Here the content never follows the finger; only the release counts, toggling with an
	 * animation. This differs from the SlidingMenu library, which slides the content along with
	 * the finger during the drag.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mSlidingEnabled && ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = sign() * (ev.getX() - mDownX);
			if (mOpen ? dx < -mTouchSlop || onAbove(mDownX) : dx > mTouchSlop) {
				toggle();
			}
		}
		return mSlidingEnabled;
	}
}
