/*
 * Shows a booking page in a WebView with back and forward arrows and a share button. onCreate
 * reads the "url" extra and loads it through MyWebViewClient. MyWebViewClient keeps link clicks
 * inside the WebView and, after each page finishes, updates the arrows and injects a style element
 * that hides parts of the site's navigation. Sharing sends the url as plain text and logs an
 * analytics share event first.
 */
package com.prilano.systems.views.Tours;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.prilano.systems.R;
import com.prilano.systems.views.BaseActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

public class WebViewActivity extends BaseActivity {
    RelativeLayout back_arrow;
    ProgressBar progressBar;
    /**
     * Used only by trackShareEvent to log the share.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    String url;
    WebView webView;
    private ImageView ivBackPrevious, ivNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_book_now);
        progressBar = findViewById(R.id.progressBar);
        ivBackPrevious = findViewById(R.id.ivBackPrevious);
        ivNext = findViewById(R.id.ivNext);
        back_arrow = findViewById(R.id.backlayout);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        ImageView ivShare = findViewById(R.id.ivShare);
        back_arrow = findViewById(R.id.backlayout);
        webView = findViewById(R.id.webView);
        back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareUrl();
            }
        });
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");
        }

        ivBackPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        // Scale 1, together with overview mode and a wide viewport, makes the page open zoomed out
        // to fit the screen width.
        webView.setInitialScale(1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadUrl(url);
        // The progress bar stays visible until onPageFinished hides it.
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Share url
     */
    private void shareUrl() {
        try {
            // The event is logged before the chooser opens, so a tap is counted even if the user
            // picks no app.
            trackShareEvent();
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(sharingIntent, "Share"));

        } catch (Exception e) {

        }
    }

    /**
     * Logs a standard share event with the page url as item id and a method label from string
     * resources.
     */
    private void trackShareEvent() {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "share");
        params.putString(FirebaseAnalytics.Param.ITEM_ID, url);
        params.putString(FirebaseAnalytics.Param.METHOD, getString(R.string.share_anaylytics_event_name));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, params);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The link is loaded here, so true keeps the WebView from loading it a second time.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            // Builds a script that picks its CSS by page. URLs containing selectPaxAndDate.php
            // also hide .pax-back-button; all other pages hide only the hamburger count, menu and
            // search header.
            StringBuilder script = new StringBuilder();
            script.append("var etips_style = document.createElement('style');");
            script.append("var url = window.location.href;");
            script.append("if(url.indexOf('selectPaxAndDate.php') !== -1){");
            script.append("var css = '#hamburgerCount {display: none}");
            script.append(".menu {display: none}");
            script.append(".search-header {display: none}");
            script.append(".pax-back-button {display: none}';");
            script.append("}else{");
            script.append("var css = '#hamburgerCount {display: none}");
            script.append(".menu {display: none}");
            script.append(".search-header {display: none}';");
            script.append("}");
            script.append("etips_style.innerHTML = css;");
            script.append("document.body.appendChild(etips_style);");
            try {
                if (view != null) {
                    // The arrows are enabled and tinted white or colorDisable to match what the
                    // history allows.
                    ivBackPrevious.setEnabled(view.canGoBack());
                    ivNext.setEnabled(view.canGoForward());
                    ImageViewCompat.setImageTintList(ivBackPrevious, ColorStateList.valueOf(ContextCompat.getColor(WebViewActivity.this, view.canGoBack() ? R.color.white : R.color.colorDisable)));
                    ImageViewCompat.setImageTintList(ivNext, ColorStateList.valueOf(ContextCompat.getColor(WebViewActivity.this, view.canGoForward() ? R.color.white : R.color.colorDisable)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Loading a javascript: URL runs the script inside the loaded page. Because it runs
            // after every finished load, the styles are reapplied on each navigation.
            view.loadUrl("javascript:" + script.toString());

        }
    }
}
