/*
 * Builds the home screen's vertical list, where each row is a heading plus a horizontally paging
 * CustomViewPager. Rows flagged as tours use the tours layout, a NewToursPagerAdapter and a "see
 * all" link to SeeAllToursActivity. Other rows use the plain layout with a
 * LargeContainerPagerAdapter or a SmallContainerPagerAdapter, chosen by the model's isSelection
 * and isSectionB flags. Each pager gets a right padding with clipToPadding off and a page margin,
 * so part of the next page shows. Holders are recycled, so every bind resets swipe, visibility,
 * height and adapter rather than relying on the inflated state.
 */
package com.prilano.systems.views.Home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilano.systems.R;
import com.prilano.systems.WorlContainer.DatabaseImageModel;
import com.prilano.systems.WorlContainer.Main_Container_Model;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.CustomViewPager;
import com.prilano.systems.views.Home.SeeAllToursActivity;

import java.util.List;

public class Main_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Main_Container_Model> list;

    public Main_Adapter(Context context, List<Main_Container_Model> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        try {
            // The tours branch always returns, normally or from its catch, so the HomeHolder cast
            // below is reached only for normal rows.
            if (holder.getItemViewType() == VIEW_TYPES.Tours) {
                ToursHolder toursHolder = (ToursHolder) holder;
                // Swipe is switched back on first because a recycled holder may have been disabled
                // by an earlier one-item row.
                toursHolder.viewPager.setSwipeEnabled(true);
                toursHolder.ProgressBarTours.setVisibility(View.GONE);
                toursHolder.mLvToursCategory.setVisibility(View.VISIBLE);


                // With no data, or exactly one page, the pager cannot be swiped.
                if (list.get(position).getDatum() == null || list.get(position).getDatum().size() == 1) {
                    toursHolder.viewPager.setSwipeEnabled(false);
                }
                toursHolder.TvToursHeading.setText(list.get(position).getTitle());
                toursHolder.TvSubHeading.setVisibility(View.GONE);
                toursHolder.TvHeading.setVisibility(View.GONE);

                toursHolder.linToursHeader.setVisibility(View.VISIBLE);

                toursHolder.TvToursSeeAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SeeAllToursActivity.class);
                        intent.putExtra("categoryId", list.get(position).getCat_id());
                        intent.putExtra("categoryName", list.get(position).getTitle());
                        context.startActivity(intent);

                    }
                });
                // With clipping off, the 30dp right padding shows part of the next page; pages are
                // 15dp apart and one page on each side is kept built.
                toursHolder.viewPager.setClipToPadding(false);
                toursHolder.viewPager.setOffscreenPageLimit(1);
                toursHolder.viewPager.setPageMargin(Utils.getPixelFromDp(context, 15));
                toursHolder.viewPager.setPadding(0, 0, Utils.getPixelFromDp(context, 30), 0);
                // A null list clears the previous adapter of a recycled holder.
                if (list.get(position).getDatum() != null) {
                    // The category id is passed to the tours adapter as a String.
                    toursHolder.viewPager.setAdapter(new NewToursPagerAdapter(context, list.get(position).getDatum(), list.get(position).getTitle(), String.valueOf(list.get(position).getCat_id())));
                } else {
                    toursHolder.viewPager.setAdapter(null);
                }

                // Without tour data the progress bar shows and the header hides; otherwise the
                // header stays visible and the progress bar stays hidden as set above.
                if (list.get(position).getDatum() != null && list.get(position).getDatum().size() != 0) {
                    toursHolder.mLvToursCategory.setVisibility(View.VISIBLE);
                    toursHolder.linToursHeader.setVisibility(View.VISIBLE);
                } else {
                    toursHolder.ProgressBarTours.setVisibility(View.VISIBLE);
                    toursHolder.linToursHeader.setVisibility(View.GONE);
                }

                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // Normal rows always get a HomeHolder from onCreateViewHolder, so this cast matches
            // getItemViewType.
            HomeHolder homeHolder = (HomeHolder) holder;
            homeHolder.viewPager.setSwipeEnabled(true);
            homeHolder.linToursHeader.setVisibility(View.GONE);
            homeHolder.TvHeading.setText(list.get(position).getTitle());

            List<DatabaseImageModel> databaseImageModelList = list.get(position).getDatabaseImageModelsList();
            homeHolder.viewPager.setClipToPadding(false);
            homeHolder.viewPager.setOffscreenPageLimit(1);
            homeHolder.viewPager.setPageMargin(Utils.getPixelFromDp(context, 15));
            homeHolder.TvSubHeading.setVisibility(View.GONE);
            homeHolder.viewPager.setPadding(0, 0, Utils.getPixelFromDp(context, 30), 0);
            // A holder recycled from a small-items row gets the layout's pager height back.
            homeHolder.viewPager.getLayoutParams().height = homeHolder.pagerHeight;
            // An empty image list clears the adapter, so a recycled holder drops its old pages.
            if (databaseImageModelList != null && databaseImageModelList.size() > 0) {

                // isSelection is checked before isSectionB, so a row with both flags gets the
                // large pager with its heading hidden.
                if (list.get(position).isSelection()) { // for large title
                    String prefixTitle = list.get(position).getPrefix();
                    homeHolder.TvHeading.setVisibility(View.GONE);
                    homeHolder.viewPager.setAdapter(new LargeContainerPagerAdapter(context, prefixTitle, list.get(position).getDatabaseImageModelsList()));
                } else if (list.get(position).isSectionB()) {  // for small items
                    // Small-item rows size the pager from the screen width. For example, 1080px
                    // wide at density 3 gives a gap of 54px and width 540 + 54 = 594. The height
                    // is 594 - 90 = 504px, and a right padding of 594 leaves each page 486px. The
                    // context must be an Activity here; otherwise the cast throws and the outer
                    // catch ends the bind.
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int deviceWidth = displaymetrics.widthPixels;
                    int gap = Utils.getPixelFromDp(context, 18);
                    int width = (deviceWidth /2) + gap;
                    ViewGroup.LayoutParams layparam = homeHolder.viewPager.getLayoutParams();
                    layparam.height = width - Utils.getPixelFromDp(context,30);
                    homeHolder.viewPager.setLayoutParams(layparam);
                    homeHolder.viewPager.setPadding(0, 0, width, 0);
                    homeHolder.TvSubHeading.setVisibility(View.VISIBLE);
                    if(!Utils.isStringNull(list.get(position).getParentTitle())){
                        homeHolder.TvHeading.setText(list.get(position).getTitle());
                        homeHolder.TvSubHeading.setVisibility(View.GONE);
                    }else{
                        homeHolder.TvHeading.setText(list.get(position).getTitle());
                        homeHolder.TvSubHeading.setVisibility(View.GONE);
                    }

                    homeHolder.TvHeading.setVisibility(View.VISIBLE);

                    String prefix = list.get(position).getPrefix();
                    homeHolder.viewPager.setAdapter(new SmallContainerPagerAdapter(context, prefix, list.get(position).getDatabaseImageModelsList()));

                } else {
                    homeHolder.TvHeading.setVisibility(View.VISIBLE);
                    String prefix = list.get(position).getPrefix();
                    homeHolder.viewPager.setAdapter(new LargeContainerPagerAdapter(context, prefix, list.get(position).getDatabaseImageModelsList()));
                }
            } else {
                homeHolder.viewPager.setAdapter(null);
            }

        } catch (Exception e) {

        }

    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        if (list != null && list.size() > 0) {
            return list.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the model's isTours flag decides the row type.
        if (list.get(position).isTours()) {
            return VIEW_TYPES.Tours;
        } else {
            return VIEW_TYPES.Normal;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPES.Normal:
                View v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_list, parent, false);
                return new HomeHolder(v1);

            case VIEW_TYPES.Tours:
                View v2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_list_tours, parent, false);
                return new ToursHolder(v2);
            // Any other type falls back to the normal row layout.
            default:
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_list, parent, false);
                return new HomeHolder(v);
        }
    }

    /**
     * Inner, non-static holder for normal rows. It keeps the pager's layout height from inflation
     * so that binding can undo the small-row resize.
     */
    public class HomeHolder extends RecyclerView.ViewHolder {

        private TextView TvHeading, TvSubHeading;
        private CustomViewPager viewPager;
        private LinearLayout linToursHeader;
        private int pagerHeight;

        public HomeHolder(View itemView) {
            super(itemView);
            try {
                // Errors during view lookup are swallowed, so a row whose layout lacks these views
                // gets a holder with null fields.
                Init(itemView);
            } catch (Exception e) {

            }
        }

        private void Init(View itemView) {
            try {
                TvHeading = (TextView) itemView.findViewById(R.id.TvHeading);
                TvSubHeading = (TextView) itemView.findViewById(R.id.TvSubHeading);
                viewPager = (CustomViewPager) itemView.findViewById(R.id.viewpager);
                linToursHeader = itemView.findViewById(R.id.linToursHeader);
                // Records the height from the layout file, which may be a MATCH_PARENT or
                // WRAP_CONTENT constant rather than a pixel size.
                pagerHeight = viewPager.getLayoutParams().height;
            } catch (Exception e) {

            }
        }
    }

    /**
     * Holder for tours rows. It also looks up the plain heading views, which binding hides, and
     * the category and progress views.
     */
    public static class ToursHolder extends RecyclerView.ViewHolder {

        private TextView TvToursHeading, TvToursSeeAll, TvSubHeading, TvHeading;
        private CustomViewPager viewPager;
        private LinearLayout mLvToursCategory, linToursHeader;
        private ProgressBar ProgressBarTours;

        public ToursHolder(View itemView) {
            super(itemView);
            TvHeading = (TextView) itemView.findViewById(R.id.TvHeading);
            TvSubHeading = (TextView) itemView.findViewById(R.id.TvSubHeading);
            viewPager = (CustomViewPager) itemView.findViewById(R.id.viewpager);

            linToursHeader = itemView.findViewById(R.id.linToursHeader);
            TvToursHeading = (TextView) itemView.findViewById(R.id.TvToursHeading);
            TvToursSeeAll = (TextView) itemView.findViewById(R.id.TvToursSeeAll);
            mLvToursCategory = (LinearLayout) itemView.findViewById(R.id.lvToursCategory);
            ProgressBarTours = (ProgressBar) itemView.findViewById(R.id.progressBarTours);
        }
    }

    /**
     * The two view type ids returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private class VIEW_TYPES {
        public static final int Normal = 2;
        public static final int Tours = 3;
    }

}
