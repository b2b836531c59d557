package com.prilano.systems.views.Settings;

import com.prilano.systems.R;

/**
 * Shows how to contact us, opened from the Settings row; the back arrow closes it.
 */
public class ContactUsActivity extends AboutUsActivity {

    @Override
    protected int titleRes() {
        // The layout and back arrow come from AboutUsActivity; only the strings differ.
        return R.string.signin_contact_us_title;
    }

    @Override
    protected int textRes() {
        return R.string.signin_contact_us_text;
    }
}
