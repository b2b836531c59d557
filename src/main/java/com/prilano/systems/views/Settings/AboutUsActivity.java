package com.prilano.systems.views.Settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilano.systems.R;
import com.prilano.systems.views.BaseActivity;

/**
 * Shows the about-us text, opened from the Settings row; the back arrow closes it. The other
 * Settings info pages are this screen with their own title and text.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_page);

        TextView tvTitle = findViewById(R.id.tvInfoTitle);
        TextView tvBody = findViewById(R.id.tvInfoBody);
        // titleRes() and textRes() are called from onCreate, so an override must not rely on
        // fields set later.
        tvTitle.setText(getString(titleRes()));
        tvBody.setText(getString(textRes()));

        ImageView ivBack = findViewById(R.id.ivInfoBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * BookingFAQActivity and ContactUsActivity override this pair to reuse the layout and back
     * arrow.
     */
    protected int titleRes() {
        return R.string.signin_about_us_title;
    }

    protected int textRes() {
        return R.string.signin_about_us_text;
    }
}
