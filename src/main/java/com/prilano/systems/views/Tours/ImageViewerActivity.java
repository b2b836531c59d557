/*
 * Shows a swipeable gallery of images. onCreate sets the layout and the status-bar window flags,
 * then initializeViews wires the back control and fills a ViewPager from the launching intent. The
 * "images" extra supplies the image URLs, and the "pos" extra, a decimal string, picks the first
 * page shown. The adapter passes an image URL back through a GalleryInterface callback, and that
 * URL is kept in imgUrl.
 */
package com.prilano.systems.views.Tours;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.prilano.systems.R;
import com.prilano.systems.interfaces.GalleryInterface;
import com.prilano.systems.views.BaseActivity;
import com.prilano.systems.views.Tours.adapter.ImageViewerAdapter;

import java.util.ArrayList;

public class ImageViewerActivity extends BaseActivity {

    /**
     * Holds the last URL passed back by the adapter's imagePositon callback, which is the only
     * place that writes it.
     */
    private String imgUrl;
    private ViewPager pager;
    private ArrayList<String> imgUrlsArray = new ArrayList<>();
    private ImageViewerAdapter mAdapterImageViewer;
    RelativeLayout back_arrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        Window window = getWindow();
        // Drawing the system bar backgrounds while clearing translucent status lets the window
        // colour its own status bar instead of laying content under a translucent one.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initializeViews();
    }

    /**
     * initialize all views and widget
     */
    private void initializeViews() {
        back_arrow = findViewById(R.id.layout_back);
        back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        pager = findViewById(R.id.pager_image_viewer);

        Intent intent = getIntent();
        if (intent != null) {
            // The "pos" extra arrives as a string and must hold a decimal number; for example "2"
            // opens the third page, because ViewPager items count from zero.
            int imgPos = Integer.parseInt(intent.getStringExtra("pos"));

            // The adapter receives null when no "images" extra was sent.
            imgUrlsArray = (ArrayList<String>) getIntent().getSerializableExtra("images");
            mAdapterImageViewer = new ImageViewerAdapter(ImageViewerActivity.this, imgUrlsArray, new GalleryInterface() {
                @Override
                public void imagePositon(String imgUrl) {
                    ImageViewerActivity.this.imgUrl = imgUrl;
                }
            });
            pager.setAdapter(mAdapterImageViewer);
            // This runs after setAdapter so the pager already knows how many items exist when it
            // jumps to imgPos.
            pager.setCurrentItem(imgPos);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
