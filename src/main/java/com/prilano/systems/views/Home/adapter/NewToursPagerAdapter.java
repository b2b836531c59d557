/*
 * Builds the half-width tour cards of a horizontal ViewPager from a list of tour records and opens
 * a tour screen when a card is tapped. instantiateItem inflates one card per position. It fills in
 * the title, price, rating and review count, and reads the selected currency from preferences. It
 * loads the thumbnail from a copy in the app's files directory when one exists, and otherwise
 * through Utils.getPicture. The tap handler picks a web view or the native details screen from the
 * record's ETIPS type, a stored preference flag and the web URL.
 */
package com.prilano.systems.views.Home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.prilano.systems.R;
import com.prilano.systems.model.ToursListResponse.Datum;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.Tours.AttractionDetailsActivity;
import com.prilano.systems.views.Tours.ToursWebViewActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class NewToursPagerAdapter extends PagerAdapter {

    /**
     * The list reference is kept as passed, not copied, and getCount and every tap read it, so
     * changing it without notifying the pager puts pages and indices out of step.
     */
    private List<Datum> list;
    private Context mContext;
    private String categoryTitle;
    private String categoryId;

    /**
     * Note the argument order: the category title comes before the id.
     */
    public NewToursPagerAdapter(Context context, List<Datum> list, String categoryTitle, String categoryId) {
        mContext = context;
        this.list = list;
        this.categoryTitle = categoryTitle;
        this.categoryId = categoryId;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check against the page returned by instantiateItem; the cast throws
        // ClassCastException unless the item layout's root is a CardView.
        return view == (CardView) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // attachToRoot is false because the page is added to the container by hand, before it is
        // bound, so a binding error cannot leave its slot empty.
        View view = LayoutInflater.from(mContext).inflate(R.layout.new_attraction_item_row, container, false);
        container.addView(view);
        try {
            ImageView imageView = view.findViewById(R.id.attraction_img);
            TextView titleTextView = view.findViewById(R.id.attraction_name);
            TextView priceTextView = view.findViewById(R.id.tvPrice);
            TextView reviewsTextView = view.findViewById(R.id.tvDetails);
            TextView currency_code = view.findViewById(R.id.txtToursCurrency);
            RatingBar ratingsBar = view.findViewById(R.id.ratingBar);
            FrameLayout frameLayout = view.findViewById(R.id.frameRatings);

            // A zero rating hides the rating frame and the review text together, but the review
            // text is set again below from the review count, so its final visibility follows the
            // count.
            if (list.get(position).getRating() != 0) {
                frameLayout.setVisibility(View.VISIBLE);
                reviewsTextView.setVisibility(View.VISIBLE);
            } else {
                frameLayout.setVisibility(View.INVISIBLE);
                reviewsTextView.setVisibility(View.INVISIBLE);
            }

            titleTextView.setText(Html.fromHtml(list.get(position).getTitle()));
            reviewsTextView.setText(list.get(position).getReviewCount() + " " + mContext.getString(R.string.reviews));

            String selectedCurrencyCode = Utils.retrivePreferencesStringValues(mContext,
                    Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);
            String currencySymbol = Utils.getCurrencySymbol(selectedCurrencyCode);

            // The symbol is prefixed with no space and the price is not converted, so a symbol "€"
            // and a price of 12 show "€12".
            String price = currencySymbol + list.get(position).getPrice();
            priceTextView.setText(price);

            // Integer.valueOf throws on a non-numeric review count; the outer catch then swallows
            // it and the rest of the page stays unbound.
            int reviewscount = Integer.valueOf(list.get(position).getReviewCount());
            if (reviewscount > 0) {
                reviewsTextView.setVisibility(View.VISIBLE);
            } else {
                reviewsTextView.setVisibility(View.INVISIBLE);
            }

            // The label prefers the record's own currency code and falls back to the preferred
            // one, upper-cased either way, so "usd" shows as the from string followed by "USD".
            if (!Utils.isStringNull(list.get(position).getCurrencyCode())) {
                currency_code.setText(mContext.getString(R.string.from) + " " + list.get(position).getCurrencyCode().toUpperCase());
            } else {
                String changedCurrencyCode = Utils.retrivePreferencesStringValues(mContext,
                        Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);
                currency_code.setText(mContext.getString(R.string.from) + " " + changedCurrencyCode.toUpperCase());
            }

            // The rating goes through its string form to become the float the stars need.
            ratingsBar.setRating(Float.parseFloat(String.valueOf(list.get(position).getRating())));

            // The listener keeps the position, and the list is read again at tap time.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The preference flag is read on each tap and defaults to false.
                    boolean isDisplayingNativeBookingVisator = Utils.retrivePreferencesBooleanValues(mContext,
                            "isdisplayingnativebookingviator", false);
                    // First choice: a record whose ETIPS type is "gyg", in any letter case, opens
                    // its url in the web view.
                    if (!Utils.isStringNull(list.get(position).getETIPS_TYPE()) && list.get(position).getETIPS_TYPE().toLowerCase().equals("gyg")) {
                        Intent intent = new Intent(mContext, ToursWebViewActivity.class);
                        intent.putExtra("url", Utils.appendURL(mContext,list.get(position).getUrl()));
                        intent.putExtra("title", list.get(position).getShortTitle());
                        // isHideTitleBar carries the result of Utils.showHeader for the same URL.
                        if (Utils.showHeader(list.get(position).getUrl())) {
                            intent.putExtra("isHideTitleBar", true);
                        } else {
                            intent.putExtra("isHideTitleBar", false);
                        }
                        mContext.startActivity(intent);
                    }
                    else if (!isDisplayingNativeBookingVisator && !Utils.isStringNull(list.get(position).getWebURL())) {
                        Intent intent = new Intent(mContext, ToursWebViewActivity.class);
                        intent.putExtra("url",  Utils.appendURL(mContext,list.get(position).getWebURL()));
                        intent.putExtra("title", list.get(position).getShortTitle());
                        if (Utils.showHeader(list.get(position).getWebURL())) {
                            intent.putExtra("isHideTitleBar", true);
                        } else {
                            intent.putExtra("isHideTitleBar", false);
                        }
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, AttractionDetailsActivity.class);
                        intent.putExtra("id", list.get(position).getCode());
                        intent.putExtra("categoryId", categoryId);
                        intent.putExtra("categoryTitle", categoryTitle);
                        // The path is derived the same way as the cached thumbnail below, so
                        // "img/a.jpg" maps to the files dir plus "/img_a.jpg"; it is sent whether
                        // or not that file exists.
                        String tag = list.get(position).getThumbnailHiResURL().replace("/", "_");
                        String image_path = mContext.getFilesDir() + "/" + tag;
                        intent.putExtra("imageUrl", image_path);
                        intent.putExtra("ETIPS_PREFIX", list.get(position).getETIPS_TYPE());
                        // The cast makes a non-Activity context throw on tap, and the name
                        // "imgTours" has to match the shared-element transition name on the
                        // details screen.
                        ActivityOptionsCompat options =
                                ActivityOptionsCompat.makeSceneTransitionAnimation(((Activity) mContext),
                                        imageView, "imgTours");
                        mContext.startActivity(intent, options.toBundle());
                    }
                }
            });

            try {
                imageView.setImageBitmap(null);
                String tag = list.get(position).getThumbnailHiResURL().replace("/", "_");
                String image_path = mContext.getFilesDir() + "/" + tag;
                File f = new File(image_path);
                // A cached copy in the files directory is loaded from disk; otherwise
                // Utils.getPicture gets the flattened file name and the remote URL.
                if (f.exists()) {
                    Picasso.get().load(new File(image_path)).fit().centerCrop().into(imageView);
                } else {
                    Utils.getPicture(mContext, tag, list.get(position).getThumbnailHiResURL(), imageView, true, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Picasso.get().load(list.get(position).getThumbnailHiResURL()).fit().centerCrop().into(imageView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((CardView) object);
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 48% of the pager width, so two cards fit side by side and about 4% of
        // the next one shows.
        return 0.48f;
    }
}
