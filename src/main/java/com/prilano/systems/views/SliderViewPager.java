/*
 * Lets the caller fix how long ViewPager page changes animate. setDurationScroll uses reflection
 * to swap ViewPager's private scroller for a FixedDurationScroller, which applies one duration to
 * every scroll.
 */
package com.prilano.systems.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPager of the login slider, whose page animation time can be set.
 */
public class SliderViewPager extends ViewPager {

    public SliderViewPager(Context context) {
        super(context);
    }

    public SliderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets how long an animated page change takes, by giving ViewPager a Scroller of that duration.
     */
    public void setDurationScroll(int millis) {
        try {
            // Relies on ViewPager's private field being named mScroller; if it is missing or
            // cannot be set, the exception is printed and the default scroller and timing stay.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            // Each call builds a new scroller, so the latest millis wins; the
            // DecelerateInterpolator also replaces ViewPager's own easing.
            scroller.set(this, new FixedDurationScroller(getContext(), new DecelerateInterpolator(), millis));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class FixedDurationScroller extends Scroller {

        private final int duration;

        FixedDurationScroller(Context context, Interpolator interpolator, int duration) {
            super(context, interpolator);
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Both overloads ignore the duration they are given, so with millis 800 any scroll
            // ViewPager starts through startScroll takes 800 ms.
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }
}
