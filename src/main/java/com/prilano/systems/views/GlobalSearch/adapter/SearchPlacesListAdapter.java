/*
 * Binds each PlacesList to a row showing a fixed POI icon, a fixed place image and the place's
 * name; only the name differs between rows. The click handler set at bind time passes that row's
 * position to the listener, which looks the place up in its own list. That list has to be the same
 * one given to this adapter.
 */
package com.prilano.systems.views.GlobalSearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilano.systems.R;
import com.prilano.systems.model.PlacesList;
import com.prilano.systems.utils.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid of place results (points of interest of the map). A tap reports the grid position to the
 * listener, which opens the place.
 */
public class SearchPlacesListAdapter extends RecyclerView.Adapter<SearchPlacesListAdapter.MyViewHolder> {

    private Context mContext;
    private List<PlacesList> list;
    /**
     * Receives the grid position of a tapped row; it is expected to be non-null, since it is
     * called without a check.
     */
    private OnItemClickListener onItemClickListener;

    public SearchPlacesListAdapter(Context mContext, List<PlacesList> list, OnItemClickListener onItemClickListener) {
        this.mContext = mContext;
        this.list = list;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_poi_search_item_row, parent, false);
        return new MyViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Both images are bundled drawables, so every row looks the same apart from its title.
        Picasso.get().load(R.drawable.ic_search_poi).into(holder.ivSearchCategory);
        Picasso.get().load(R.drawable.home_place).fit().centerCrop().into(holder.ivImage);
        holder.tvTitle.setText(list.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured when the row was bound is what gets reported.
                onItemClickListener.onItemClicked(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the list given to the constructor.
        return list.size();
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
