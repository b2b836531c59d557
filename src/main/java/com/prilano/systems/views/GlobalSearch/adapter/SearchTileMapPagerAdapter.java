/*
 * Shows map search results as ViewPager pages that each take a third of the width. Every page
 * reuses the POI row layout with the maps icon, the map title parsed as HTML and a fixed map
 * background drawable. Tapping a page calls the supplied MetroMapListAdapter listener with the
 * page position. Pages are keyed by their CardView root, as in the POI pager. The nested
 * PaddingBackgroundColorSpan draws a padded colour block behind each line of text.
 */
package com.prilano.systems.views.GlobalSearch.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Html;
import android.text.style.LineBackgroundSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.prilano.systems.R;
import com.prilano.systems.model.MetroMapMore;
import com.prilano.systems.views.MetroMaps.adapter.MetroMapListAdapter;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class SearchTileMapPagerAdapter extends PagerAdapter {
    private Context context;
    List<MetroMapMore.Maps> mapsListData;
    /**
     * Called without a null check on tap, so callers must pass a listener.
     */
    private MetroMapListAdapter.OnItemClickListener onItemClickListener;

    public SearchTileMapPagerAdapter(Context context, List<MetroMapMore.Maps> mapsList, MetroMapListAdapter.OnItemClickListener onItemClickListener) {

        this.context = context;
        this.mapsListData = mapsList;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return mapsListData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((CardView) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View layoutView = LayoutInflater.from(context).inflate(R.layout.row_poi_search_item_row, container, false);

        try {
            ImageView ivImage = layoutView.findViewById(R.id.attraction_img);
            TextView tvTitle = layoutView.findViewById(R.id.attraction_name);
            ImageView ivSearchCategory = layoutView.findViewById(R.id.ivSearchCategory);
            Picasso.get().load(R.drawable.ic_search_maps).into(ivSearchCategory);

            // A position past the end or a null title returns the bare inflated row before the
            // click listener, image and container add are set up.
            if (position >= mapsListData.size()) {
                return layoutView;
            }
            if (mapsListData.get(position).getTitle() == null) {
                return layoutView;
            }
            // The title may hold HTML markup, which Html.fromHtml turns into styled text.
            tvTitle.setText(Html.fromHtml(mapsListData.get(position).getTitle()));

            String thumbnailPath = context.getFilesDir().getAbsolutePath() + "/" + mapsListData.get(position).getPrefix();
            File thumbnailFile = new File(thumbnailPath);

            // The whole row is the click target, and the listener gets the position in
            // mapsListData.
            layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(position);
                }
            });
            try {
                // Every map page gets the same background drawable, centre-cropped to fit the
                // image view.
                Picasso.get().load(R.drawable.ic_map_background).fit().centerCrop().into(ivImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
            container.addView(layoutView);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return layoutView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the CardView root that instantiateItem returned as the page key.
        container.removeView((CardView) object);
    }

    @Override
    public float getPageWidth(int position) {
        return (0.33F);
    }

    /**
     * Paints a solid rectangle behind the text of each line, extended by the padding on the left
     * and right and by half the padding above and below.
     */
    public class PaddingBackgroundColorSpan implements LineBackgroundSpan {
        private int mBackgroundColor;
        private int mPadding;
        private Rect mBgRect;

        public PaddingBackgroundColorSpan(int backgroundColor, int padding) {
            mBackgroundColor = backgroundColor;
            mPadding = padding;
            mBgRect = new Rect();
        }

        @Override
        public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom, CharSequence text, int start, int end, int lnum)
        {
            // The width covers only the measured text from start to end, so short lines get
            // narrower blocks.
            int width = Math.round(p.measureText(text, start, end));
            // The paint's colour is saved here and restored after drawing so the text drawn later
            // keeps its own colour.
            int paintColor = p.getColor();
            mBgRect.set(left - mPadding, top - (lnum == 0 ? mPadding / 2 : -(mPadding / 2)), left + width + mPadding, bottom + mPadding / 2);
            p.setColor(mBackgroundColor);
            c.drawRect(mBgRect, p);
            p.setColor(paintColor);
        }
    }
}
