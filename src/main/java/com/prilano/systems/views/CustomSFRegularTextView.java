/*
 * Adds no behaviour of its own: each of its three constructors only passes the context, the XML
 * attributes and the default style attribute to AppCompatTextView, so the view can be created in
 * code or inflated from a layout.
 */
package com.prilano.systems.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view of the login screen (privacy policy link).
 */
public class CustomSFRegularTextView extends AppCompatTextView {

    public CustomSFRegularTextView(Context context) {
        super(context);
    }

    public CustomSFRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * defStyleAttr names the theme attribute that supplies default styling when the layout does
     * not set it.
     */
    public CustomSFRegularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
