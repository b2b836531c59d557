/*
 * Lists a tour's reviews in a plain LinearLayout, with one inflated row per array element, all
 * built once from the "reviews" extra when the screen is created.
 */
package com.prilano.systems.views.Tours;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prilano.systems.R;
import com.prilano.systems.views.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every review of a tour. The "reviews" extra is the JSON array text of the tour details, each
 * review an object with userName, rating, review and submissionDate.
 */
public class AllReviewsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_reviews);

        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayout llReviews = findViewById(R.id.llReviews);
        try {
            // A malformed string throws JSONException before any row is built, and the catch
            // leaves the list empty.
            JSONArray reviews = new JSONArray(getIntent().getStringExtra("reviews"));
            for (int i = 0; i < reviews.length(); i++) {
                // An element that is not an object throws here, which ends the loop but keeps the
                // rows already added.
                JSONObject review = reviews.getJSONObject(i);
                // Inflated against llReviews without being attached, so the row takes that
                // layout's parameters; a missing field shows as an empty string, and a missing
                // rating as 0.
                View row = LayoutInflater.from(this).inflate(R.layout.row_review, llReviews, false);
                ((TextView) row.findViewById(R.id.tvReviewerName)).setText(review.optString("userName"));
                ((RatingBar) row.findViewById(R.id.rbReviewRating)).setRating((float) review.optDouble("rating", 0));
                ((TextView) row.findViewById(R.id.tvReviewText)).setText(review.optString("review"));
                ((TextView) row.findViewById(R.id.tvReviewDate)).setText(review.optString("submissionDate"));
                llReviews.addView(row);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
