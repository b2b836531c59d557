/*
 * Binds a RecyclerView list of tours and adds one loading row after the last tour when the list
 * length is a non-zero multiple of ten. footerAdded is the shared switch. addFooterInResponse sets
 * it from each new list, setFooter can override it, and getItemCount and getItemViewType both read
 * it, so the footer sits at position tourListData.size(). onBindViewHolder fills in the title, the
 * price in the preferred currency, the reviews and the rating, routes taps to a web view or the
 * native details screen, and loads the thumbnail from the files directory or through
 * Utils.getPicture. setResponse swaps the list and recomputes the flag but sends no change
 * notification, so the caller has to notify the adapter afterwards.
 */
package com.prilano.systems.views.Home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ToursListAdapter extends RecyclerView.Adapter<ToursListAdapter.MyViewHolder> {
   /* [START Declaration]*/
    private Context context;
    /**
     * The list is kept by reference and read both when binding and again when a row is tapped.
     */
    List<Datum> tourListData;
    private String categoryId;
    private String categoryTitle;
    private boolean footerAdded;

    /*[END Declaration]*/

    /*[START ToursListAdapter_constructor]**/
    public ToursListAdapter(Context context, List<Datum> listData, String categoryId, String categoryTitle) {
        // Note the argument order: the category id comes before the title, the reverse of
        // NewToursPagerAdapter.
        this.context = context;
        tourListData = listData;
        addFooterInResponse(listData);
        this.categoryTitle = categoryTitle;
        this.categoryId = categoryId;
    }/*[END ToursListAdapter_constructor]**/

    /*[START ToursListAdapter_setResponse]**/
    public void setResponse(List<Datum> listData) {
        tourListData = listData;
        addFooterInResponse(listData);
    } /*[END ToursListAdapter_setResponse]**/

    /*[START ToursListAdapter_addFooterInResponse]**/
    private void addFooterInResponse(List<Datum> listData) {
        // For example, 20 tours set the flag and give 21 rows, while 15 or 0 tours clear it; each
        // call overwrites any value set through setFooter.
        if (listData.size() > 0) {
            if (listData.size() % 10 == 0) {
                footerAdded = true;
            } else {
                footerAdded = false;
            }
        } else {
            footerAdded = false;
        }
    }
    /*[END ToursListAdapter_addFooterInResponse]**/

    private class VIEW_TYPES {
        /**
         * getItemViewType only ever returns Normal or Footer.
         */
        public static final int Header = 1;
        public static final int Normal = 2;
        public static final int Footer = 3;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        /*[START Declaration]*/
        ImageView attractionImg;
        TextView attractionName, mTvPrice, mTvDetails;
        RatingBar mRatingBar;
        TextView mTvToursCurrency;
        LinearLayout mLinRatingBar;

        /*[START MyViewHolder_constructor]*/
        public MyViewHolder(View view) {
            super(view);
            attractionImg = view.findViewById(R.id.attraction_img);
            attractionName = view.findViewById(R.id.attraction_name);
            mTvPrice = view.findViewById(R.id.tvPrice);
            mTvDetails = view.findViewById(R.id.tvDetails);
            mRatingBar = view.findViewById(R.id.ratingBar);
            mTvToursCurrency = view.findViewById(R.id.txtToursCurrency);
            mLinRatingBar = view.findViewById(R.id.linRatingBar);
        }/*[END MyViewHolder_constructor]*/
    }/*[END Declaration]*/


    /*[START onCreateViewHolder]**/
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // The footer inflates the loading layout but still has to yield a MyViewHolder, since the
        // adapter is typed to that class.
        if (viewType == VIEW_TYPES.Footer) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_loading, parent, false);
            return new FooterViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.attraction_tours_row, parent, false);
            return new MyViewHolder(itemView);
        }
    }/*[END onCreateViewHolder]**/

    /*[START onBindViewHolder]**/
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int indexPosition) {

        // The footer row is left unbound; this also keeps the code below away from the null
        // fields of FooterViewHolder. A row without a title is bound with an empty title, so a
        // recycled holder keeps nothing of its previous tour.
        if (indexPosition >= tourListData.size())
            return;

        holder.attractionName.setText(tourListData.get(indexPosition).getTitle() == null ? "" : Html.fromHtml(tourListData.get(indexPosition).getTitle()));
        holder.mTvDetails.setText(tourListData.get(indexPosition).getReviewCount()+" "+ context.getString(R.string.reviews));
        // The preference is read on every bind, so a currency change appears on rows as they are
        // rebound.
        String changedCurrencyCode = Utils.retrivePreferencesStringValues(context,
                Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);
        String currencySymbol = Utils.getCurrencySymbol(changedCurrencyCode);
        holder.mTvPrice.setText(currencySymbol + tourListData.get(indexPosition).getPrice());
        // Unlike the price symbol source, this label shows the preferred code as stored, not the
        // tour's own code, and without upper-casing.
        holder.mTvToursCurrency.setText(context.getString(R.string.from)+" "+changedCurrencyCode);

        float rating = Float.parseFloat(String.valueOf(tourListData.get(indexPosition).getRating()));
        // Integer.valueOf throws NumberFormatException on a non-numeric review count, and nothing
        // in this method catches it.
        int reviewsCount = Integer.valueOf(tourListData.get(indexPosition).getReviewCount());
        if (reviewsCount > 0) {
            holder.mTvDetails.setVisibility(View.VISIBLE);
        } else {
            holder.mTvDetails.setVisibility(View.INVISIBLE);
        }
        // A rating of 4.5 with 0 reviews shows the stars but hides the review text; a zero rating
        // hides the whole rating row.
        if (rating != 0) {
            holder.mLinRatingBar.setVisibility(View.VISIBLE);
        } else {
            holder.mLinRatingBar.setVisibility(View.INVISIBLE);
        }
        holder.mRatingBar.setRating(rating);

        // A new listener is attached on every bind, capturing this bind's index, so a row that
        // shifts keeps its old index until it is rebound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isDisplayingNativeBookingVisator = Utils.retrivePreferencesBooleanValues(context,
                        "isdisplayingnativebookingviator", false);
                // The branch order matches the pager adapter: "gyg" records first, then the web
                // URL when the preference flag is off, then the details screen.
                if (!Utils.isStringNull(tourListData.get(indexPosition).getETIPS_TYPE()) && tourListData.get(indexPosition).getETIPS_TYPE().toLowerCase().equals("gyg")) {
                    Intent intent = new Intent(context, ToursWebViewActivity.class);
                    intent.putExtra("url", Utils.appendURL(context,tourListData.get(indexPosition).getUrl()));
                    intent.putExtra("title", tourListData.get(indexPosition).getShortTitle());
                    if (Utils.showHeader(tourListData.get(indexPosition).getUrl())) {
                        intent.putExtra("isHideTitleBar", true);
                    } else {
                        intent.putExtra("isHideTitleBar", false);
                    }
                    context.startActivity(intent);
                }
                else if (!isDisplayingNativeBookingVisator && !Utils.isStringNull(tourListData.get(indexPosition).getWebURL())) {
                    Intent intent = new Intent(context, ToursWebViewActivity.class);
                    intent.putExtra("url", Utils.appendURL(context,tourListData.get(indexPosition).getWebURL()));
                    intent.putExtra("title", tourListData.get(indexPosition).getShortTitle());
                    if (Utils.showHeader(tourListData.get(indexPosition).getWebURL())) {
                        intent.putExtra("isHideTitleBar", true);
                    } else {
                        intent.putExtra("isHideTitleBar", false);
                    }
                    context.startActivity(intent);
                }
                else {
                    Intent intent = new Intent(context, AttractionDetailsActivity.class);
                    intent.putExtra("id", tourListData.get(indexPosition).getCode());
                    // Category extras are sent only for a non-empty title that differs from the
                    // "all types" string.
                    if (!Utils.isStringNull(categoryTitle) && !categoryTitle.equals(context.getString(R.string.all_types))) {
                        intent.putExtra("categoryId", categoryId);
                        intent.putExtra("categoryTitle", categoryTitle);
                    }
                    intent.putExtra("ETIPS_PREFIX", tourListData.get(indexPosition).getETIPS_TYPE());
                    ((Activity) context).startActivity(intent);
                }
            }
        });

        try {
            // The image is cleared first so a recycled holder does not show the previous tour's
            // image while the new one loads.
            holder.attractionImg.setImageBitmap(null);
            // Slashes are flattened into the local file name, so "img/a.jpg" is looked up as the
            // files dir plus "/img_a.jpg".
            String tag = tourListData.get(indexPosition).getThumbnailHiResURL().replace("/", "_");
            String image_path = context.getFilesDir() + "/" + tag;
            File f = new File(image_path);
            if (f.exists()) {
                Picasso.get().load(new File(image_path)).fit().centerCrop()
                        .into(holder.attractionImg);
            } else {
                Utils.getPicture(context, tag, tourListData.get(indexPosition).getThumbnailHiResURL(), holder.attractionImg, true, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The fallback loads the remote URL without fit or centerCrop.
            Picasso.get().load(tourListData.get(indexPosition).getThumbnailHiResURL())
                    .into(holder.attractionImg);
        }

    }/*[END onBindViewHolder]**/

    /*[START FooterViewHolder_constructor]**/
    public static class FooterViewHolder extends MyViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }  /*[END FooterViewHolder_constructor]**/

    /*[START getItemViewType]**/
    @Override
    public int getItemViewType(int position) {
        // With 20 tours and the flag set, positions 0 to 19 are Normal and position 20 is the
        // Footer.
        if (footerAdded && position == tourListData.size())
            return VIEW_TYPES.Footer;
        else
            return VIEW_TYPES.Normal;
    }/*[END getItemViewType]**/


    /*[START getItemCount]**/
    @Override
    public int getItemCount() {
        // Must stay consistent with getItemViewType: both add the footer slot only when
        // footerAdded is true.
        if (footerAdded)
            return tourListData.size() + 1;
        else
            return tourListData.size();
    }/*[END getItemCount]**/

    public boolean isFooterAdded() {
        return footerAdded;
    }

    /*[START setFooter]**/
    public void setFooter(Boolean fValue) {
        // The value overrides the computed flag until the next setResponse; the item count changes
        // with it, so the caller must notify the adapter.
        footerAdded = fValue;
    }/*[END setFooter]**/

    @Override
    public long getItemId(int position) {
        // Ids equal adapter positions, so a row's id changes whenever rows shift.
        return position;
    }

}
