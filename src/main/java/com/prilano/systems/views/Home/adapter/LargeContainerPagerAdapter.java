/*
 * Fills a ViewPager with one full-width page per DatabaseImageModel, showing the item's alias and
 * its picture. The picture is looked up in this order. First a file in the app's files directory
 * named by the item's file name. Then, when the local-content preference is set, a bundled asset
 * under the reduced-content folder. Otherwise it is downloaded through Utils.getPicture from a
 * thumbnail URL built from the prefix, node id and file name. Tapping the picture opens
 * DisplayTextActivity with the item's alias, node id, name, file name and the adapter prefix.
 */
package com.prilano.systems.views.Home.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

public class LargeContainerPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<DatabaseImageModel> list;
    private String prefix;

    /**
     * prefix is used in the thumbnail URL and passed to the text screen.
     */
    public LargeContainerPagerAdapter(Context mContext, String prefix, List<DatabaseImageModel> list) {
        this.mContext = mContext;
        this.list = list;
        this.prefix = prefix;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own row view, as returned from instantiateItem.
        return view == (LinearLayout) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The row is inflated detached and only joined to the pager by addView below.
        View view = LayoutInflater.from(mContext).inflate(R.layout.large_image_row_item, container, false);

        try {
            ImageView mIvImage = view.findViewById(R.id.IvLargeImage);
            TextView mTvText = view.findViewById(R.id.TvLargeText);
            ProgressBar progressBar = view.findViewById(R.id.progressBar);

            mIvImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Values are read from the list when the tap happens, using the position
                    // captured at page creation.
                    String name, alias, nodeId, imageFileName;

                    alias = list.get(position).getAlias();
                    nodeId = list.get(position).getNode_id();
                    imageFileName = list.get(position).getFile();
                    name = list.get(position).getName();

                    Intent intent = new Intent(mContext, DisplayTextActivity.class);
                    intent.putExtra("alias", alias);
                    intent.putExtra("nodeId", nodeId);
                    intent.putExtra("name", name);
                    intent.putExtra("prefix", prefix);
                    intent.putExtra("image", imageFileName);
                    mContext.startActivity(intent);


                }
            });

            mTvText.setText(list.get(position).getAlias());
            try {
                // The local file name is the model's file value as it stands, with no slash
                // replacement.
                String imagePath = mContext.getFilesDir() + "/" + list.get(position).getFile();
                File file = new File(imagePath);
                if (file.exists()) {

                    // A progress bar already hidden here means a picture from disk needs no
                    // loading indicator.
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    Glide.with(mContext)
                            .load(imagePath)
                            .fitCenter()
                            .into(mIvImage);
                } else {
                    // For example, prefix "p", node id "7" and file "a.jpg" give THUMBNAILS_URL
                    // followed by "p/7/a.jpg".
                    String imageUrl = Constants.THUMBNAILS_URL + prefix + "/" + list.get(position).getNode_id() + "/" + list.get(position).getFile();
                    // The download is given the same name that was looked up in the files
                    // directory above.
                    String imageNameUrl = list.get(position).getFile();
                    // bundled content is read from the app assets, otherwise it is downloaded
                    if (Utils.retrivePreferencesBooleanValues(mContext, Constants.KEY_IS_CONTENT_LOAD_FROM_LOCAL, false)) {
                        try {
                            // Glide fails a missing asset asynchronously, so the asset is opened
                            // first: a missing one throws here and the catch downloads the picture.
                            mContext.getAssets().open(Constants.world_reduced_content_folder_name + list.get(position).getNode_id() + "/" + list.get(position).getFile()).close();
                            Glide.with(mContext)
                                    .load(Uri.parse("file:///android_asset/" + Constants.world_reduced_content_folder_name + list.get(position).getNode_id() + "/" + list.get(position).getFile()))
                                    .fitCenter()
                                    .into(mIvImage);
                            // The progress bar is hidden as soon as the asset load starts, since
                            // the asset was shown to exist.
                            progressBar.setVisibility(View.GONE);
                        }catch (Exception e){
                            Utils.getPicture(mContext, imageNameUrl, imageUrl, mIvImage, false, progressBar);
                        }
                    } else {
                        Utils.getPicture(mContext, imageNameUrl, imageUrl, mIvImage, false, progressBar);
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            // The page becomes visible in the pager only once it is added here.
            container.addView(view);
        } catch (Exception e) {

        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Assumes the row root is a LinearLayout, matching the page object returned from
        // instantiateItem.
        container.removeView((LinearLayout) object);
    }


}
