/*
 * Shows the details of one tour, named by the "id" extra, from a cached JSON response in shared
 * preferences when it is fresh enough, and from a network request otherwise. onCreate reads the
 * language, currency and version flags, wires the views, then calls checkFor24Hours. That method
 * either passes the cached object to setValues or calls getAttractionsDetailApi, whose success
 * handler stores the response under the same key shape before calling setValues. setValues fills
 * the screen, wires the book buttons and starts the related-tours carousel, going through
 * loadCategories first when the category title or id is unknown. The version-3 condition is
 * repeated in every URL and cache-key builder, and selectedApiVersion is the shared state that
 * keeps the cache key written equal to the key read.
 */
package com.prilano.systems.views.Tours;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilano.systems.R;
import com.prilano.systems.app.App;
import com.prilano.systems.model.ToursListResponse.ToursListResp;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.BaseActivity;
import com.prilano.systems.views.CustomTextView;
import com.prilano.systems.views.Home.SeeAllToursActivity;
import com.prilano.systems.views.Home.adapter.NewToursPagerAdapter;
import com.prilano.systems.views.Tours.adapter.HorzintalImagesAdapter;
import com.prilano.systems.views.Tours.adapter.ViewPagerAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as page-change listener for the header image pager, so the dot indicator follows the
 * page, and as click listener for the back layout.
 */
