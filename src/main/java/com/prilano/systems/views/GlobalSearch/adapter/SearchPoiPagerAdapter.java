/*
 * Shows the same points of interest as SearchPOIListAdapter, but as ViewPager pages that each take
 * a third of the width. instantiateItem inflates a row, binds the caption, icon, click target and
 * image, adds the row to the container and returns it as the page key. isViewFromObject and
 * destroyItem cast that key to CardView, so the row layout's root must be a CardView. Image lookup
 * and the DisplayTextActivity extras follow the same order and keys as the list adapter.
 */
package com.prilano.systems.views.GlobalSearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.prilano.systems.R;
import com.prilano.systems.WorlContainer.DatabaseImageModel;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.Home.DisplayTextActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class SearchPoiPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<DatabaseImageModel> list;
    private String prefix;

    public SearchPoiPagerAdapter(Context mContext, String prefix, List<DatabaseImageModel> imageModels) {
        this.mContext = mContext;
        this.list = imageModels;
        this.prefix = prefix;
    }

    @Override
    public int getCount() {
        // Requires a non-null list, since size() is called directly.
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is the inflated root view itself, so a page matches only its own view.
        return view == ((CardView) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        // Inflated without attaching; the row is added to the container only after binding
        // succeeds.
        View layoutView = LayoutInflater.from(mContext).inflate(R.layout.row_poi_search_item_row, container, false);
        try {
            ImageView IvLargeImage = layoutView.findViewById(R.id.attraction_img);
            TextView TvLargeText = layoutView.findViewById(R.id.attraction_name);
            ImageView ivSearchCategory = layoutView.findViewById(R.id.ivSearchCategory);
            Picasso.get().load(R.drawable.ic_search_poi).into(ivSearchCategory);

            // Captures the page's position; tapping opens DisplayTextActivity with the item found
            // at that index.
            IvLargeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    DatabaseImageModel imageModel = list.get(position);
                    String alias = imageModel.getAlias();
                    String nodeId = imageModel.getNode_id();
                    String image = imageModel.getFile();
                    String name = imageModel.getName();
                    Intent intent = new Intent(mContext, DisplayTextActivity.class);
                    intent.putExtra("alias", alias);
                    intent.putExtra("nodeId", nodeId);
                    intent.putExtra("name", name);
                    intent.putExtra("prefix", prefix);
                    intent.putExtra("image", image);
                    mContext.startActivity(intent);
                }
            });

            TvLargeText.setText(list.get(position).getAlias());

            try {

                // poi is exist in local store
                File imageFile = new File(mContext.getFilesDir() + "/" + list.get(position).getFile());
                String ContentFilePath = mContext.getFilesDir() + "/" + list.get(position).getFile();

                if (imageFile.exists()) {

                    Glide.with(mContext).load(ContentFilePath).fitCenter().into(IvLargeImage);
                } else {

                    // Built only when there is no local file: SEARCH_THUMBNAILS_URL + prefix + "/"
                    // + node id + "/" + file.
                    String file_url = Constants.SEARCH_THUMBNAILS_URL + prefix + "/" + list.get(position).getNode_id() + "/" + list.get(position).getFile();
                    String ContentFileName = list.get(position).getFile();
                    if (Utils.retrivePreferencesBooleanValues(mContext, Constants.KEY_IS_CONTENT_LOAD_FROM_LOCAL, false)) {
                        try {
                            // A missing asset throws here, so the catch downloads the picture.
                            mContext.getAssets().open(Constants.world_reduced_content_folder_name + list.get(position).getNode_id() + "/" + list.get(position).getFile()).close();
                            Glide.with(mContext).load(Uri.parse("file:///android_asset/" + Constants.world_reduced_content_folder_name + list.get(position).getNode_id() + "/" + list.get(position).getFile())).fitCenter().into(IvLargeImage);
                        } catch (Exception e) {
                            Utils.getPicture(mContext, ContentFileName, file_url, IvLargeImage, false, null);
                        }
                    } else {
                        Utils.getPicture(mContext, ContentFileName, file_url, IvLargeImage, false, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached only when binding above ran without an uncaught exception; the outer catch
            // below drops any error without logging it.
            container.addView(layoutView);
        } catch (Exception e) {

        }
        return layoutView;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        // Undoes the addView in instantiateItem, using the CardView root returned as the key.
        container.removeView((CardView) object);
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 0.33 of the pager width, so about three cells are visible side by side.
        return (0.33F);
    }
}
