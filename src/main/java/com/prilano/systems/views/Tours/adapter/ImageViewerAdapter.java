/*
 * Serves ViewPager pages, each showing one image loaded by Picasso: a page is inflated when
 * ViewPager asks for it and removed when ViewPager discards it. setPrimaryItem tracks the current
 * page and reports each newly shown URL once to the GalleryInterface.
 */
package com.prilano.systems.views.Tours.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.prilano.systems.R;
import com.prilano.systems.interfaces.GalleryInterface;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Full-screen image pages. The list may be null (no "images" extra), which shows no page. Each time
 * a page becomes the shown one, its URL is reported through the GalleryInterface.
 */
public class ImageViewerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<String> imageUrls;
    private GalleryInterface galleryInterface;
    /**
     * -1 matches no page, so the first page shown is reported too.
     */
    private int shownPosition = -1;

    public ImageViewerAdapter(Context context, ArrayList<String> imageUrls, GalleryInterface galleryInterface) {
        mContext = context;
        this.imageUrls = imageUrls;
        this.galleryInterface = galleryInterface;
    }

    @Override
    public int getCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so the key and the view are
        // compared by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_image_viewer, container, false);
        ImageView imageView = view.findViewById(R.id.ivFullImage);
        // Loaded without fit(), so Picasso does not resize the image to the view.
        Picasso.get().load(imageUrls.get(position)).placeholder(R.drawable.tours_placeholder).into(imageView);
        container.addView(view);
        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager calls this on many layout passes for the same page; comparing with
        // shownPosition reports each change once, so the calls 0, 0, 1, 1 give two reports.
        // Without a GalleryInterface, shownPosition is not updated either.
        if (position != shownPosition && galleryInterface != null) {
            shownPosition = position;
            galleryInterface.imagePositon(imageUrls.get(position));
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added, since the key is that view.
        container.removeView((View) object);
    }
}
