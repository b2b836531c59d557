/*
 * Binds a list of image URLs to a RecyclerView, one image per row loaded by Picasso. A tap on any
 * row launches ImageViewerActivity with the whole list and the tapped index.
 */
package com.prilano.systems.views.Tours.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilano.systems.R;
import com.prilano.systems.views.Tours.ImageViewerActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Horizontal strip of the travellers' photos on the tour details screen; tapping one opens the
 * whole strip in ImageViewerActivity at that photo ("pos" travels as a String).
 */
public class HorzintalImagesAdapter extends RecyclerView.Adapter<HorzintalImagesAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Kept by reference and read on every bind and tap, so any change to it needs a notify call on
     * the adapter.
     */
    private ArrayList<String> imageUrls;

    public HorzintalImagesAdapter(Context context, ArrayList<String> imageUrls) {
        mContext = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_horizontal_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // fit() waits until the ImageView is measured and scales the download to it; the
        // placeholder shows until the load is done.
        Picasso.get().load(imageUrls.get(position)).placeholder(R.drawable.tours_placeholder)
                .fit().centerCrop().into(holder.imageView);
        // A new listener is set on every bind and replaces the one the recycled row had, so a
        // reused view always opens its current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ImageViewerActivity.class);
                intent.putExtra("images", imageUrls);
                // Index 2 travels as "2", and the viewer gets the full list rather than only the
                // tapped image.
                intent.putExtra("pos", String.valueOf(position));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // imageUrls must not be null; an empty list shows no rows.
        return imageUrls.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.ivUserPhoto);
        }
    }
}
