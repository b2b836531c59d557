/*
 * Shows experience cards in a ViewPager where each page takes 60% of the pager width, so the next
 * card peeks in beside the current one. For each page, instantiateItem inflates a row, colours the
 * title strip from the adapter's colour string, and loads the card image. The image comes from a
 * copy in the app's files directory when one exists, and from Utils.getPicture otherwise. Tapping
 * a card that has HTML opens ToursWebViewActivity on that URL. The inflated row is both the page
 * view and the key object, so isViewFromObject and destroyItem work on that same view.
 */
package com.prilano.systems.views.Home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.prilano.systems.R;
import com.prilano.systems.model.BestExperienceModel;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.Tours.ToursWebViewActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class BestExperiencePagerAdapter extends PagerAdapter {

    /**
     * The list and colour are read again on every page creation and every click, so changes to the
     * list show up without rebuilding the adapter.
     */
    private Context mContext;
    private List<BestExperienceModel.Card> list;
    private String color;

    public BestExperiencePagerAdapter(Context mContext, List<BestExperienceModel.Card> list, String color) {
        this.mContext = mContext;
        this.list = list;
        this.color = color;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the row view itself, so this check is an
        // identity comparison.
        return view == (LinearLayout) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_best_experience, container, false);
        try {
            ImageView ivImage = view.findViewById(R.id.ivImage);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            LinearLayout linTextViewTitle = view.findViewById(R.id.linTextViewTitle);

            // Colours are matched ignoring case. "yellow" gives black text on yellow and "blue"
            // gives white on blue. Any other value, and a null or empty string, gives white on
            // red, so "BLUE" still gets the blue scheme.
            if(!Utils.isStringNull(color)){
                if(color.equalsIgnoreCase("yellow")){
                    tvTitle.setTextColor(Color.parseColor("#000000"));
                    linTextViewTitle.setBackgroundColor(Color.parseColor("#F8E71C"));
                }else if (color.equalsIgnoreCase("blue")){
                    tvTitle.setTextColor(Color.parseColor("#FFFFFF"));
                    linTextViewTitle.setBackgroundColor(Color.parseColor("#2E5393"));
                }else {
                    tvTitle.setTextColor(Color.parseColor("#FFFFFF"));
                    linTextViewTitle.setBackgroundColor(Color.parseColor("#DB001B"));
                }
            }else {
                tvTitle.setTextColor(Color.parseColor("#FFFFFF"));
                linTextViewTitle.setBackgroundColor(Color.parseColor("#DB001B"));
            }
            tvTitle.setText(list.get(position).getTitle());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A card whose HTML value is null or empty by Utils.isStringNull does nothing
                    // when tapped.
                    if(!Utils.isStringNull(list.get(position).getHtml())){
                        Intent intent = new Intent(mContext, ToursWebViewActivity.class);
                        intent.putExtra("url", list.get(position).getHtml());
                        intent.putExtra("title", list.get(position).getTitle());
                        intent.putExtra("isShowNavigation", false);
                        intent.putExtra("isShowShare", false);
                        intent.putExtra("isOpenUrlNewPage", true);
                        mContext.startActivity(intent);
                    }
                }
            });

            try {
                // The bitmap is cleared first so the row shows no image until the new one loads.
                ivImage.setImageBitmap(null);
                // The cached file name is the image URL with every slash turned into an
                // underscore. For example, "img/x.png" is looked up as "img_x.png" in the files
                // directory.
                String imageName = list.get(position).getImg_url().replace("/", "_");
                String path = mContext.getFilesDir() + "/" + imageName;
                File file = new File(path);
                if (file.exists()) {
                    Picasso.get().load(file).fit().centerCrop().into(ivImage);
                } else {
                    Utils.getPicture(mContext, imageName, list.get(position).getImg_url(), ivImage, true, null);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // If building the name or path throws, the image is loaded straight from its URL
                // with Picasso.
                Picasso.get().load(list.get(position).getImg_url()).fit().centerCrop().into(ivImage);
            }
            container.addView(view);
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the row layout's root to be a LinearLayout; any other root type throws
        // ClassCastException here.
        container.removeView((LinearLayout) object);
    }


    @Override
    public float getPageWidth(int position)
    {
        // Every page is 0.6 of the pager width, whatever the position.
        return(0.6f);
    }

}
