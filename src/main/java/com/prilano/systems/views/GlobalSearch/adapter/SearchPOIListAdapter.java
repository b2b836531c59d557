/*
 * Fills one search section's grid with points of interest, one cell per DatabaseImageModel. Each
 * cell shows the alias as its caption and a fixed search icon. The image comes from the app's
 * files directory if present, then from the bundled assets when the local-content preference is
 * set, and otherwise is downloaded through Utils.getPicture. Tapping the image opens
 * DisplayTextActivity with the item's alias, node id, name, file and the section-wide prefix as
 * extras.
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

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilano.systems.R;
import com.prilano.systems.WorlContainer.DatabaseImageModel;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.Home.DisplayTextActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class SearchPOIListAdapter extends RecyclerView.Adapter<SearchPOIListAdapter.MyViewHolder> {

    private Context mContext;
    private List<DatabaseImageModel> list;
    /**
     * Shared by every item: it is part of each download URL and is passed on to
     * DisplayTextActivity.
     */
    private String prefix;

    public SearchPOIListAdapter(Context mContext, String prefix,List<DatabaseImageModel> imageModels) {
        this.mContext = mContext;
        this.list = imageModels;
        this.prefix = prefix;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_poi_search_item_row, parent, false);

        return new MyViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, final int position) {

        // The category icon is the same drawable for every cell and is reloaded on each bind.
        Picasso.get().load(R.drawable.ic_search_poi).into(myViewHolder.ivSearchCategory);

        // The listener captures the bind-time position and reads the list when tapped, so it shows
        // whatever item sits at that index then.
        myViewHolder.IvLargeImage.setOnClickListener(new View.OnClickListener() {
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


        myViewHolder.TvLargeText.setText(list.get(position).getAlias());

        try {

            // poi is exist in local store
            File imageFile = new File(mContext.getFilesDir() + "/" + list.get(position).getFile());
            String ContentFilePath = mContext.getFilesDir() + "/" + list.get(position).getFile();

            if (imageFile.exists()) {

                Glide.with(mContext).load(ContentFilePath).fitCenter().into(myViewHolder.IvLargeImage);
            } else {

                // The download URL nests the file under prefix and node id: prefix "p", node "7"
                // and file "a.jpg" give SEARCH_THUMBNAILS_URL followed by "p/7/a.jpg".
                String file_url = Constants.SEARCH_THUMBNAILS_URL + prefix + "/" + list.get(position).getNode_id() + "/" + list.get(position).getFile();
                String ContentFileName = list.get(position).getFile();
                // Preference off (the default) goes straight to the download; preference on tries
                // the asset folder world_reduced_content_folder_name + node id first.
                if (Utils.retrivePreferencesBooleanValues(mContext, Constants.KEY_IS_CONTENT_LOAD_FROM_LOCAL, false)) {
                    try {
                        // Glide fails a missing asset asynchronously, so the asset is opened first:
                        // a missing one throws here and the catch downloads the picture.
                        mContext.getAssets().open(Constants.world_reduced_content_folder_name + list.get(position).getNode_id() + "/" + list.get(position).getFile()).close();
                        Glide.with(mContext).load(Uri.parse("file:///android_asset/" + Constants.world_reduced_content_folder_name + list.get(position).getNode_id() + "/" + list.get(position).getFile())).fitCenter().into(myViewHolder.IvLargeImage);
                    } catch (Exception e) {
                        Utils.getPicture(mContext, ContentFileName, file_url, myViewHolder.IvLargeImage, false, null);
                    }
                } else {
                    Utils.getPicture(mContext, ContentFileName, file_url, myViewHolder.IvLargeImage, false, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it changes whenever items move.
        return position;
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list; GlobalSearchAdapter only builds this adapter when the list is
        // non-null.
        return list.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView TvLargeText;
        ImageView IvLargeImage;
        ImageView ivSearchCategory;

        public MyViewHolder(View view) {
            super(view);
            this.IvLargeImage = view.findViewById(R.id.attraction_img);
            this.TvLargeText = view.findViewById(R.id.attraction_name);
            this.ivSearchCategory = view.findViewById(R.id.ivSearchCategory);



        }
    }
}
