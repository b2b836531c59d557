/*
 * Shows each matching tile map as a row with a fixed map icon, a fixed map background and the
 * map's title. A tap passes the bound position to the listener, which looks the map's image path
 * up in its own parallel list. That list has to be in the same order as the list held here.
 */
package com.prilano.systems.views.GlobalSearch.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilano.systems.R;
import com.prilano.systems.model.MetroMapMore;
import com.prilano.systems.views.MetroMaps.adapter.MetroMapListAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid of tile map search results, the list twin of SearchTileMapPagerAdapter. Clicks are
 * forwarded to the MetroMapListAdapter listener with the grid position.
 */
public class SearchTileMapListAdapter extends RecyclerView.Adapter<SearchTileMapListAdapter.MyViewHolder> {

    private Context context;
    private List<MetroMapMore.Maps> mapsListData;
    /**
     * Uses the click interface of the metro map list, so the same listener type serves both lists.
     */
    private MetroMapListAdapter.OnItemClickListener onItemClickListener;

    public SearchTileMapListAdapter(Context context, List<MetroMapMore.Maps> mapsList, MetroMapListAdapter.OnItemClickListener onItemClickListener) {
        this.context = context;
        this.mapsListData = mapsList;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the row layout of the places results, so both result grids look alike.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_poi_search_item_row, parent, false);
        return new MyViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Both images are bundled drawables; only the title changes between rows.
        Picasso.get().load(R.drawable.ic_search_maps).into(holder.ivSearchCategory);
        Picasso.get().load(R.drawable.ic_map_background).fit().centerCrop().into(holder.ivImage);
        // Titles may contain HTML markup, which Html.fromHtml turns into styled text.
        if (mapsListData.get(position).getTitle() != null) {
            holder.tvTitle.setText(Html.fromHtml(mapsListData.get(position).getTitle()));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured when this row was bound.
                onItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the list given to the constructor.
        return mapsListData.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView ivImage;
        TextView tvTitle;
        ImageView ivSearchCategory;

        public MyViewHolder(View view) {
            super(view);
            ivImage = view.findViewById(R.id.attraction_img);
            tvTitle = view.findViewById(R.id.attraction_name);
            ivSearchCategory = view.findViewById(R.id.ivSearchCategory);
        }
    }
}
