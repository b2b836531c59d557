/*
 * Shows the same tour search cards as the list adapter, but in a ViewPager where each page is a
 * third of the pager's width. For a position, instantiateItem inflates a fresh
 * attraction_search_item_row and adds it to the container. It then binds title, price, currency,
 * rating, review count and thumbnail, and sets the same three-way tap routing. destroyItem removes
 * that view. The returned view serves as both page and key object, which is how isViewFromObject
 * matches them.
 */
package com.prilano.systems.views.GlobalSearch.adapter;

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

public class SearchToursPagerAdapter extends PagerAdapter {

    /**
     * This is the caller's list itself; it is read for the page count and again on each bind and
     * tap.
     */
    private List<Datum> list;
    /**
     * Must be an Activity, because the details branch of the tap handler casts it.
     */
    private Context mContext;
    /**
     * Title and id are only forwarded as extras to AttractionDetailsActivity.
     */
    private String categoryTitle;
    private String categoryId;

    public SearchToursPagerAdapter(Context mContext, List<Datum> list, String categoryTitle, String categoryId) {
        this.mContext = mContext;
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
        // The key object is the page view returned by instantiateItem, so identity comparison is
        // enough. The cast needs the row layout's root to be a CardView.
        return view == (CardView) object;
    }

    @Override
    public Object instantiateItem( ViewGroup container, final int position) {

        // The view is added before it is bound, so a binding error cannot leave its slot empty.
        View  view = LayoutInflater.from(mContext).inflate(R.layout.attraction_search_item_row, container, false);
        container.addView(view);
        // Any binding failure is printed, and the partly bound page is still returned.
        try {

            // Views are looked up on every instantiation, since pages are not reused through a
            // holder.
            ImageView attractionImg = (ImageView) view.findViewById(R.id.attraction_img);
            TextView attractionName = (TextView) view.findViewById(R.id.attraction_name);
            TextView mTvPrice = (TextView) view.findViewById(R.id.tvPrice);
            TextView mTvDetails = (TextView) view.findViewById(R.id.tvDetails);
            TextView mTvToursCurrency = (TextView) view.findViewById(R.id.txtToursCurrency);
            RatingBar mRatingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            FrameLayout mFrameRatings = (FrameLayout) view.findViewById(R.id.frameRatings);
            ImageView ivSearchCategory = (ImageView) view.findViewById(R.id.ivSearchCategory);

            Picasso.get().load(R.drawable.ic_search_tours).into(ivSearchCategory);

            // Rating 0.0 hides the rating frame. Review text visibility is decided again below by
            // review count alone, so rating 0 with 3 reviews still shows the count.
            if(list.get(position).getRating()==0.0){
                mFrameRatings.setVisibility(View.INVISIBLE);
                mTvDetails.setVisibility(View.INVISIBLE);
            }else{
                mFrameRatings.setVisibility(View.VISIBLE);
                mTvDetails.setVisibility(View.VISIBLE);
            }

            attractionName.setText(Html.fromHtml(list.get(position).getTitle()));
            mTvDetails.setText(String.valueOf(list.get(position).getReviewCount()) + " " + mContext.getString(R.string.reviews));

            // The price symbol always uses the currency saved in preferences, while the label
            // below prefers the item's own code.
            String currencyCode = Utils.retrivePreferencesStringValues(mContext, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);
            mTvPrice.setText(Utils.getCurrencySymbol(currencyCode)+""+list.get(position).getPrice());
            if (list.get(position).getReviewCount() > 0) {
                mTvDetails.setVisibility(View.VISIBLE);
            } else {
                mTvDetails.setVisibility(View.INVISIBLE);
            }
            if (!Utils.isStringNull(list.get(position).getCurrencyCode())) {
                mTvToursCurrency.setText(mContext.getString(R.string.from) + " " + list.get(position).getCurrencyCode().toUpperCase());
            } else {
                String currenyCode = Utils.retrivePreferencesStringValues(mContext, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);
                mTvToursCurrency.setText(mContext.getString(R.string.from) + " " + currenyCode.toUpperCase());
            }

            // The rating becomes a float through its text form, for example 4.5 to "4.5" to 4.5f.
            float rating = Float.parseFloat(String.valueOf(list.get(position).getRating()));
            mRatingBar.setRating(rating);

            // The tap reads the list at tap time, using the position captured here.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isDisplayingNativeBookingViator = Utils.retrivePreferencesBooleanValues(mContext, "isdisplayingnativebookingviator", false);
                    // A "gyg" type, ignoring case, wins over the preference and opens getUrl in
                    // the web view. Otherwise the preference or a missing web URL leads to the
                    // details screen with the item code, and any other item opens getWebURL in the
                    // web view.
                    if (!Utils.isStringNull(list.get(position).getETIPS_TYPE()) && list.get(position).getETIPS_TYPE().toLowerCase().equals("gyg")) {
                        Intent intent = new Intent(mContext, ToursWebViewActivity.class);
                        String toursURL = Utils.appendURL(mContext, list.get(position).getUrl());
                        intent.putExtra("url", toursURL);
                        intent.putExtra("title", list.get(position).getShortTitle());
                        // The title bar flag is Utils.showHeader's answer for the same URL. The
                        // other web branch below does the same.
                        if (Utils.showHeader(list.get(position).getUrl()))
                            intent.putExtra("isHideTitleBar", true);
                        else {
                            intent.putExtra("isHideTitleBar", false);
                        }
                        mContext.startActivity(intent);

                    } else if (isDisplayingNativeBookingViator || Utils.isStringNull(list.get(position).getWebURL())) {
                        Intent intent = new Intent(mContext, AttractionDetailsActivity.class);
                        intent.putExtra("id", list.get(position).getCode());
                        intent.putExtra("categoryId", categoryId);
                        intent.putExtra("categoryTitle", categoryTitle);
                        intent.putExtra("ETIPS_PREFIX", list.get(position).getETIPS_TYPE());
                        ((Activity) mContext).startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, ToursWebViewActivity.class);
                        String toursURL = Utils.appendURL(mContext, list.get(position).getWebURL());
                        intent.putExtra("url", toursURL);
                        intent.putExtra("title", list.get(position).getShortTitle());
                        if (Utils.showHeader(list.get(position).getWebURL()))
                            intent.putExtra("isHideTitleBar",true);
                        else{
                            intent.putExtra("isHideTitleBar",false);
                        }
                        mContext.startActivity(intent);
                    }

                }
            });
            // get & load the thumbnail image
            try {
                // Cleared so the page starts with no image until one is loaded.
                attractionImg.setImageBitmap(null);
                // Slashes become underscores to name a file in the app files directory. If that
                // file exists it is loaded from disk; otherwise Utils.getPicture is given the
                // name, URL and view.
                String imageFileName = list.get(position).getThumbnailHiResURL().replace("/", "_");
                String path = mContext.getFilesDir() + "/" + imageFileName;

                File file = new File(path);

                if (file.exists()) {
                    Picasso.get().load(file).fit().centerCrop().into(attractionImg);
                } else {
                    Utils.getPicture(mContext, imageFileName, list.get(position).getThumbnailHiResURL(), attractionImg, true, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Fallback after any error above, including a null thumbnail URL: Picasso loads
                // the URL directly.
                Picasso.get().load(list.get(position).getThumbnailHiResURL()).fit().centerCrop().into(attractionImg);
            }


        }catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view returned by instantiateItem. As in isViewFromObject, the cast
        // assumes the row root is a CardView.
        container.removeView((CardView) object);
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes a third of the pager width, so about three cards are visible at once.
        return 0.33f;
    }
}
