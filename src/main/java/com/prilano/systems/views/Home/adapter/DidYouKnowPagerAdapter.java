/*
 * Binds "did you know" cards in a RecyclerView. Each row shows a title, a description, a "n/total"
 * counter, an image and navigation arrows. The arrows call smoothScrollToPosition on the
 * RecyclerView passed to the constructor, so that must be the view this adapter is attached to.
 * The click listeners capture the position from bind time and read the list when clicked.
 */
package com.prilano.systems.views.Home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilano.systems.R;
import com.prilano.systems.model.DidYouKnow;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DidYouKnowPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<DidYouKnow> list;
    private String categoryTitle;
    private String categoryId;

    /**
     * The RecyclerView that the arrow clicks scroll. It is held by the adapter rather than found
     * from the holder.
     */
    RecyclerView rvDidYouKnow;

    public DidYouKnowPagerAdapter(Context mContext, List<DidYouKnow> list, String categoryTitle,RecyclerView rvDidYouKnow) {
        this.mContext = mContext;
        this.list = list;
        this.categoryTitle = categoryTitle;
        this.rvDidYouKnow = rvDidYouKnow;
    }
    /**
     * Looks up each row's child views once when the row is inflated, so binding does not search
     * the tree again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView mIvImage;
        LinearLayout mLinArrow;
        ImageView mIvArrow;
        TextView mTvPage;
        TextView mTvDesc;
        TextView mTvTitle;
        ImageView mIvArrowLeft;

        public MyViewHolder(View itemView) {
            super(itemView);
            mIvArrow = (ImageView) itemView.findViewById(R.id.ivArrow);
            mIvArrowLeft= (ImageView) itemView.findViewById(R.id.ivLeftArrow);
            mLinArrow = (LinearLayout) itemView.findViewById(R.id.linViewArrow);
            mTvPage = (TextView) itemView.findViewById(R.id.tvPage);
            mTvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            mIvImage = (ImageView) itemView.findViewById(R.id.ivImage);
            mTvDesc = (TextView) itemView.findViewById(R.id.tvDesc);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_did_you_know, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.mTvTitle.setText(list.get(position).getTitle());
        myViewHolder.mTvDesc.setText(list.get(position).getDesc());
        // Integer addition happens before string joining, so position 2 of a 5-item list shows
        // "3/5".
        myViewHolder.mTvPage.setText(position + 1 + "/" + list.size());

        // Both arrows are hidden first because holders are recycled and may still show arrows from
        // an earlier binding.
        myViewHolder.mIvArrowLeft.setVisibility(View.GONE);
        myViewHolder.mIvArrow.setVisibility(View.GONE);


        // The last-position test comes first, so a one-item list, where position 0 is also last,
        // shows only the left arrow. Its click does nothing because of the position != 0 check.
        if (list.size() - 1 == position) {  //last position
            myViewHolder.mIvArrowLeft.setVisibility(View.VISIBLE);

        } else if (position == 0) { //first position
            myViewHolder.mIvArrow.setVisibility(View.VISIBLE);

        } else {
            myViewHolder.mIvArrowLeft.setVisibility(View.VISIBLE);
            myViewHolder.mIvArrow.setVisibility(View.VISIBLE);
        }

        myViewHolder.mIvArrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards the first position, which has no earlier item to scroll to.
                if (position != 0) {
                    rvDidYouKnow.smoothScrollToPosition(position - 1);
                }

            }
        });
        // NO_CACHE makes Picasso skip its memory cache, so the image is decoded again on every
        // bind.
        Picasso.get().load(list.get(position).getImage()).fit().centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE).into(myViewHolder.mIvImage);

        myViewHolder.mLinArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last item the arrow area goes back one instead of forward, since there is
                // no next item. A single item is both first and last, so it stays put.
                if (list.size() - 1 == position) {  //last position
                    if (position != 0) {
                        rvDidYouKnow.smoothScrollToPosition(position - 1);
                    }

                } else {
                    // Any position other than the last scrolls forward by one.
                    rvDidYouKnow.smoothScrollToPosition(position + 1);

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids equal positions, so an item's id changes if the list is reordered.
        return position;
    }
}
