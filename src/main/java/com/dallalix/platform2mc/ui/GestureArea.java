/*
 * Frame container that, in portrait, measures with a height spec computed from the width spec and
 * the screen width; in other orientations it measures normally.
 */
package com.dallalix.platform2mc.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GestureArea extends FrameLayout {

    public GestureArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GestureArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureArea(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // in portrait, derive the height spec from the width spec minus 3/16 of the screen width
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Multiplication runs before integer division, so a screenWidth of 1080 gives 3240 /
            // 16 = 202, with the fraction dropped.
            int height = MainActivity.screenWidth * 3/16;
            int suggestHeight = widthMeasureSpec - height;
            super.onMeasure(widthMeasureSpec, suggestHeight);
        }else{
            // In landscape and other non-portrait orientations, the parent's specs pass through
            // unchanged.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