public class AttractionDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager intro_images;
    private LinearLayout pager_indicator;
    /**
     * Its page count sizes the dot array, so it must be set before setUiPageViewController runs.
     */
    private ViewPagerAdapter mAdapter;
    /**
     * Number of indicator dots; selectDot loops over exactly this many entries of dots.
     */
    private int dotsCount;
    private ImageView dots[];
    TextView attraction_detail_book_now_btn;
    ProgressDialog dialog;
    private ScrollView scrollView;
    private Button bookNowBtn, bookNowBtnUp;
    /**
     * Out-parameter for getLocalVisibleRect in the scroll listener; it is created in onCreate
     * right after that listener is registered, before any scroll can happen.
     */
    private Rect scrollBounds;
    String detailImage = "";
    /**
     * id comes from the "id" extra and feeds the cache key, request URLs and analytics; title is
     * filled by setValues and sent with the book-now event.
     */
    private String title = "", id = "";
    private LinearLayout reviewListLayout;
    ProgressBar progressBar, progressBarTours;
    CustomTextView tvHighlights, tvDeparture, tvLocationDuration, tvPricing, tv_exclusions, tv_return_details, tv_itinerary;
    CustomTextView tv_voucher_info, tv_additional_info, tv_free_cancellation;
    CustomTextView ImportantInfo, Highlights, Departure, LocationDuration, Pricing;
    CustomTextView tvToursHeading, tvToursSeeAll, tv_inclusions;
    ViewPager viewpagerTours;
    /**
     * Replaced in onCreate by the stored currency; it is part of the cache key and the URLs, and
     * onResume compares it with the stored value to detect a change.
     */
    String selectedCurrencyCode = "USD";
    /**
     * Empty means unknown, in which case setValues looks the category up through loadCategories
     * before loading the related tours.
     */
    String categoryTitle = "", categoryId = "";
    private String sortOrder = "TOP_SELLERS";
    private String language = "en";
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Taken from the extra of the same name, with a default when absent or empty; it picks the
     * analytics event and becomes part of the version-3 cache key and URL.
     */
    private String ETIPS_PREFIX = null;
    /**
     * Becomes true only when the token request returns a non-empty "token" field.
     */
    private boolean isTokenInBrainTreeStatusApi = false;
    private boolean UserRemoteConfig = false;
    private boolean isDisplayingNativeBookingViator = false;
    /**
     * Read from preferences; when UserRemoteConfig is true, only the value 3 selects the version-3
     * endpoints.
     */
    private int ApiEtipsVersion = 2;
    /**
     * Starts at 2 and is replaced by ApiEtipsVersion whenever the version-3 condition holds, so it
     * ends up as the trailing part of the cache key.
     */
    private int selectedApiVersion = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content-transition feature has to be requested before setContentView; the enter
        // transition is then held until supportStartPostponedEnterTransition in the extras branch.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        supportPostponeEnterTransition();
        setContentView(R.layout.activity_attraction_details);

        // These two flags decide the version-3 condition: with UserRemoteConfig true the stored
        // ApiEtipsVersion must equal 3, otherwise Constants.VIATORV3 alone decides.
        UserRemoteConfig = Utils.retrivePreferencesBooleanValues(this, "UseRemoteConfigAndroid", false);
        isDisplayingNativeBookingViator = Utils.retrivePreferencesBooleanValues(this, "isdisplayingnativebookingviator", false);
        ApiEtipsVersion = Utils.retrivePreferencesIntValues(this, "ApiEtipsVersion");

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Falls back to "en"; the language picks the URL path segment, part of the cache key, and
        // the sub-object that setValues reads.
        language = getSharedPreferences(getString(R.string.config_repository_name), MODE_PRIVATE).getString("config_preferred_language", "en");
        selectedCurrencyCode = Utils.retrivePreferencesStringValues(AttractionDetailsActivity.this, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);

        progressBar = findViewById(R.id.progressBar);
        // Stays visible until setValues or the detail request's error handler hides it.
        progressBar.setVisibility(View.VISIBLE);
        tvHighlights = findViewById(R.id.tv_highlights);
        tvDeparture = findViewById(R.id.tv_departure_return);
        tvLocationDuration = findViewById(R.id.tv_location_duration);
        tvPricing = findViewById(R.id.tv_pricing);
        ImportantInfo = findViewById(R.id.important_info);
        Highlights = findViewById(R.id.highlights);
        Departure = findViewById(R.id.departure_return);
        LocationDuration = findViewById(R.id.location_duration);
        Pricing = findViewById(R.id.pricing);

        tv_exclusions = findViewById(R.id.tv_exclusions);
        tv_return_details = findViewById(R.id.tv_return_details);
        tv_inclusions = findViewById(R.id.tv_inclusions);
        tv_itinerary = findViewById(R.id.tv_itinerary);
        tvToursHeading = findViewById(R.id.TvToursHeading);
        tvToursSeeAll = findViewById(R.id.TvToursSeeAll);
        ImageView ivPlaceHolderImage = findViewById(R.id.ivPlaceHolderImage);
        progressBarTours = findViewById(R.id.progressBarTours);
        viewpagerTours = findViewById(R.id.viewpagerTours);

        tv_voucher_info = findViewById(R.id.tv_voucher_info);
        tv_additional_info = findViewById(R.id.tv_additional_info);
        tv_free_cancellation = findViewById(R.id.tv_free_cancellation);

        bookNowBtn = (Button) findViewById(R.id.attraction_detail_book_now);
        bookNowBtnUp = (Button) findViewById(R.id.attraction_detail_book_now_up);

        // Makes the four section headers toggle their bodies.
        setOnClickListener();

        tvToursSeeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_my = new Intent(AttractionDetailsActivity.this, SeeAllToursActivity.class);
                // The category id is added only when non-empty, and it is parsed to an int, so a
                // non-numeric id would throw here.
                if (!Utils.isStringNull(categoryId)) {
                    intent_my.putExtra("categoryId", Integer.parseInt(categoryId));
                }
                intent_my.putExtra("categoryName", (categoryTitle));
                startActivity(intent_my);
            }
        });

        scrollView = findViewById(R.id.attraction_detail_scrollview);
        // Whenever any part of the inline book button is on screen, it fades in and the floating
        // button fades out over 50 ms; otherwise the floating button is made visible and the two
        // swap.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (bookNowBtn.getLocalVisibleRect(scrollBounds)) {
                    Log.e("YY", "yess");
                    bookNowBtn.animate().alpha(1f).setDuration(50);
                    bookNowBtnUp.animate().alpha(0f).setDuration(50);
                } else {
                    Log.e("YY", "No");
                    bookNowBtnUp.setVisibility(View.VISIBLE);
                    bookNowBtnUp.animate().alpha(1f).setDuration(50);
                    bookNowBtn.animate().alpha(0f).setDuration(50);
                }
            }
        });
        scrollBounds = new Rect();
        // Starts as the scroll view's hit rect, though each getLocalVisibleRect call overwrites
        // it.
        scrollView.getHitRect(scrollBounds);


        RelativeLayout layout_back = findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        // Without extras, id stays empty and no details load; only the analytics event below still
        // fires.
        if (bundle != null) {
            id = bundle.getString("id");

            if (getIntent().hasExtra("categoryTitle")) {
                categoryTitle = getIntent().getStringExtra("categoryTitle");
                categoryId = getIntent().getStringExtra("categoryId");
                tvToursHeading.setText(categoryTitle);
            }

            if (getIntent().hasExtra("ETIPS_PREFIX")) {
                ETIPS_PREFIX = getIntent().getStringExtra("ETIPS_PREFIX");
            }

            // Covers both a missing extra and an empty value, so trackBookNowEvent and the
            // version-3 key always see a non-empty prefix.
            if (Utils.isStringNull(ETIPS_PREFIX)) {
                ETIPS_PREFIX = "Viator";
            }
            try {
                // The extra is treated as a local file path: the header image shows only when that
                // file exists, and it is hidden when the path is empty, missing or throws.
                if (getIntent().hasExtra("imageUrl")) {
                    String imageUrl = getIntent().getStringExtra("imageUrl");
                    if (Utils.isStringNull(imageUrl) || !new File(imageUrl).exists()) {
                        ivPlaceHolderImage.setVisibility(View.GONE);
                    } else {
                        File imgFile = new File(imageUrl);
                        Picasso.get().load(imgFile)
                                .placeholder(R.drawable.avatar_placeholder)
                                .fit()
                                .centerCrop()
                                .into(ivPlaceHolderImage);
                        ivPlaceHolderImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    ivPlaceHolderImage.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ivPlaceHolderImage.setVisibility(View.GONE);
            }

            // Resumes the postponed transition once the header image has been decided, without
            // waiting for the tour data.
            supportStartPostponedEnterTransition();
            checkFor24Hours(id);
        }

        // Logged on every creation, with id possibly empty when there were no extras.
        Bundle bundleTourDetailViewed = new Bundle();
        bundleTourDetailViewed.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundleTourDetailViewed.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.label_tour_id));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundleTourDetailViewed);
    }

    private void trackBookNowEvent() {
        // The prefix is compared case-insensitively; any other value, including the default set in
        // onCreate, logs the second event name with the same id and title fields.
        if (!Utils.isStringNull(ETIPS_PREFIX) && ETIPS_PREFIX.equalsIgnoreCase("Gyg")) {
            //This means for Gyg

            Bundle trackBundle = new Bundle();
            trackBundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
            trackBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, title);
            mFirebaseAnalytics.logEvent((getString(R.string.book_now_anaylytics_gyg_tour_event_name)), trackBundle);
        } else {
            //This means for Viator
            Bundle trackBundle = new Bundle();
            trackBundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
            trackBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, title);
            mFirebaseAnalytics.logEvent(getString(R.string.book_now_anaylytics_viator_tour_event_name), trackBundle);
        }
    }

    /**
     * Cache lookup: the key is id, language, currency, an optional space plus prefix, and the API
     * version, joined with underscores. For example, id "123", "en", "USD", version 2 gives
     * "123_en_USD_2"; with version 3 and prefix "Abc" it gives "123_en_USD Abc_3".
     */
    public void checkFor24Hours(String id) {
        try {

            //For Viator V3 Bundling Key
            String ETIPS_PREFIX_Bundle = "";
            // Sets selectedApiVersion as well, so the key written later by getAttractionsDetailApi
            // matches the one read here.
            if ((UserRemoteConfig && ApiEtipsVersion != -1 && ApiEtipsVersion == 3) || (!UserRemoteConfig && Constants.VIATORV3)) {
                ETIPS_PREFIX_Bundle = " " + ETIPS_PREFIX;
                selectedApiVersion = ApiEtipsVersion;
            }

            String KEY = id + "_" + language + "_" + selectedCurrencyCode + ETIPS_PREFIX_Bundle + "_" + selectedApiVersion;

            String values = Utils.retrivePreferencesValues(AttractionDetailsActivity.this, KEY);
            // A missing or empty entry goes straight to the network; an entry without "dateTime"
            // throws and also reaches the network through the catch below.
            if (values != null && !values.isEmpty()) {
                JSONObject value = new JSONObject(values);
                String storedDateTime = value.getString("dateTime");

                // The current time is formatted to the minute and parsed back with the same helper
                // as the stored stamp, so both dates have the same precision.
                String dateCurrent = new SimpleDateFormat("d MMM yyyy, HH:mm").format(Calendar.getInstance().getTime());
                Date dateCurrentNew = Utils.stringToDate(dateCurrent);
                Date dateOld = Utils.stringToDate(storedDateTime);

                long timeDifference = dateCurrentNew.getTime() - dateOld.getTime();
                // Integer division truncates, so an age of 24 h 59 min gives 24 and still counts
                // as fresh; 25 h or more triggers a refresh.
                int hours = (int) (timeDifference / (1000 * 60 * 60));
                if (hours > 24) {
                    // A stale entry is refreshed only when online; offline, the old data is shown
                    // rather than nothing.
                    if (Utils.isInternetConnected(this)) {
                        Utils.setSharedPreferences(AttractionDetailsActivity.this, "" + id, "");
                        getAttractionsDetailApi(id);
                    } else {
                        setValues(value);
                    }
                } else {
                    setValues(value);
                }
            } else {
                getAttractionsDetailApi(id);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            getAttractionsDetailApi(id);
        }
    }

    /**
     * Hides the main progress bar, then fills every detail view from the sub-object for the
     * current language, falling back to "en". If neither key exists, getJSONObject throws, the
     * outer catch logs it, and nothing is filled.
     */
    public void setValues(JSONObject response) {

        try {

            progressBar.setVisibility(View.GONE);
            JSONObject objReponse = null;
            if (response.has(language)) {
                objReponse = response.getJSONObject(language);
            } else {
                objReponse = response.getJSONObject("en");
            }

            final JSONObject obj = objReponse;
            try {
                // Only the first category id is used; a failure in this block is logged and does
                // not stop the rest of the screen from filling.
                JSONArray catIds = obj.getJSONArray("catIds");
                if (catIds != null && catIds.length() != 0) {
                    if (Utils.isStringNull(categoryTitle) || Utils.isStringNull(categoryId)) {

                        // Category title or id is unknown, so loadCategories looks the title up by
                        // this id and then loads the tours itself.
                        loadCategories(Constants.prefix_name, String.valueOf(catIds.get(0)));
                    } else {
                        loadToursList(Constants.prefix_name, categoryId, sortOrder);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            TextView name = (TextView) findViewById(R.id.attraction_detail_name);
            name.setText(obj.getString("title") + "");
            title = obj.getString("title");
            TextView country_name = (TextView) findViewById(R.id.attraction_detail_country_name);
            country_name.setText(obj.getString("city") + "");
            TextView cost_value = (TextView) findViewById(R.id.attraction_detail_cost_value);
            cost_value.setText(obj.getString("priceFormatted"));
            TextView textView = (TextView) findViewById(R.id.attraction_detail_textview);
            textView.setText(obj.getString("shortDescription") + "");
            TextView rating = (TextView) findViewById(R.id.attraction_detail_rating_value);
            RelativeLayout layoutRatings = findViewById(R.id.rlRatings);
            RelativeLayout rlHeaderRating = findViewById(R.id.rlHeaderRating);
            try {
                String rating_value = obj.getString("rating");
                double ratingDouble = Double.parseDouble(rating_value);
                // Formatted to one decimal with the device's default locale, so "4.56" shows as
                // "4.6" and may use a comma as separator; zero or less hides both rating layouts.
                String formattedRating = String.format("%.1f", ratingDouble);
                if (ratingDouble > 0) {
                    rating.setText(formattedRating);
                    layoutRatings.setVisibility(View.VISIBLE);
                    rlHeaderRating.setVisibility(View.VISIBLE);
                } else {
                    layoutRatings.setVisibility(View.GONE);
                    rlHeaderRating.setVisibility(View.INVISIBLE);
                }
            } catch (Exception ex) {
                // A rating that cannot be parsed is shown as the raw string.
                rating.setText(obj.getString("rating"));
            }


            TextView noofrating = (TextView) findViewById(R.id.attraction_detail_noofrating);

            noofrating.setText("(" + obj.getString("reviewCount") + " Ratings)");
            RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
            // A rating that is not numeric, such as empty text, counts as 0 and hides the stars.
            float rate = 0;
            try {
                rate = Float.parseFloat(obj.getString("rating"));
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
            ratingBar.setRating(rate);

            TextView tvRatings = (TextView) findViewById(R.id.tv_ratings);
            if (rate > 0) {
                ratingBar.setVisibility(View.VISIBLE);
                tvRatings.setVisibility(View.VISIBLE);
            } else {
                ratingBar.setVisibility(View.INVISIBLE);
                tvRatings.setVisibility(View.INVISIBLE);
            }
            tvRatings.setText("(" + obj.getString("reviewCount") + ")");

            ImageView best_seller = (ImageView) findViewById(R.id.attraction_detail_best_seller);

            final CustomTextView see_all_review = (CustomTextView) findViewById(R.id.tv_see_all);
            // The reviews array is read only on click; when it is missing, the exception is logged
            // and nothing opens.
            see_all_review.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        JSONArray reviews = obj.getJSONArray("reviews");
                        Intent all_review_intent = new Intent(AttractionDetailsActivity.this, AllReviewsActivity.class);
                        all_review_intent.putExtra("reviews", reviews.toString());
                        startActivity(all_review_intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            intro_images = (ViewPager) findViewById(R.id.pager_introduction);
            pager_indicator = (LinearLayout) findViewById(R.id.viewPagerCountDots);
            final String[] bookUrl = {obj.getString("url") + ""};
            attraction_detail_book_now_btn = (TextView) findViewById(R.id.attraction_detail_book_now_btn);
            attraction_detail_book_now_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!(bookUrl[0].startsWith("http://") || bookUrl[0].startsWith("https://"))) {
                            bookUrl[0] = "http://" + bookUrl[0];
                        }
                        // Analytics is logged before the web view opens, with the title that
                        // setValues stored.
                        trackBookNowEvent();
                        Intent i = new Intent(AttractionDetailsActivity.this, WebViewActivity.class);
                        i.putExtra("url", bookUrl[0]);
                        startActivity(i);
                    } catch (Exception ex) {

                    }
                }
            });

            // Same behaviour as the text button above, for the inline button that the scroll
            // listener fades.
            bookNowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!(bookUrl[0].startsWith("http://") || bookUrl[0].startsWith("https://"))) {
                            bookUrl[0] = "http://" + bookUrl[0];
                        }
                        trackBookNowEvent();
                        Intent i = new Intent(AttractionDetailsActivity.this, WebViewActivity.class);
                        i.putExtra("url", bookUrl[0]);
                        startActivity(i);


                    } catch (Exception ex) {

                    }
                }
            });

            // Same again, for the floating button shown while the inline one is off screen.
            bookNowBtnUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!(bookUrl[0].startsWith("http://") || bookUrl[0].startsWith("https://"))) {
                            bookUrl[0] = "http://" + bookUrl[0];
                        }
                        trackBookNowEvent();
                        Intent i = new Intent(AttractionDetailsActivity.this, WebViewActivity.class);
                        i.putExtra("url", bookUrl[0]);
                        startActivity(i);
                    } catch (Exception ex) {

                    }

                }
            });


            // The pager gets a single URL, the high-resolution thumbnail, so the indicator
            // normally has one dot.
            ArrayList<String> urls = new ArrayList<>();

            detailImage = obj.getString("thumbnailHiResURL");
            urls.add(obj.getString("thumbnailHiResURL") + "");

            mAdapter = new ViewPagerAdapter(AttractionDetailsActivity.this, urls);
            intro_images.setAdapter(mAdapter);
            intro_images.setCurrentItem(0);
            intro_images.setOnPageChangeListener(this);
            // Must run after the adapter is set, since it sizes the dots from the adapter's count.
            setUiPageViewController();

            tvPricing.setText(obj.getString("priceFormatted") + "");
            // Both fields share one view, on two lines.
            tvLocationDuration.setText(obj.getString("location") + "\n" + obj.getString("duration"));
            tvDeparture.setText(obj.getString("departureTime") + "\n" + obj.getString("returnDetails"));
            tv_return_details.setText(obj.getString("returnDetails") + "");
            JSONArray exclusions = obj.getJSONArray("exclusions");
            // Each exclusion is appended on its own line after whatever text the view already
            // holds; the inclusion, additional-info and sales-point loops below do the same.
            for (int i = 0; i < exclusions.length(); i++) {
                String exclude = exclusions.getString(i);
                tv_exclusions.setText(tv_exclusions.getText() + exclude + "\n");
            }


            JSONArray inclusions = obj.getJSONArray("inclusions");
            for (int j = 0; j < inclusions.length(); j++) {
                String inclusion = inclusions.getString(j);
                tv_inclusions.setText(tv_inclusions.getText() + inclusion + "\n");
            }


            tv_itinerary.setText(obj.getString("itinerary") + "");

            tv_voucher_info.setText(obj.getString("voucherRequirements") + "");

            JSONArray additional_info = obj.getJSONArray("additionalInfo");
            for (int k = 0; k < additional_info.length(); k++) {
                String infoLine = additional_info.getString(k);
                tv_additional_info.setText(tv_additional_info.getText() + infoLine + "\n");

            }


            tv_free_cancellation.setText(obj.getString("termsAndConditions") + "");

            JSONArray highlight_array = obj.getJSONArray("salesPoints");
            for (int k = 0; k < highlight_array.length(); k++) {
                String salesPointsData = highlight_array.getString(k);
                tvHighlights.setText(tvHighlights.getText() + salesPointsData + "\n");
            }

            // Only a real JSON array builds the gallery; any other value skips it, and a missing
            // key throws into the outer catch.
            if (obj.get("userPhotos") instanceof JSONArray) {
                JSONArray arrayUserPhotos = obj.getJSONArray("userPhotos");
                ArrayList<String> userImages = new ArrayList<>();
                for (int l = 1; l < arrayUserPhotos.length(); l++) {
                    userImages.add(arrayUserPhotos.getJSONObject(l).getString("photoMediumResURL"));
                }

                // The horizontal list is set up only when at least one photo URL was collected.
                if (userImages.size() > 0) {
                    RecyclerView rvImages = findViewById(R.id.rvImages);
                    rvImages.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                    HorzintalImagesAdapter adapter = new HorzintalImagesAdapter(this, userImages);
                    rvImages.setAdapter(adapter);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after filling whether or not parsing succeeded, because it sits outside the try
        // block.
        if (Constants.GATE_BRAINTREE_ENABLED) {
            getToken();
        }
    }

    /**
     * Does nothing offline. It shows a progress dialog unless one is already showing, then
     * requests a token; the dialog is dismissed on a non-empty response or on error.
     */
    public void getToken() {
        boolean isInternetAvailable = Utils.isInternetAvailable(AttractionDetailsActivity.this);
        if (isInternetAvailable) {
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(AttractionDetailsActivity.this);
                dialog.setMessage("Please wait...");
                dialog.show();
            }
            String saveTokenUrl = "https://test.booking-api.example/braintree/token.php?currency=USD";
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.GET, saveTokenUrl, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // Only a non-empty "token" field sets the flag; any other response
                            // leaves it false.
                            if (response != null && !response.toString().isEmpty()) {
                                try {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    if (response.has("token")) {
                                        String token = response.getString("token");
                                        if (!Utils.isStringNull(token)) {
                                            isTokenInBrainTreeStatusApi = true;
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
            // Adding request to request queue
            App.getInstance().addToRequestQueue(jsObjRequest);
        }
    }

    @Override
    protected void onResume() {
        // If the stored currency differs from the one used at creation, the activity restarts with
        // the same intent so prices, URLs and the cache key all use the new currency.
        super.onResume();
        try {
            String newCurrencyCode = Utils.retrivePreferencesStringValues(AttractionDetailsActivity.this, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);
            if (!Utils.isStringNull(selectedCurrencyCode) && !selectedCurrencyCode.equals(newCurrencyCode)) {
                finish();
                startActivity(getIntent());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //load category list
    public void loadCategories(final String finalCity, final String categoryId) {

        // The category list comes from the version-2 base URL unless the version-3 condition
        // holds, in which case the same path is used on the version-3 base.
        String categoriesUrl = Constants.getBaseUrl(2) + language + "/categories?prefix=" + finalCity;
        if ((UserRemoteConfig && ApiEtipsVersion != -1 && ApiEtipsVersion == 3) || (!UserRemoteConfig && Constants.VIATORV3)) {
            categoriesUrl = Constants.getBaseUrl(3) + language + "/categories?prefix=" + finalCity;
        }

        Log.v("Tours URL", "Tours URL: " + categoriesUrl);
        // Volley's json object request
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, categoriesUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null && !response.toString().isEmpty()) {

                            try {
                                // serializeNulls keeps null fields in the JSON that is written
                                // back to preferences.
                                Gson gson = new GsonBuilder().serializeNulls().create();
                                Categories categories = gson.fromJson(response.toString(), Categories.class);
                                // A non-empty list gets an English-locale, minute-precision
                                // timestamp and is stored under language, "_CATEGORIES_" and
                                // prefix, for example "en_CATEGORIES_abc".
                                if (categories.getData() != null && categories.getData().size() > 0) {
                                    String dateTime = new SimpleDateFormat("d MMM yyyy, HH:mm", Locale.ENGLISH).format(Calendar.getInstance().getTime());
                                    categories.setDateTime(dateTime);
                                    String json = gson.toJson(categories);
                                    Utils.setSharedPreferences(AttractionDetailsActivity.this, language + "_CATEGORIES_" + finalCity, json);
                                }

                                if (categories != null && categories.getData() != null && !Utils.isStringNull(categoryId)) {
                                    for (int i = 0; i < categories.getData().size(); i++) {
                                        // Each entry's id is used unless its categoryId passes the
                                        // helper's non-empty check; Gson reads untyped numbers as
                                        // Double, hence the cast before narrowing to int.
                                        int catId = categories.getData().get(i).getId();
                                        if (!Utils.isStringNull(String.valueOf(categories.getData().get(i).getCategoryId()))) {
                                            catId = (int) ((Double) categories.getData().get(i).getCategoryId()).doubleValue();
                                        }
                                        // The first entry whose id matches sets the heading and
                                        // starts the tours load; the return stops the scan, and
                                        // with no match no tours are loaded.
                                        if (catId == Integer.parseInt(categoryId)) {
                                            categoryTitle = categories.getData().get(i).getGroupName();
                                            tvToursHeading.setText(categoryTitle);
                                            loadToursList(finalCity, categoryId, sortOrder);
                                            return;
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            // Errors are ignored, so the tours section keeps its progress bar and no carousel
            // appears.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Adding request to request queue
        App.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Loads the related-tours carousel with a POST whose JSON body holds prefix, optional category
     * id, currency and sort order. It stores categoryId in the field first, so the pager adapter
     * and the see-all link use the same id.
     */
    private void loadToursList(String prefix, String categoryId, String sortOrder) {

        JSONObject jsObjRequestParam = new JSONObject();
        this.categoryId = categoryId;
        try {
            jsObjRequestParam.put("ETIPS_PREFIX", prefix);
            if (!Utils.isStringNull(categoryId)) {
                jsObjRequestParam.put("catId", categoryId);
            }
            jsObjRequestParam.put("currencyCode", selectedCurrencyCode);
            jsObjRequestParam.put("sortOrder", sortOrder);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The language is read again from preferences here, using the same file, key and default
        // as onCreate.
        String language_temp = getSharedPreferences(getString(R.string.config_repository_name), MODE_PRIVATE).getString("config_preferred_language", "en");
        String tours = Constants.getBaseUrl(2) + language_temp + "/" + Constants.SEE_ALL_TOURS;

        if ((UserRemoteConfig && ApiEtipsVersion != -1 && ApiEtipsVersion == 3) || (!UserRemoteConfig && Constants.VIATORV3)) {
            // Version 3 replaces the whole path with "/products" on the version-3 base.
            tours = Constants.getBaseUrl(3) + language_temp + "/products";
        }

        Log.v("Tours URL", "Tours URL: " + tours);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, tours, jsObjRequestParam, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The tours progress bar is hidden only on a successful response; on
                            // error it stays.
                            progressBarTours.setVisibility(View.GONE);
                            Gson gson = new GsonBuilder().serializeNulls().create();
                            // Parsing json object response response will be a json object
                            ToursListResp objTourResponse = gson.fromJson(response.toString(), ToursListResp.class);

                            // Clip-to-padding off, a 30 dp right padding and a 15 dp page margin
                            // let part of the next card show beside the current one.
                            viewpagerTours.setClipToPadding(false);
                            viewpagerTours.setOffscreenPageLimit(1);
                            viewpagerTours.setPageMargin(Utils.getPixelFromDp(AttractionDetailsActivity.this, 15));
                            viewpagerTours.setPadding(0, 0, Utils.getPixelFromDp(AttractionDetailsActivity.this, 30), 0);

                            viewpagerTours.setAdapter(new NewToursPagerAdapter(AttractionDetailsActivity.this, objTourResponse.getData(), categoryTitle, AttractionDetailsActivity.this.categoryId));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sent with every tours request: a JSON content type, the platform name and the
                // app's package name.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("X-OS", "android");
                headers.put("X-APPID", getApplicationContext().getPackageName());
                return headers;
            }
        };

        // Adding request to request queue
        App.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Creates one dot per adapter page with 4 px horizontal margins, adds them to the indicator
     * layout, and marks the first as selected.
     */
    private void setUiPageViewController() {
        dotsCount = mAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);

            pager_indicator.addView(dots[i], params);
        }

        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    @Override
    public void onClick(View view) {
        // Only the back layout is registered with this listener in onCreate.
        if (view.getId() == R.id.layout_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int pos) {
        // Keeps the dots in step with the page the user swiped to.
        selectDot(pos);
    }

    /**
     * Resets every dot, so exactly one shows as selected; for example, with 3 dots and idx 1 only
     * the middle dot gets the selected drawable.
     */
    public void selectDot(int idx) {
        Resources res = getResources();
        for (int i = 0; i < dotsCount; i++) {
            int drawableId = (i == idx) ? (R.drawable.selecteditem_dot) : (R.drawable.nonselecteditem_dot);
            Drawable drawable = res.getDrawable(drawableId);
            dots[i].setImageDrawable(drawable);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Does nothing offline, in which case the progress bar shown in onCreate stays up. Online, it
     * fetches the tour, stamps it, caches it under the same key shape that checkFor24Hours reads,
     * and displays it.
     */
    public void getAttractionsDetailApi(final String id) {
        boolean isInternetAvailable = Utils.isInternetAvailable(AttractionDetailsActivity.this);
        if (isInternetAvailable) {

            progressBar.setVisibility(View.VISIBLE);
            String tourDetailsUrl = Constants.getBaseUrl(2) + language + "/tours/" + id + "?currencyCode=" + selectedCurrencyCode;

            if ((UserRemoteConfig && ApiEtipsVersion != -1 && ApiEtipsVersion == 3) || (!UserRemoteConfig && Constants.VIATORV3)) {
                // The version-3 URL adds the prefix in lower case as ETIPS_TYPE; it uses the
                // prefix that onCreate guaranteed non-empty.
                tourDetailsUrl = Constants.getBaseUrl(3) + language + String.format("/tours/%s?ETIPS_TYPE=", id) + ETIPS_PREFIX.toLowerCase() + "&currencyCode=" + selectedCurrencyCode;
                selectedApiVersion = ApiEtipsVersion;
            }

            // Captured in a local so the response handler builds its key from the version chosen
            // for this request.
            int finalSelectedApiVersion = selectedApiVersion;
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.GET, tourDetailsUrl, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            if (response != null && !response.toString().isEmpty()) {
                                try {
                                    progressBar.setVisibility(View.GONE);

                                    // Html.fromHtml turns HTML entities and tags in the whole JSON
                                    // text into plain text before it is parsed again.
                                    String responseJsonString = Html.fromHtml(response.toString()).toString();
                                    JSONObject responseDatas = new JSONObject(responseJsonString);

                                    // Same minute-precision format that checkFor24Hours parses
                                    // when judging the entry's age.
                                    String dateTime = new SimpleDateFormat("d MMM yyyy, HH:mm").format(Calendar.getInstance().getTime());

                                    responseDatas.put("dateTime", dateTime);

                                    //For Viator V3 Bundling Key
                                    String ETIPS_PREFIX_Bundle = "";
                                    if ((UserRemoteConfig && ApiEtipsVersion != -1 && ApiEtipsVersion == 3) || (!UserRemoteConfig && Constants.VIATORV3)) {
                                        ETIPS_PREFIX_Bundle = " " + ETIPS_PREFIX;
                                    }

                                    String KEY = id + "_" + language + "_" + selectedCurrencyCode + ETIPS_PREFIX_Bundle + "_" + finalSelectedApiVersion;

                                    // Stored before display, so the next visit within the age
                                    // window skips the network.
                                    Utils.setSharedPreferences(AttractionDetailsActivity.this, KEY, responseDatas.toString());
                                    setValues(responseDatas);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any request error hides the progress bar, clears the carousel
                            // adapter and closes the screen.
                            progressBar.setVisibility(View.GONE);
                            try {
                                if (viewpagerTours != null) {
                                    viewpagerTours.setAdapter(null);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            finish();
                        }
                    });

            // Adding request to request queue
            App.getInstance().addToRequestQueue(jsObjRequest);
        }
    }

    /**
     * Connects each of the four section headers to its toggle method.
     */
    private void setOnClickListener() {
        Highlights.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHighlights();
            }
        });
        Departure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDepartureReturn();
            }
        });
        LocationDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLocationDuration();
            }
        });
        Pricing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPricing();
            }
        });

    }


    /**
     * Flips the body between visible and gone, and sets the header's right-hand arrow to match; a
     * body that is gone or invisible becomes visible. The three methods below work the same way
     * for their own sections.
     */
    void clickHighlights() {
        if (tvHighlights.getVisibility() == View.VISIBLE) {
            tvHighlights.setVisibility(View.GONE);
            Highlights.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
        } else {
            tvHighlights.setVisibility(View.VISIBLE);
            Highlights.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
        }
    }


    /**
     * Toggles the departure and return section, which setValues fills with departure time and
     * return details on two lines.
     */
    void clickDepartureReturn() {
        if (tvDeparture.getVisibility() == View.VISIBLE) {
            tvDeparture.setVisibility(View.GONE);
            Departure.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
        } else {
            tvDeparture.setVisibility(View.VISIBLE);
            Departure.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
        }
    }

    /**
     * Toggles the location and duration section, filled on two lines by setValues.
     */
    void clickLocationDuration() {
        if (tvLocationDuration.getVisibility() == View.VISIBLE) {
            tvLocationDuration.setVisibility(View.GONE);
            LocationDuration.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
        } else {
            tvLocationDuration.setVisibility(View.VISIBLE);
            LocationDuration.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
        }
    }

    /**
     * Toggles the pricing section, which holds the same formatted price as the header cost.
     */
    void clickPricing() {
        if (tvPricing.getVisibility() == View.VISIBLE) {
            tvPricing.setVisibility(View.GONE);
            Pricing.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
        } else {
            tvPricing.setVisibility(View.VISIBLE);
            Pricing.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
        }
    }
}
