/*
 * Shows tour search results in a RecyclerView. Each Datum in the caller's list is bound into an
 * attraction_search_item_row card showing title, price, currency label, rating, review count and a
 * thumbnail. The thumbnail is read from a file in app storage when one exists and fetched
 * otherwise. A tap checks a boolean preference and the item's ETIPS_TYPE and web URL to choose
 * between a web view page and AttractionDetailsActivity. The constructor's category id and title
 * are passed on to that details screen.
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

import androidx.recyclerview.widget.RecyclerView;

import com.prilano.systems.R;
import com.prilano.systems.model.ToursListResponse.Datum;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.Tours.AttractionDetailsActivity;
import com.prilano.systems.views.Tours.ToursWebViewActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class SearchToursListAdapter extends RecyclerView.Adapter<SearchToursListAdapter.MyViewHolder> {

    /**
     * This is the caller's list itself, not a copy. Both binding and taps index into it, so count
     * and contents follow whatever the caller changes.
     */
    private List<Datum> list;
    /**
     * Used for strings, preferences, the files directory and starting activities. The details
     * branch of the tap handler casts it to Activity, so it must be one.
     */
    private Context mContext;
    /**
     * Category title and id are never shown in the row; they are only forwarded as extras when a
     * tap opens AttractionDetailsActivity.
     */
    private String categoryTitle;
    private String categoryId;

    public SearchToursListAdapter(Context mContext, List<Datum> list, String categoryTitle, String categoryId) {
        this.mContext = mContext;
        this.list = list;
        this.categoryTitle = categoryTitle;
        this.categoryId = categoryId;
    }

    /**
     * Finds each child view of the row once, when the holder is created, so rebinding a recycled
     * row does not search the view tree again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView attractionImg;
        TextView attractionName;
        TextView mTvPrice;
        TextView mTvDetails;
        TextView mTvToursCurrency;
        RatingBar mRatingBar;
        FrameLayout mFrameRatings;
        ImageView ivSearchCategory;

        public MyViewHolder(View view) {
            super(view);
            attractionImg = (ImageView) view.findViewById(R.id.attraction_img);
            attractionName = (TextView) view.findViewById(R.id.attraction_name);
            mTvPrice = (TextView) view.findViewById(R.id.tvPrice);
            mTvDetails = (TextView) view.findViewById(R.id.tvDetails);
            mTvToursCurrency = (TextView) view.findViewById(R.id.txtToursCurrency);
            mRatingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            mFrameRatings = (FrameLayout) view.findViewById(R.id.frameRatings);
            ivSearchCategory = (ImageView) view.findViewById(R.id.ivSearchCategory);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.attraction_search_item_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

            Picasso.get().load(R.drawable.ic_search_tours).into(holder.ivSearchCategory);

            // A rating of exactly 0.0 hides the rating frame. The review text visibility set here
            // is overridden by the review-count check below, so only that count decides it.
            if(list.get(position).getRating()==0.0){
                holder.mFrameRatings.setVisibility(View.INVISIBLE);
                holder.mTvDetails.setVisibility(View.INVISIBLE);
            }else{
                holder.mFrameRatings.setVisibility(View.VISIBLE);
                holder.mTvDetails.setVisibility(View.VISIBLE);
            }

            holder.attractionName.setText(Html.fromHtml(list.get(position).getTitle()));
            holder.mTvDetails.setText(String.valueOf(list.get(position).getReviewCount()) + " " + mContext.getString(R.string.reviews));
            String currencyCode = Utils.retrivePreferencesStringValues(mContext, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);
            holder.mTvPrice.setText(Utils.getCurrencySymbol(currencyCode)+""+list.get(position).getPrice());

            // Example: rating 4.5 with 0 reviews shows stars but no review text, while rating 0
            // with 3 reviews hides the stars but shows the review-count text.
            if(list.get(position).getReviewCount()>0){
                holder.mTvDetails.setVisibility(View.VISIBLE);
            }else {
                holder.mTvDetails.setVisibility(View.INVISIBLE);
            }
            // The label prefers the item's own currency code, uppercased, and falls back to the
            // code saved in preferences. The price symbol above always comes from the preference.
            if(!Utils.isStringNull(list.get(position).getCurrencyCode())) {
                holder.mTvToursCurrency.setText(mContext.getString(R.string.from) + " " + list.get(position).getCurrencyCode().toUpperCase());
            } else {
                String currenyCode = Utils.retrivePreferencesStringValues(mContext, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);
                holder.mTvToursCurrency.setText(mContext.getString(R.string.from) + " " + currenyCode.toUpperCase());
            }

            // Turns the rating into a float through its text form; for example 4.5 becomes "4.5"
            // and then 4.5f.
            float rating = Float.parseFloat(String.valueOf(list.get(position).getRating()));
            holder.mRatingBar.setRating(rating);

            // The listener keeps the bound position and reads the list again when tapped, so it
            // acts on whatever item is at that index at tap time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Read on every tap, so a change to this preference also applies to rows
                    // already on screen.
                    boolean isDisplayingNativeBookingViator = Utils.retrivePreferencesBooleanValues(mContext, "isdisplayingnativebookingviator", false);

                    // Items whose ETIPS_TYPE equals "gyg", ignoring case, always open getUrl in
                    // the web view, whatever the preference says.
                    if (!Utils.isStringNull(list.get(position).getETIPS_TYPE()) && list.get(position).getETIPS_TYPE().toLowerCase().equals("gyg")) {

                        Intent intent = new Intent(mContext, ToursWebViewActivity.class);
                        String toursURL = Utils.appendURL(mContext, list.get(position).getUrl());
                        intent.putExtra("url", toursURL);
                        intent.putExtra("title", list.get(position).getShortTitle());
                        // The isHideTitleBar extra carries Utils.showHeader's result for the same
                        // URL.
                        if (Utils.showHeader(list.get(position).getUrl()))
                            intent.putExtra("isHideTitleBar", true);
                        else {
                            intent.putExtra("isHideTitleBar", false);
                        }
                        mContext.startActivity(intent);

                    } else if (isDisplayingNativeBookingViator || Utils.isStringNull(list.get(position).getWebURL()))
                    {
                        // Reached when the preference is set or the item has no web URL. The
                        // details screen gets the item code rather than a URL.
                        Intent intent = new Intent(mContext, AttractionDetailsActivity.class);
                        intent.putExtra("id", list.get(position).getCode());
                        intent.putExtra("categoryId", categoryId);
                        intent.putExtra("categoryTitle", categoryTitle);
                        intent.putExtra("ETIPS_PREFIX",list.get(position).getETIPS_TYPE());
                        ((Activity) mContext).startActivity(intent);
                    } else {

                        // Remaining case is preference off with a web URL present. It opens like
                        // the first branch, but with getWebURL.
                        Intent intent = new Intent(mContext, ToursWebViewActivity.class);
                        String toursURL = Utils.appendURL(mContext, list.get(position).getWebURL());
                        intent.putExtra("url", toursURL);
                        intent.putExtra("title", list.get(position).getShortTitle());
                        if (Utils.showHeader(list.get(position).getWebURL()))
                            intent.putExtra("isHideTitleBar", true);
                        else {
                            intent.putExtra("isHideTitleBar", false);
                        }
                        mContext.startActivity(intent);

                    }
                }
            });

        // get & load the thumbnail image
        try {
            // Clearing first stops a recycled row from showing the previous item's picture while
            // the new one loads.
            holder.attractionImg.setImageBitmap(null);
            String imageFileName = list.get(position).getThumbnailHiResURL().replace("/", "_");
            String path = mContext.getFilesDir() + "/" + imageFileName;

            File file = new File(path);

            // An existing file is loaded from disk. Otherwise Utils.getPicture is given the file
            // name, the URL and the view.
            if (file.exists())
            {
                Picasso.get().load(file).fit().centerCrop().into(holder.attractionImg);

            } else {
                Utils.getPicture(mContext, imageFileName, list.get(position).getThumbnailHiResURL(), holder.attractionImg, true, null);
            }
        }catch (Exception e){
            // Any failure above, such as a null thumbnail URL, falls back to Picasso loading the
            // URL straight into the view.
            e.printStackTrace();
            Picasso.get().load(list.get(position).getThumbnailHiResURL()).fit().centerCrop().into(holder.attractionImg);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the slot rather than the item.
        return position;
    }
}
