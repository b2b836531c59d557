package com.prilano.systems.views.Settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilano.systems.R;
import com.prilano.systems.views.BaseActivity;

/**
 * Shows the booking questions and answers, opened from the Settings row; the back arrow closes it.
 */
public class BookingFAQActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_page);

        TextView tvTitle = findViewById(R.id.tvInfoTitle);
        TextView tvBody = findViewById(R.id.tvInfoBody);
        tvTitle.setText(getString(R.string.signin_booking_faq_title));
        tvBody.setText(getString(R.string.signin_booking_faq_text));

        ImageView ivBack = findViewById(R.id.ivInfoBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
