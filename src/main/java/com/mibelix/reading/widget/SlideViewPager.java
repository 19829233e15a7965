/*
 * A ViewPager with a flag that cuts it off from all touch input, so swipes cannot page while the
 * flag is false.
 */
package com.mibelix.reading.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose paging by swiping can be switched off (setIsScanScroll(false)); the code still
 * turns its pages.
 */
public class SlideViewPager extends ViewPager {

    private boolean isScanScroll = true;

    public SlideViewPager(Context context) {
        super(context);
    }

    public SlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsScanScroll(boolean isScanScroll) {
        this.isScanScroll = isScanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so with the flag off super is never called. ViewPager then sees
        // no part of the gesture and starts no drag, and returning false leaves the events to the
        // children.
        return isScanScroll && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isScanScroll && super.onTouchEvent(ev);
    }
}
