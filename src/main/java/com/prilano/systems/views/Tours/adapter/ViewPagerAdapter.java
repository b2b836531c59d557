/*
 * Supplies one page per image URL to a ViewPager. Each page inflates row_image_pager and has
 * Picasso load its URL with a placeholder, fitted and centre-cropped. A tap on a page starts
 * ImageViewerActivity with the whole URL list and the tapped index. The adapter adds and removes
 * its page views in the container itself, and each view is also the key object the pager tracks.
 */
package com.prilano.systems.views.Tours.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.prilano.systems.R;
import com.prilano.systems.views.Tours.ImageViewerActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Header images of the tour details screen; tapping one opens it full screen in
 * ImageViewerActivity at its position ("pos" travels as a String).
 */
public class ViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<String> imageUrls;

    public ViewPagerAdapter(Context context, ArrayList<String> imageUrls) {
        mContext = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // attachToRoot is false because the view is added below with addView, and the pager needs
        // this view, not the container, as the returned key.
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_image_pager, container, false);
        ImageView imageView = view.findViewById(R.id.ivPagerImage);
        Picasso.get().load(imageUrls.get(position)).placeholder(R.drawable.tours_placeholder)
                .fit().centerCrop().into(imageView);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ImageViewerActivity.class);
                intent.putExtra("images", imageUrls);
                // The whole list is sent so the viewer can page through every image. The index
                // travels as a String, so a reader must parse it and cannot use getIntExtra.
                intent.putExtra("pos", String.valueOf(position));
                mContext.startActivity(intent);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
