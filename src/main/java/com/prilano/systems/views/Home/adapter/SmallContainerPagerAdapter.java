/*
 * Fills a ViewPager with small image tiles from a list of database image records, each titled by
 * its alias. A page loads its image from the app's files directory when a file of that name
 * exists. Otherwise it builds a thumbnail URL from the prefix, node id and file name and hands
 * that URL, with the page's progress bar, to Utils.getPicture. Tapping the image opens
 * DisplayTextActivity with the record's details. isViewFromObject and destroyItem cast the page to
 * LinearLayout, so the row layout's root must be one.
 */
package com.prilano.systems.views.Home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.prilano.systems.R;
import com.prilano.systems.WorlContainer.DatabaseImageModel;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.Home.DisplayTextActivity;

import java.io.File;
import java.util.List;

public class SmallContainerPagerAdapter extends PagerAdapter {

    private List<DatabaseImageModel> list;
    private Context mContext;
    /**
     * The prefix is both a segment of the remote thumbnail path and an extra passed to the text
     * screen.
     */
    private String prefix;

    public SmallContainerPagerAdapter(Context context, String prefix, List<DatabaseImageModel> imageModels) {
        mContext = context;
        list = imageModels;
        this.prefix = prefix;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (LinearLayout) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.small_image_row_item, container, false);
        // Added before binding, so a binding error cannot leave the page out of the container.
        container.addView(view);
        try {
            ImageView itemImageView = view.findViewById(R.id.IvSmallImage);
            TextView tvSmallTitle = view.findViewById(R.id.TvSmallTitle);
            ProgressBar progressBar = view.findViewById(R.id.progressBar);

            // Only the image view takes taps, not the whole page, and the record is read from the
            // current list at the captured position when tapped.
            itemImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String alias = list.get(position).getAlias();
                    String nodeId = list.get(position).getNode_id();
                    String file = list.get(position).getFile();
                    String name = list.get(position).getName();
                    Intent intent = new Intent(mContext, DisplayTextActivity.class);
                    intent.putExtra("alias", alias);
                    intent.putExtra("nodeId", nodeId);
                    intent.putExtra("name", name);
                    intent.putExtra("prefix", prefix);
                    intent.putExtra("image", file);
                    mContext.startActivity(intent);
                }
            });

            tvSmallTitle.setText(list.get(position).getAlias());

            // The record's file name is used as-is as the local file name, with no flattening of
            // slashes.
            String tag = list.get(position).getFile();
            String image_path = mContext.getFilesDir() + "/" + tag;
            File f = new File(image_path);
            if (f.exists()) {
                // With the file on disk the spinner is hidden at once; on the remote path the
                // progress bar is handed to Utils.getPicture instead.
                progressBar.setVisibility(View.INVISIBLE);
                Glide.with(mContext)
                        .load(image_path)
                        .fitCenter()
                        .into(itemImageView);

            } else {

                // With prefix "p", node id "7" and file "a.png", the URL is SMALL_THUMBNAILS_URL
                // followed by "p/7/a.png".
                String url = Constants.SMALL_THUMBNAILS_URL + prefix + "/" +
                        list.get(position).getNode_id() + "/" + list.get(position).getFile();

                Utils.getPicture(mContext, list.get(position).getFile(), url, itemImageView, false, progressBar);
            }
            // Any exception is dropped without logging; the page stays partly bound.


        } catch (Exception e) {
        }

        return view;
    }

    /**
     * There is no getPageWidth override, so each tile takes the full pager width, the PagerAdapter
     * default of 1.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
