/*
 * Lays out the global search results as a vertical list of sections. Each section shows a title
 * header above a nested three-column grid, filled by a child adapter chosen by the section's kind.
 * getItemViewType turns each Global_Search_Model's flags into a view type, and onBindViewHolder
 * switches on that type to pick the tours, tile map, places or POI grid adapter. Clicks in the
 * tile map and places grids are passed on to the listeners given through
 * setTileMapItemClickListener and setPlacesItemClickListener. Those fields are read when the click
 * happens, so setting them after binding still takes effect. A section whose list is null or empty
 * hides its header and shows the progress bar instead.
 */
package com.prilano.systems.views.GlobalSearch.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilano.systems.R;
import com.prilano.systems.WorlContainer.DatabaseImageModel;
import com.prilano.systems.model.Global_Search_Model;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.OnItemClickListener;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.MetroMaps.adapter.MetroMapListAdapter;

import java.io.File;
import java.util.List;

public class GlobalSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Global_Search_Model> list;
    /**
     * Both fields may stay null; the forwarding listeners check for null before calling them.
     */
    OnItemClickListener onItemClickListenerTileMap,onItemClickListenerPlaces;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both branches inflate row_search_poi with the same holder, so the view type changes only
        // how onBindViewHolder fills the row, not its layout.
        if (viewType == VIEW_TYPES.Tours) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_poi,parent,false);
            return new ViewHolder(view);
        }
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_poi, parent,false);
        return new ViewHolder(layoutView);
    }

    public GlobalSearchAdapter(Context context, List<Global_Search_Model> groups) {
        this.context = context;
        this.list = groups;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        try {
            // Each branch first resets the visibility that a recycled holder may carry from
            // another section, then sets the title and a fresh three-column GridLayoutManager.
            if (viewHolder.getItemViewType() == VIEW_TYPES.PLACES) {
                ViewHolder holder = (ViewHolder) viewHolder;
                holder.ProgressBarTours.setVisibility(View.GONE);
                holder.mLvToursCategory.setVisibility(View.VISIBLE);
                holder.TvToursHeading.setText(list.get(i).getTitle());
                holder.linToursHeader.setVisibility(View.VISIBLE);
                holder.mRvList.setLayoutManager(new GridLayoutManager(context, 3));
                // With a null places list no new child adapter is set here, so the grid keeps
                // whatever adapter the holder already had.
                if (list.get(i).getPlacesLists() != null)
                    holder.mRvList.setAdapter(new SearchPlacesListAdapter(context, list.get(i).getPlacesLists(), new OnItemClickListener() {
                        @Override
                        public void onItemClicked(int position) {
                            // The position passed on is the index within this section's places
                            // grid, not within the outer list.
                            if (onItemClickListenerPlaces != null) {
                                onItemClickListenerPlaces.onItemClicked(position);
                            }
                        }
                    }));

                // For an empty list, for example size 0, the header is hidden and the progress bar
                // shown, while mLvToursCategory stays visible from the reset above.
                if (list.get(i).getPlacesLists() != null && list.get(i).getPlacesLists().size() != 0) {
                    holder.mLvToursCategory.setVisibility(View.VISIBLE);
                    holder.linToursHeader.setVisibility(View.VISIBLE);
                } else {
                    holder.ProgressBarTours.setVisibility(View.VISIBLE);
                    holder.linToursHeader.setVisibility(View.GONE);
                }
            } else if (viewHolder.getItemViewType() == VIEW_TYPES.MAP) {
                ViewHolder holder = (ViewHolder) viewHolder;
                holder.ProgressBarTours.setVisibility(View.GONE);
                holder.mLvToursCategory.setVisibility(View.VISIBLE);
                holder.TvToursHeading.setText(list.get(i).getTitle());
                holder.linToursHeader.setVisibility(View.VISIBLE);
                holder.mRvList.setLayoutManager(new GridLayoutManager(context, 3));
                if (list.get(i).getMapsList() != null)
                    holder.mRvList.setAdapter(new SearchTileMapListAdapter(context, list.get(i).getMapsList(), new MetroMapListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            if (onItemClickListenerTileMap != null) {
                                onItemClickListenerTileMap.onItemClicked(position);
                            }
                        }
                    }));

                if (list.get(i).getMapsList() != null && list.get(i).getMapsList().size() != 0) {
                    holder.mLvToursCategory.setVisibility(View.VISIBLE);
                    holder.linToursHeader.setVisibility(View.VISIBLE);
                } else {
                    holder.ProgressBarTours.setVisibility(View.VISIBLE);
                    holder.linToursHeader.setVisibility(View.GONE);
                }
            } else if (viewHolder.getItemViewType() == VIEW_TYPES.Tours) {
                ViewHolder holder = (ViewHolder) viewHolder;
                holder.ProgressBarTours.setVisibility(View.GONE);
                holder.mLvToursCategory.setVisibility(View.VISIBLE);
                holder.TvToursHeading.setText(list.get(i).getTitle());
                holder.mRvList.setLayoutManager(new GridLayoutManager(context, 3));
                holder.linToursHeader.setVisibility(View.VISIBLE);

                if (list.get(i).getDatum() != null)
                    holder.mRvList.setAdapter(new SearchToursListAdapter(context, list.get(i).getDatum(), list.get(i).getTitle(), String.valueOf(list.get(i).getCat_id())));

                if (list.get(i).getDatum() != null && list.get(i).getDatum().size()!=0) {
                    holder.mLvToursCategory.setVisibility(View.VISIBLE);
                    holder.linToursHeader.setVisibility(View.VISIBLE);
                } else {
                    holder.ProgressBarTours.setVisibility(View.VISIBLE);
                    holder.linToursHeader.setVisibility(View.GONE);
                }
            } else {

                // The fallback branch is used for VIEW_TYPES.Normal and binds the section's
                // DatabaseImageModel list, passing the section prefix along for thumbnail URLs.
                try {
                    ViewHolder holder = (ViewHolder) viewHolder;
                    holder.ProgressBarTours.setVisibility(View.GONE);
                    holder.mLvToursCategory.setVisibility(View.VISIBLE);
                    List<DatabaseImageModel> databaseImageModels = list.get(i).getDatabaseImageModelsList();
                    holder.TvToursHeading.setText(list.get(i).getTitle());
                    holder.linToursHeader.setVisibility(View.VISIBLE);
                    holder.mRvList.setLayoutManager(new GridLayoutManager(context, 3));
                    if (databaseImageModels != null)
                        holder.mRvList.setAdapter(new SearchPOIListAdapter(context, list.get(i).getPrefix(), databaseImageModels));

                    if (databaseImageModels != null && databaseImageModels.size() != 0) {
                        holder.mLvToursCategory.setVisibility(View.VISIBLE);
                        holder.linToursHeader.setVisibility(View.VISIBLE);
                    } else {
                        holder.ProgressBarTours.setVisibility(View.VISIBLE);
                        holder.linToursHeader.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Looks up a thumbnail in three places in turn: the app's files directory, the bundled assets
     * when the local-content preference is on, and otherwise a download through Utils.getPicture.
     * For prefix "p", node id "7" and file "a.jpg", the download URL is SEARCH_THUMBNAILS_URL
     * followed by "p/7/a.jpg".
     */
    private void loadImage(ImageView ivImage, String Prefix, DatabaseImageModel list) {

       try {
            // poi is exist in local store
            File imageFile = new File(context.getFilesDir() + "/" + list.getFile());
            String ContentFilePath = context.getFilesDir() + "/" + list.getFile();

            if (imageFile.exists()) {

                Glide.with(context).load(ContentFilePath).fitCenter().into(ivImage);
            } else {

                String file_url = Constants.SEARCH_THUMBNAILS_URL + Prefix + "/" + list.getNode_id() + "/" + list.getFile();
                String ContentFileName = list.getFile();
                // The preference defaults to false, so without a stored value the asset lookup is
                // skipped and the picture is downloaded.
                if (Utils.retrivePreferencesBooleanValues(context, Constants.KEY_IS_CONTENT_LOAD_FROM_LOCAL, false)) {
                    try {
                        // Glide fails a missing asset asynchronously, so the asset is opened first:
                        // a missing one throws here and the catch downloads the picture.
                        context.getAssets().open(Constants.world_reduced_content_folder_name + list.getNode_id() + "/" + list.getFile()).close();
                        Glide.with(context).load(Uri.parse("file:///android_asset/" + Constants.world_reduced_content_folder_name + list.getNode_id() + "/" +list.getFile())).fitCenter().into(ivImage);
                    } catch (Exception e) {
                        Utils.getPicture(context, ContentFileName, file_url, ivImage, false, null);
                    }
                } else {
                    Utils.getPicture(context, ContentFileName, file_url, ivImage, false, null);
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give a count of 0, so getItemViewType is never reached for a
        // null list.
        if (list != null && list.size() > 0)
            return list.size();
        else
            return 0;
    }

    public void setTileMapItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.onItemClickListenerTileMap = onItemClickListener;

    }
    public void setPlacesItemClickListener(OnItemClickListener onItemClickListenerPlaces)
    {
        this.onItemClickListenerPlaces = onItemClickListenerPlaces;

    }
    /**
     * Holds the header, title, progress bar and nested grid views of one row_search_poi section.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView mRvList;
        private LinearLayout linToursHeader;
        private TextView TvToursHeading;
        private LinearLayout mLvToursCategory;
        private ProgressBar ProgressBarTours;

        public ViewHolder(View itemView) {
            super(itemView);
            mRvList = itemView.findViewById(R.id.rvList);
            linToursHeader = itemView.findViewById(R.id.linToursHeader);
            TvToursHeading = itemView.findViewById(R.id.TvToursHeading);
            mLvToursCategory = itemView.findViewById(R.id.lvToursCategory);
            ProgressBarTours = itemView.findViewById(R.id.progressBarTours);

        }
    }

    /**
     * Distinct ints returned by getItemViewType; Normal is the fallback that binds the POI grid.
     */
    private class VIEW_TYPES {
        public static final int Normal = 2;
        public static final int Tours = 3;
        public static final int PLACES = 4;
        public static final int MAP = 5;

    }

    @Override
    public int getItemViewType(int position) {

        // The checks run in order, so a model flagged both as tours and as a tile map is shown as
        // tours, and places is chosen only when both earlier flags are false.
        if (list.get(position).isTours()) {
            return VIEW_TYPES.Tours;
        } else if (list.get(position).isTileMap()) {
            return VIEW_TYPES.MAP;
        }else if (list.get(position).isPlaces()) {
            return VIEW_TYPES.PLACES;
        } else {
            return VIEW_TYPES.Normal;
        }
    }

}
