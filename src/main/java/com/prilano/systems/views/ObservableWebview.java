/*
 * Extends WebView with a single scroll listener: each scroll change first runs WebView's own
 * handling, then passes the new and old offsets to the callback when one is set.
 */
package com.prilano.systems.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its scrolling to a callback.
 */
public class ObservableWebview extends WebView {

    private OnScrollChangedCallback mOnScrollChangedCallback;

    public ObservableWebview(Context context) {
        super(context);
    }

    public ObservableWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Null until a callback is set, and null again if null is passed; scrolling then goes
        // unreported.
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScroll(l, t, oldl, oldt);
        }
    }

    /**
     * Holds one callback; a second call replaces the first.
     */
    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t, int oldl, int oldt);
    }
}
