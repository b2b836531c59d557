package com.prilano.systems.views.Settings;

import com.prilano.systems.R;

/**
 * Shows the booking questions and answers, opened from the Settings row; the back arrow closes it.
 */
public class BookingFAQActivity extends AboutUsActivity {

    @Override
    protected int titleRes() {
        // The layout and back arrow come from AboutUsActivity; only the strings differ.
        return R.string.signin_booking_faq_title;
    }

    @Override
    protected int textRes() {
        return R.string.signin_booking_faq_text;
    }
}
