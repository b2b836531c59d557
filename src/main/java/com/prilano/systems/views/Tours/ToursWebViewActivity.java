/*
 * Shows a web page in an ObservableWebview with a title bar, back and forward arrows, share, and a
 * sign-in prompt, all set up from intent extras. onCreate reads "url", "title" and the flag
 * extras, then clears cache, history, form data and cookies. It then loads the URL through
 * MyWebViewClient, whose onPageFinished refreshes the arrows. For hotel pages with no logged-in
 * user, onPageFinished also posts the sign-in prompt four seconds later. A sign-in tap starts
 * LoginAct; a successful result brings a new URL and title that load three seconds later. Both
 * delayed tasks share one handler, which onDestroy clears.
 */
package com.prilano.systems.views.Tours;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.prilano.systems.R;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.BaseActivity;
import com.prilano.systems.views.LoginAct.LoginAct;
import com.prilano.systems.views.ObservableWebview;

public class ToursWebViewActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout back_arrow;
    ProgressBar progressBar;
    String url;
    ObservableWebview webView;
    TextView tvTitle, tvTitleDefault;
    ImageView ivShare, ivBackPrevious, ivNext, mIvClose, ivBackArrow;
    LinearLayout mLlSignInLayout, mLlDetails, mLlBottomButtons, mLlSignIn, mLlSignInBtn, mLlHeader;
    /**
     * When true, MyWebViewClient opens links outside the current url in a new instance of this
     * activity.
     */
    boolean isOpenUrlNewPage = false;
    /**
     * Request code that onActivityResult matches to recognise the reply from LoginAct.
     */
    public static final int REQUEST_FOR_LOGIN = 13;
    /**
     * Built during field initialisation on the main thread, so its delayed runnables run on the UI
     * thread and may touch views.
     */
    Handler handler = new Handler();
    /**
     * isHotel turns on the sign-in prompt logic. isClicked is set when the prompt is closed with
     * ivClose and allows the next downward scroll to bring the prompt back once.
     */
    boolean isHotel = false, isClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_tours);
        boolean isGYGEvent = Utils.retrivePreferencesBooleanValues(ToursWebViewActivity.this, Constants.KEY_GYG_EVENT, false);
        // The tracking event fires only when the stored preference flag is set; the flag is read
        // as false when it was never stored.
        if (isGYGEvent) {
            Utils.trackEvent(ToursWebViewActivity.this, Constants.KEY_GYG_EVENT_NAME);
        }
        progressBar = findViewById(R.id.progressBar);
        back_arrow = findViewById(R.id.backlayout);
        ivBackArrow = findViewById(R.id.back_arrow);
        ivShare = findViewById(R.id.ivShare);
        tvTitle = findViewById(R.id.tvTitle);
        ivBackPrevious = findViewById(R.id.ivBackPrevious);
        ivNext = findViewById(R.id.ivNext);
        tvTitleDefault = findViewById(R.id.tvTitleDefault);
        webView = findViewById(R.id.webView);
        mIvClose = findViewById(R.id.ivClose);
        mLlSignInLayout = findViewById(R.id.llSigninLayout);
        mLlDetails = findViewById(R.id.llDetails);
        mLlBottomButtons = findViewById(R.id.llBottomButtons);
        mLlSignIn = findViewById(R.id.llSignIn);
        mLlSignInBtn = findViewById(R.id.llSignIn1);
        mLlHeader = findViewById(R.id.llHeader);
        setClickListener();
        // The sign-in prompt starts hidden, and only the hotel logic shows it later.
        mLlSignInLayout.setVisibility(View.GONE);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");
            tvTitle.setText(bundle.getString("title"));

            if (!Utils.isStringNull(bundle.getString("title"))) {
                tvTitleDefault.setVisibility(View.GONE);
            }
            if (!Utils.isStringNull("isHotel")) {
                // getBoolean returns false when the extra is absent. Hotel pages hide share and
                // enable DOM storage; other pages show share.
                boolean isHotels = bundle.getBoolean("isHotel");
                if (isHotels) {
                    ivShare.setVisibility(View.GONE);
                    webView.getSettings().setDomStorageEnabled(true);
                    isHotel = true;
                } else {
                    ivShare.setVisibility(View.VISIBLE);
                    isHotel = false;
                }
            }

            // Each optional flag applies only when its extra is present. For isShowNavigation, an
            // explicit false hides both arrows.
            if (getIntent().hasExtra("isShowNavigation") && !bundle.getBoolean("isShowNavigation", true)) {
                ivBackPrevious.setVisibility(View.GONE);
                ivNext.setVisibility(View.GONE);
            }
            if (getIntent().hasExtra("isShowShare") && !bundle.getBoolean("isShowShare", true))
                ivShare.setVisibility(View.GONE);

            if (getIntent().hasExtra("isOpenUrlNewPage") && bundle.getBoolean("isOpenUrlNewPage", false))
                isOpenUrlNewPage = true;

            // The header is shown unless isHideTitleBar is present and true.
            if (getIntent().hasExtra("isHideTitleBar") && bundle.getBoolean("isHideTitleBar", false)) {
                mLlHeader.setVisibility(View.GONE);
            } else {
                mLlHeader.setVisibility(View.VISIBLE);
            }

        }
        // Cache, history, form data and all cookies are cleared before the real load, so each
        // launch starts without state from earlier visits.
        webView.getSettings().setAppCacheEnabled(false);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        webView.clearView();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        webView.loadUrl("about:blank");
        webView.reload();
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        // Scale 1, together with overview mode and a wide viewport, makes the page open zoomed out
        // to fit the screen width.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadUrl(url);
        // The progress bar stays visible until MyWebViewClient.onPageFinished hides it.
        progressBar.setVisibility(View.VISIBLE);
        webView.setOnScrollChangedCallback(new ObservableWebview.OnScrollChangedCallback() {
            public void onScroll(int l, int t, int oldl, int oldt) {
                // t above oldt means the content scrolled toward the end of the page; for example,
                // t 300 after oldt 120.
                if (t > oldt) {
                    if (isHotel) {
                        // The prompt returns only after the user closed it (isClicked) and is
                        // still logged out. Resetting isClicked limits this to one return per
                        // close.
                        if (!Utils.isLoggedIn(ToursWebViewActivity.this) && isClicked) {
                            mLlSignInLayout.setVisibility(View.VISIBLE);
                            mLlDetails.setVisibility(View.GONE);
                            mLlBottomButtons.setVisibility(View.VISIBLE);
                            isClicked = false;
                        }
                    }
                } else if (t < oldt) {
                    System.out.println("Swipe Down");
                }
            }
        });
    }

    /**
     * Every listener is this activity, so all taps go through onClick, which dispatches on the
     * view id.
     */
    private void setClickListener() {
        back_arrow.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivBackPrevious.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mLlSignIn.setOnClickListener(this);
        mLlSignInBtn.setOnClickListener(this);
        ivBackArrow.setOnClickListener(this);
    }

    /**
     * Share url
     */
    private void shareUrl() {
        try {
            // The shared text is the url taken from the launch extras, or the one set after login;
            // the chooser lets the user pick the receiving app.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(sharingIntent, "Share"));

        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backlayout:
            // Both the surrounding layout and the arrow icon act as back.
            case R.id.back_arrow:
                onBackPressed();
                break;
            case R.id.ivBackPrevious:
                // The arrows only step through WebView history and never leave the activity.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;

            case R.id.ivNext:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            case R.id.ivShare:
                shareUrl();
                break;
            case R.id.ivClose:
                // Setting isClicked lets the scroll callback show the prompt again on the next
                // downward scroll.
                isClicked = true;
                mLlSignInLayout.setVisibility(View.GONE);
                break;
            case R.id.llSignIn:
            case R.id.llSignIn1:
                // LoginAct is told it was opened from here, and its reply returns under
                // REQUEST_FOR_LOGIN.
                Intent intent = new Intent(ToursWebViewActivity.this, LoginAct.class);
                intent.putExtra("isFromWebView", true);
                startActivityForResult(intent, REQUEST_FOR_LOGIN);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to this request is handled; any other result leaves the page
        // untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_FOR_LOGIN) {
            if (data.getBooleanExtra("loginDone", false)) {
                mLlSignInLayout.setVisibility(View.GONE);
                // While the prompt is hidden, a plain WebViewClient replaces MyWebViewClient and
                // the current page reloads; the new page loads later in the delayed task.
                url = "";
                webView.setWebViewClient(new WebViewClient());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.clearCache(true);
                webView.clearView();
                webView.reload();
                // After login, url and title come from LoginAct's result data instead of the
                // original launch extras.
                url = data.getStringExtra("url");
                tvTitle.setText(data.getStringExtra("title"));

                if (!Utils.isStringNull(data.getStringExtra("title"))) {
                    tvTitleDefault.setVisibility(View.GONE);
                }
                if (!Utils.isStringNull("isHotel")) {
                    boolean isHotels = data.getBooleanExtra("isHotel", false);
                    if (isHotels) {
                        ivShare.setVisibility(View.GONE);
                        webView.getSettings().setDomStorageEnabled(true);
                        isHotel = true;
                    } else {
                        ivShare.setVisibility(View.VISIBLE);
                        isHotel = false;
                    }
                }
                // After three seconds, the settings and MyWebViewClient are restored and the new
                // url loads. Link handling and the hotel prompt then apply again. onDestroy
                // cancels this if the screen closes first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.setInitialScale(1);
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.getSettings().setLoadWithOverviewMode(true);
                        webView.getSettings().setUseWideViewPort(true);
                        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                        webView.setScrollbarFadingEnabled(false);
                        webView.getSettings().setAllowFileAccess(false);
                        webView.setWebViewClient(new MyWebViewClient());
                        webView.loadUrl(url);
                    }
                }, 3000);

                progressBar.setVisibility(View.VISIBLE);
            } else {
                // A reply without loginDone shows the sign-in prompt again.
                mLlSignInLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The delayed page load and sign-in prompt must not run on a closed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Decides where clicked links open and updates the arrows and hotel prompt after each load.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A link whose string contains the starting url, such as that url plus a path, loads
            // here. Any other link opens a new ToursWebViewActivity carrying only the link and the
            // current title. Because the new screen gets no isOpenUrlNewPage extra, it loads every
            // link in place.
            if (isOpenUrlNewPage) {
                if (!url.contains(ToursWebViewActivity.this.url)) {
                    Intent intent = new Intent(ToursWebViewActivity.this, ToursWebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", tvTitle.getText().toString());
                    startActivity(intent);
                    return true;
                } else {
                    view.loadUrl(url);
                    return true;
                }
            } else {
                // The link is loaded here, so true keeps the WebView from loading it a second time.
                view.loadUrl(url);
                return true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            try {
                if (view != null) {
                    // After each load, the arrows are enabled and tinted white or colorDisable to
                    // match what the history allows.
                    ivBackPrevious.setEnabled(view.canGoBack());
                    ivNext.setEnabled(view.canGoForward());
                    ImageViewCompat.setImageTintList(ivBackPrevious, ColorStateList.valueOf(ContextCompat.getColor(ToursWebViewActivity.this, view.canGoBack() ? R.color.white : R.color.colorDisable)));
                    ImageViewCompat.setImageTintList(ivNext, ColorStateList.valueOf(ContextCompat.getColor(ToursWebViewActivity.this, view.canGoForward() ? R.color.white : R.color.colorDisable)));

                }

                // For hotel pages with no logged-in user, the prompt and details appear four
                // seconds after every finished page load.
                if (isHotel) {
                    if (!Utils.isLoggedIn(ToursWebViewActivity.this)) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mLlSignInLayout.setVisibility(View.VISIBLE);
                                mLlDetails.setVisibility(View.VISIBLE);
                            }
                        }, 4000);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
