/*
 * Swallows touch events when swiping is switched off: both touch callbacks return false before the
 * pager sees the event. Switching it back on restores ViewPager's normal dragging.
 */
package com.prilano.systems.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose touch paging can be switched off (e.g. for a row with a single page).
 */
public class CustomViewPager extends ViewPager {

    /**
     * Starts true, so the pager behaves like a normal ViewPager until setSwipeEnabled(false) is
     * called.
     */
    private boolean swipeEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The && short-circuits: with swiping off, super.onTouchEvent is never called, so no drag
        // can start.
        return swipeEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here also lets child views keep their touches while swiping is off.
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }
}
