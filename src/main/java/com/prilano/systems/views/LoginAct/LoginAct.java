/*
 * Runs the sign-in screen, offering Facebook, Google or email-only login beside an auto-advancing
 * image slider. Each login path builds a JSON payload of the user's details in loginJsonObject,
 * stores the name and email, and swaps to a newsletter opt-in layout. The OK or no-thanks choice
 * then adds a "newsletter" flag, and the payload is Base64-encoded, hashed with SHA-1 under a
 * constant prefix and posted with Volley. A server result of "ok" records the email as "user_id"
 * and either opens NodoAct or, when opened from a web view, returns a hotel deals URL to the
 * caller. The slider's Handler, its Runnable and the page listener share currentPage and must be
 * stopped when the screen closes.
 */
package com.prilano.systems.views.LoginAct;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.prilano.systems.R;
import com.prilano.systems.app.App;
import com.prilano.systems.model.UserFacebookResponse;
import com.prilano.systems.model.loginScreenStaticModel;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.CustomSFRegularTextView;
import com.prilano.systems.views.Home.ParentActivity;
import com.prilano.systems.views.NodoAct.NodoAct;
import com.prilano.systems.views.SliderViewPager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google sign-in failures from the auto-managed client land in onConnectionFailed;
 * View.OnClickListener is implemented with an empty body, so every button below uses its own
 * listener.
 */
public class LoginAct extends ParentActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "LoginAct";
    /**
     * Request code that signInwithGoogle starts the Google intent with; onActivityResult uses it
     * to tell the Google result from results meant for the Facebook CallbackManager.
     */
    private static final int RC_SIGN_IN = 9001;
    private AccessTokenTracker accessTokenTracker;
    private CallbackManager callbackManager;
    private GoogleApiClient mGoogleApiClient;
    LinearLayout bg;
    CheckBox cbPolicy;
    SignInButton googleSignIn;
    LoginButton fbSignIn;
    LinearLayout mLvSiginButton;
    Button btn_login_email_countinue;
    EditText edtEmail;
    ImageView mIvDescription;
    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private String type = "";
    LinearLayout mLlFb;
    LinearLayout mLlGoogle;
    LinearLayout mLlEmail;
    LinearLayout mLlDetails;
    TextView tvTitleEmailLayout;
    CustomSFRegularTextView privacyPolicy;
    TextView tvSingInLater;
    Button mBtnOk;
    ImageView mIvClose;
    CheckBox mCbSpecialDeals;
    TextView mTvSpecialDeals;
    TextView mTvNoThanksDiscountEmail;
    LinearLayout mLvEmail;
    private LinearLayout mLlDots;
    SliderViewPager sliderViewPager;
    TextView mTvTitle;
    TextView mTvDescription;
    /**
     * Index of the slide on screen, shared by the UpdateSlider runnable and
     * viewPagerPageChangeListener so auto-advance carries on from wherever a manual swipe left
     * off.
     */
    private int currentPage = 0;
    private TextView[] dots;
    MyViewPagerAdapter myViewPagerAdapter;
    ArrayList<Integer> slideImages = new ArrayList<>();
    /**
     * Stays null until one of the Facebook, Google or email paths finishes; doLogin needs it set,
     * and onKeyDown treats a non-null value as "details already collected" and then ignores the
     * back key.
     */
    JSONObject loginJsonObject = null;
    ArrayList<loginScreenStaticModel> arrData = new ArrayList<>();
    /**
     * loginFullName and loginEmail are filled alongside loginJsonObject and passed to login, which
     * uses the email as the stored "user_id" and the name in the welcome toast.
     */
    String loginFullName;
    String loginEmail;
    private String email = "";
    private String password = "";
    ScrollView mScrollViewDiscountLayout;
    ScrollView mLoginScrollView;
    Handler slideImageHandler = new Handler();
    /**
     * Advances the slider once and posts itself again 3000 ms later, so one startHandler call
     * keeps it looping; with three images the page goes 0, 1, 2, and at 2 (size - 1) it jumps back
     * to 0 without animation.
     */
    final Runnable UpdateSlider = new Runnable() {
        public void run() {
            if (currentPage >= slideImages.size() - 1) {
                currentPage = 0;
                sliderViewPager.setCurrentItem(currentPage, false);
            } else {
                sliderViewPager.setCurrentItem(++currentPage, true);
            }
            // Reads the slideImageHandler field at run time, so after onPageSelected swaps in a
            // new Handler the loop continues on that one.
            slideImageHandler.postDelayed(UpdateSlider, 3000);
        }
    };
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Sent as the payload's "newsletter" value; kept as "YES"/"NO" by the deals checkbox, though
     * the OK and no-thanks buttons each overwrite it before logging in.
     */
    String isSpecialDeals = "NO";
    /**
     * Set from the "isFromWebView" extra; when true, closing the screen and a successful login go
     * back to the caller rather than starting NodoAct.
     */
    boolean isFromWebview = false;

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // arrData is a field initializer and starts empty, so this only matters if onCreate runs
        // again on the same instance; it keeps the list at exactly three entries to match the
        // three slide images.
        arrData.clear();

        bg = (LinearLayout) findViewById(R.id.bg);
        mLlFb = findViewById(R.id.llFb);
        mLlGoogle = findViewById(R.id.llGoogle);
        mLlEmail = findViewById(R.id.llEmail);
        mLlDetails = findViewById(R.id.llDetails);
        googleSignIn = (SignInButton) findViewById(R.id.google_button);
        fbSignIn = (LoginButton) findViewById(R.id.fb_button);
        mLvSiginButton = findViewById(R.id.lvSiginButton);
        btn_login_email_countinue = findViewById(R.id.btn_login_email_countinue);
        edtEmail = findViewById(R.id.edtEmail);
        tvTitleEmailLayout = findViewById(R.id.tvTitleEmailLayout);
        mIvClose = findViewById(R.id.ivClose);
        mTvSpecialDeals = findViewById(R.id.tvSpecialDeals);
        mTvNoThanksDiscountEmail = findViewById(R.id.tvNoThanksDiscountEmail);
        mLvEmail = findViewById(R.id.lvEmail);
        mLlDots = findViewById(R.id.llDots);
        sliderViewPager = findViewById(R.id.slideViewPager);
        mTvTitle = findViewById(R.id.guide_item_row_title);
        mTvDescription = findViewById(R.id.guide_item_row_description);
        mIvDescription = findViewById(R.id.ivImage);
        mCbSpecialDeals = findViewById(R.id.cbSpecialDeals);
        mScrollViewDiscountLayout = findViewById(R.id.scrollViewDiscountLayout);
        mLoginScrollView = findViewById(R.id.loginScrollView);
        mBtnOk = findViewById(R.id.btnOk);
        cbPolicy = findViewById(R.id.cb_policy);
        privacyPolicy = (CustomSFRegularTextView) findViewById(R.id.privacy_policy);
        // Opens the policy URL from string resources in whatever app handles ACTION_VIEW.
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.privacy_policy_url)));
                startActivity(intent);
            }
        });
        // Unchecking dims the three login rows to half opacity and makes them not clickable, with
        // a hint toast; checking restores them. This runs only on a checkbox click, not at
        // start-up.
        cbPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<LinearLayout> buttons = new ArrayList<>();
                buttons.add(mLlGoogle);
                buttons.add(mLlEmail);
                buttons.add(mLlFb);
                if (cbPolicy.isChecked()) {
                    for (LinearLayout button : buttons) {
                        button.setClickable(true);
                        button.setAlpha(1);
                    }
                } else {
                    for (LinearLayout button : buttons) {
                        button.setClickable(false);
                        button.setAlpha((float) 0.5);
                    }
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.hint_policy), Toast.LENGTH_SHORT).show();
                }
            }
        });


        // OK always opts in, whatever the checkbox shows, and no-thanks below always opts out;
        // both then send the collected payload.
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSpecialDeals = "YES";
                doLogin();
            }
        });

        mTvNoThanksDiscountEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSpecialDeals = "NO";
                doLogin();
            }
        });

        slideImages.add(R.drawable.loginslide_img1);
        slideImages.add(R.drawable.loginslide_img2);
        slideImages.add(R.drawable.loginslide_img3);

        // Text and icon for each slide; index i here pairs with slideImages index i in the adapter
        // and the page listener, so both lists must stay the same length.
        arrData.add(new loginScreenStaticModel(getString(R.string.title_1), getString(R.string.desc_1), R.drawable.ic_offer));
        arrData.add(new loginScreenStaticModel(getString(R.string.title_2), getString(R.string.desc_2), R.drawable.ic_trust));
        arrData.add(new loginScreenStaticModel(getString(R.string.title_3), getString(R.string.desc_3), R.drawable.ic_security));

        tvTitleEmailLayout.setText(getString(R.string.enjoy_all_app_features));

        // A true "isShowRatingPopup" extra shows the rating dialog from the parent activity
        // straight away, on top of the login screen.
        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("isShowRatingPopup")) {
                boolean isShowRatingPopup = getIntent().getBooleanExtra("isShowRatingPopup", false);
                if (isShowRatingPopup) {
                    showLovePopupDialog();
                }
            }

        }

        if (getIntent().hasExtra("isFromWebView")) {
            isFromWebview = getIntent().getBooleanExtra("isFromWebView", false);
        }

        mLlFb.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                performFbLogin();
            }
        });
        mLlGoogle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                performGoogleLogin();

            }
        });
        // viewInitialize comes after the FirebaseAuth lookup and before the Google client setup;
        // it also registers the Facebook callback that performFbLogin relies on.
        auth = FirebaseAuth.getInstance();
        viewInitialize();

        tvSingInLater = (TextView) findViewById(R.id.tv_sign_in_later);

        // Skipping sign-in stops the slider loop first so the Handler does not keep posting after
        // the screen is finished, then clears back to NodoAct in a new task.
        tvSingInLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slideImageHandler.removeCallbacks(UpdateSlider);
                Intent mainIntent = new Intent(LoginAct.this, NodoAct.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
                finish();
            }
        });


        // The dots are drawn for page 0 before the adapter is attached; later pages redraw them
        // from onPageSelected.
        addBottomDots(0);
        sliderViewPager.setOffscreenPageLimit(2);
        myViewPagerAdapter = new MyViewPagerAdapter();
        sliderViewPager.setAdapter(myViewPagerAdapter);
        sliderViewPager.setDurationScroll(500);
        sliderViewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        // The ID token requested here with the web client ID is what firebaseAuthWithGoogle later
        // turns into a Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)

                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and sends connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)

                .enableAutoManage(this /* FragmentActivity */,
                        this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        googleSignIn.setSize(SignInButton.SIZE_STANDARD);
        googleSignIn.setScopes(gso.getScopeArray());


        // Starts the first 3000 ms auto-advance; the runnable then reposts itself.
        startHandler();

        mLlEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewEmailLayout();
            }
        });

        // The close icon works in two steps: from the email form it returns to the login buttons;
        // from the buttons it either goes back to the calling web view or opens NodoAct and
        // finishes.
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLvSiginButton.getVisibility() == View.GONE) {
                    viewSignInButtonLayout();
                } else {
                    if (isFromWebview) {
                        LoginAct.this.onBackPressed();
                    } else {
                        slideImageHandler.removeCallbacks(UpdateSlider);
                        Intent mainIntent = new Intent(LoginAct.this, NodoAct.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(mainIntent);
                        finish();
                    }
                }
            }
        });

        btn_login_email_countinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                doEmailLogin();

            }
        });

        // Pressing Done on the keyboard runs the same validation as the continue button; returning
        // false lets the default IME handling go on as well.
        edtEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doEmailLogin();
                }
                return false;
            }
        });

        mCbSpecialDeals.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    isSpecialDeals = "YES";
                } else {
                    isSpecialDeals = "NO";
                }
            }
        });
        // Tapping the label toggles the checkbox, which fires the listener above and updates
        // isSpecialDeals.
        mTvSpecialDeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCbSpecialDeals.setChecked(!mCbSpecialDeals.isChecked());
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mLvSiginButton.getVisibility() == View.GONE) {
                if (loginJsonObject == null || Utils.isStringNull(loginJsonObject.toString())) {
                    viewSignInButtonLayout();
                }
            } else {
                if (isFromWebview) {
                    LoginAct.this.onBackPressed();
                } else {
                    if (loginJsonObject == null || Utils.isStringNull(loginJsonObject.toString())) {
                        slideImageHandler.removeCallbacks(UpdateSlider);
                        Intent mainIntent = new Intent(LoginAct.this, NodoAct.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(mainIntent);
                        finish();
                    }
                }
            }
            return true;
        }
        return false;
    }

    private void doEmailLogin() {
        String email = edtEmail.getText().toString().trim();

        if (Utils.isStringNull(email)) {
            showToast(getString(R.string.blank_validation_email), "long");
            edtEmail.requestFocus();
        } else if (!isValidEmail(email)) {
            showToast(getString(R.string.proper_validation_email), "long");
        } else {
            loginWithEmail(email);
        }
    }

    /**
     * The swap happens in onAnimationEnd, so the button block stays visible until its fade-out
     * finishes and only then is the email form shown and faded in.
     */
    public void viewEmailLayout() {
        Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        mLvSiginButton.startAnimation(animationFadeOut);
        animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLvSiginButton.setVisibility(View.GONE);
                mLvEmail.setVisibility(View.VISIBLE);
                Animation animationFadeIn = AnimationUtils.loadAnimation(LoginAct.this, R.anim.fade_in);
                mLvEmail.startAnimation(animationFadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Reverse of viewEmailLayout: the email form fades out, and only on its end are the sign-in
     * buttons made visible and faded in.
     */
    public void viewSignInButtonLayout() {
        Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        mLvEmail.startAnimation(animationFadeOut);
        animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLvEmail.setVisibility(View.GONE);
                mLvSiginButton.setVisibility(View.VISIBLE);
                Animation animationFadeIn = AnimationUtils.loadAnimation(LoginAct.this, R.anim.fade_in);
                mLvSiginButton.startAnimation(animationFadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Recreates the Handler when onPageSelected has nulled it, then schedules one UpdateSlider run
     * 3000 ms later.
     */
    private void startHandler() {
        if (slideImageHandler == null) {
            slideImageHandler = new Handler();
        }
        slideImageHandler.postDelayed(UpdateSlider, 3000);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The custom Facebook row delegates to the SDK LoginButton, so the callback registered in
     * viewInitialize handles the result.
     */
    void performFbLogin() {
        fbSignIn.performClick();
    }

    public static boolean isValidEmail(String target) {

        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Must run before the Facebook button is used: it creates the CallbackManager that
     * onActivityResult forwards to and registers the success, cancel and error callbacks.
     */
    void viewInitialize() {
        this.callbackManager = CallbackManager.Factory.create();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A still-valid token from earlier is logged out, and user_id cleared, so a Facebook login
        // here always goes through the full callback path.
        if (accessToken != null && !accessToken.isExpired()) {
            logout();
        }

        fbSignIn.setReadPermissions(Arrays.asList("public_profile", "email"));

        fbSignIn.registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            public void onSuccess(final LoginResult loginResult) {
                // The login result holds only a token, so a Graph "me" request fetches the listed
                // profile fields; the JSON is mapped to UserFacebookResponse with Gson, and any
                // mapping failure shows the retry toast.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            handleFacebookAccessToken(loginResult.getAccessToken(), new Gson().fromJson(object.toString(), UserFacebookResponse.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(LoginAct.this, getString(R.string.there_was_trouble_signing_please_try_again), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id, email, name, first_name, last_name, age_range, link, gender, locale, timezone, picture, updated_time, verified");
                request.setParameters(parameters);
                request.executeAsync();
                // A tracker is created on each successful login and replaces the field; onDestroy
                // stops only the last one.
                LoginAct.this.accessTokenTracker = new AccessTokenTracker() {
                    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                        LoginAct.this.updateWithToken(currentAccessToken);
                    }
                };
            }

            public void onCancel() {
                Toast.makeText(LoginAct.this, getString(R.string.you_cancelled_facebook_signup), Toast.LENGTH_SHORT).show();
            }

            public void onError(FacebookException exception) {
                Toast.makeText(LoginAct.this, getString(R.string.there_was_trouble_signing_please_try_again), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Clears the SDK session, swallowing any exception, and always blanks the stored "user_id".
     */
    public void logout() {
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setSharedPreferences("user_id", "");
    }

    private void updateWithToken(AccessToken currentAccessToken) {
    }

    @Override
    protected void onDestroy() {
        slideImageHandler.removeCallbacks(UpdateSlider);
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
        super.onDestroy();
    }

    /**
     * Reads a string from the "personaldata" preferences file, with "" as the default for a
     * missing key.
     */
    public String retrivePreferencesValues(String key) {
        return getSharedPreferences("personaldata", Context.MODE_PRIVATE).getString(key, "");
    }


    /**
     * Google results come back under RC_SIGN_IN and are handled here; every other request code
     * goes to the Facebook CallbackManager, which is how the LoginButton's result reaches its
     * registered callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                firebaseAuthWithGoogle(result.getSignInAccount());
                return;
            } else {
                Toast.makeText(this, this.getString(R.string.there_was_trouble_signing_please_try_again), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            this.callbackManager.onActivityResult(requestCode, resultCode, data);

        }
    }

    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Records "Google" in type, then launches the Google account picker.
     */
    void performGoogleLogin() {
        this.type = "Google";
        signInwithGoogle();
    }


    /**
     * Builds the Facebook payload; null profile values turn into the text "null" through the + ""
     * concatenations. If the picture chain or any getter throws, the outer catch only logs it, so
     * the opt-in layout is not shown.
     */
    private void handleFacebookAccessToken(AccessToken token, final UserFacebookResponse userFacebookResponse) {
        try {
            String firstName = userFacebookResponse.getFirstName();
            String lastName = userFacebookResponse.getLastName();
            String fullName = firstName + " " + lastName;
            email = userFacebookResponse.getEmail();
            Toast.makeText(this, "Welcome to " + getString(R.string.app_name) + " " + firstName + " " + lastName, Toast.LENGTH_LONG).show();


            JSONObject jobject = new JSONObject();

            try {
                // Each login path stamps the payload with the current epoch milliseconds, sent as
                // a string.
                long now = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
                jobject.put("id", userFacebookResponse.getId() + "");
                jobject.put("full_name", firstName + " " + lastName);
                jobject.put("gender", userFacebookResponse.getGender() + "");
                jobject.put("timestamp", now + "");
                jobject.put("loginMethod", "Facebook");
                jobject.put("link", userFacebookResponse.getLink() + "");
                jobject.put("verified", userFacebookResponse.getVerified() + "");
                jobject.put("locale", userFacebookResponse.getLocale() + "");
                jobject.put("updated_time", userFacebookResponse.getUpdatedTime() + "");
                jobject.put("bundleID", getApplicationContext().getPackageName());
                jobject.put("first_name", firstName + "");
                String url = userFacebookResponse.getPicture().getData().getUrl();
                jobject.put("profileImage", url + "");
                jobject.put("email", userFacebookResponse.getEmail() + "");
                jobject.put("last_name", lastName + "");
                jobject.put("timezone", userFacebookResponse.getTimezone() + "");
                jobject.put("platform", "Android");
                // The shared login fields are set only after every put succeeds, and only then
                // does the screen move on to the opt-in layout.
                loginFullName = fullName;
                loginEmail = email;
                loginJsonObject = jobject;
                loadOkDealsLayout();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the login scroll view, the email form and the close icon and shows the opt-in layout,
     * whose two buttons lead to doLogin.
     */
    private void loadOkDealsLayout() {
        mLoginScrollView.setVisibility(View.GONE);
        mLvEmail.setVisibility(View.GONE);
        mIvClose.setVisibility(View.GONE);
        mScrollViewDiscountLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Needs loginJsonObject set by one of the three login paths. Adds the newsletter choice,
     * Base64-encodes the trimmed JSON, strips the newlines that Base64.DEFAULT inserts every 76
     * characters, and hashes the constant prefix plus that same stripped text, so the hash matches
     * the exact "data" string sent.
     */
    private void doLogin() {
        try {
            showProgressDialog();
            System.out.println("Data Payload 1 " + loginJsonObject.toString() + " Name " + loginFullName + " Email " + loginEmail);
            loginJsonObject.put("newsletter", isSpecialDeals);
            String payload = loginJsonObject.toString();

            System.out.println("Data Payload 2 " + payload);

            payload = toBase64(payload.trim());

            payload = payload.replaceAll("\n", "");

            login(payload, encryptPassword(Constants.SECRET_STRING_LOGIN_SAVE_ETIPS.concat(payload)), loginEmail, loginFullName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the SHA-1 digest of the UTF-8 bytes as lowercase hex: 20 bytes become 40 characters.
     * If an exception is caught it returns "".
     */
    private static String encryptPassword(String password) {
        String sha1 = "";
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-1");
            crypt.reset();
            crypt.update(password.getBytes("UTF-8"));
            sha1 = byteToHex(crypt.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sha1;
    }

    /**
     * The email path has no name, so the email is used as both full name and email; a failing put
     * is ignored and whatever was added so far is still used.
     */
    private void loginWithEmail(String email) {
        JSONObject jobject = new JSONObject();

        try {
            long now = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
            jobject.put("login_email", "" + email.trim());
            jobject.put("loginMethod", "email");
            jobject.put("timestamp", "" + now);
            jobject.put("bundleID", getApplicationContext().getPackageName());
            jobject.put("platform", "Android");
        } catch (Exception e) {

        }
        loginFullName = email;
        loginEmail = email;
        loginJsonObject = jobject;
        loadOkDealsLayout();
    }

    /**
     * Formats each byte as two lowercase hex digits, with negative bytes written unsigned: 0x0a
     * gives "0a" and -1 gives "ff".
     */
    private static String byteToHex(final byte[] hash) {
        Formatter formatter = new Formatter();
        for (byte b : hash) {
            formatter.format("%02x", b);
        }
        String result = formatter.toString();
        formatter.close();
        return result;
    }

    /**
     * Turns the Google ID token into a Firebase credential and signs in. On failure a toast shows
     * and the dialog is hidden; on success the payload is built from the Google account fields
     * rather than from the Firebase user, and the opt-in layout is shown.
     */
    private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
        this.auth = FirebaseAuth.getInstance();
        showProgressDialog();
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        this.auth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (!task.isSuccessful()) {
                    Toast.makeText(LoginAct.this, getString(R.string.authentication_failed), Toast.LENGTH_SHORT).show();
                    LoginAct.this.hideProgressDialog();
                } else if (acct != null) {
                    LoginAct.this.hideProgressDialog();
                    String fullName = acct.getDisplayName();
                    String firstName = acct.getGivenName();
                    String lastName = acct.getFamilyName();
                    String email = acct.getEmail();
                    String id = acct.getId();
                    JSONObject jobject = new JSONObject();

                    try {
                        long now = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
                        jobject.put("family_name", lastName + "");
                        jobject.put("id", id + "");
                        jobject.put("email", email + "");
                        jobject.put("loginMethod", "Google");
                        jobject.put("full_name", fullName + "");
                        jobject.put("given_name", firstName + "");
                        jobject.put("timestamp", now + "");
                        jobject.put("bundleID", LoginAct.this.getApplicationContext().getPackageName());
                        jobject.put("platform", "Android");
                    } catch (Exception e) {

                    }

                    loginFullName = fullName;
                    loginEmail = email;
                    loginJsonObject = jobject;
                    loadOkDealsLayout();
                }
            }
        });
    }

    /**
     * Encodes the UTF-8 bytes with Base64.DEFAULT, whose output has line breaks, which doLogin
     * removes. It returns null only if UTF-8 were unsupported, which the Java platform rules out.
     */
    public static String toBase64(String message) {
        try {
            return Base64.encodeToString(message.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The result comes back in onActivityResult under RC_SIGN_IN.
     */
    protected void signInwithGoogle() {
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(this.mGoogleApiClient), RC_SIGN_IN);
    }

    /**
     * Restarts the two-second fade-in of the slide text block, then rebuilds one bullet TextView
     * per slide with a 25-pixel end margin. Both colour arrays are indexed by the current page, so
     * each needs at least as many entries as there are slides.
     */
    private void addBottomDots(int currentPage) {

        setAlphaAnimation(mLlDetails);

        dots = new TextView[slideImages.size()];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        mLlDots.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(38);
            dots[i].setTextColor(colorsInactive[currentPage]);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.setMarginEnd(25);
            dots[i].setLayoutParams(layoutParams);
            mLlDots.addView(dots[i]);
        }

        // Guards the highlight so an empty slide list does not index into an empty array.
        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);

    }


    /**
     * Supplies one inflated image page per entry in slideImages and removes the view again when
     * the pager drops it.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        public MyViewPagerAdapter() {
        }

        /**
         * Page 0 also writes the first slide's title, description and icon, since onPageSelected
         * does not fire for the starting page. Page 0 loads with Picasso, later pages with Glide,
         * skipping its memory cache.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            this.layoutInflater = (LayoutInflater) LoginAct.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = this.layoutInflater.inflate(R.layout.row_slide_image, container, false);
            ImageView imageViewPreview = (ImageView) view.findViewById(R.id.imgSlide);
            if (position == 0) {
                Picasso.get()
                        .load(slideImages.get(position)).into(imageViewPreview);
                mTvTitle.setText(arrData.get(0).getTitle());
                mTvDescription.setText(arrData.get(0).getDes());
                mIvDescription.setImageResource(arrData.get(0).getImage());
            } else {
                Glide.with(LoginAct.this)
                        .load(slideImages.get(position))
                        .skipMemoryCache(true)
                        .into(imageViewPreview);
            }
            container.addView(view);
            return view;
        }

        public int getCount() {
            return slideImages.size();
        }

        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Posts {"data", "hash"} to the login endpoint. On "ok" it stores personEmail as "user_id",
     * shows a welcome toast and logs an analytics login event. It then opens NodoAct, or from a
     * web view returns RESULT_OK with the stored hotel deals URL. Any other result, a parse error
     * or a network error hides the dialog and shows the login-failed toast.
     */
    public void login(final String data, String hash,  final String personEmail, final String personName) {
        JSONObject postParams = new JSONObject();

        try {
            postParams.put("data", data);
            postParams.put("hash", hash);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Constants.SERVER_URL_LOGIN, postParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null or empty response matches neither branch, so nothing further
                        // happens for it.
                        if (response != null && !response.toString().isEmpty()) {
                            try {
                                String responseStr = response.toString();
                                JSONObject jsonObject = new JSONObject(responseStr);
                                String res = jsonObject.optString("result");

                                if (res != null && !res.isEmpty() && res.equals("ok")) {
                                    setSharedPreferences("user_id", personEmail);
                                    Toast.makeText(LoginAct.this, getString(R.string.wellcome_to) + " " + getString(R.string.app_name) + " " + personName, Toast.LENGTH_LONG).show();
                                    trackLoginEvent();
                                    if (!LoginAct.this.isFromWebview) {
                                        LoginAct.this.startActivity(new Intent(LoginAct.this, NodoAct.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                                        finish();
                                    } else {
                                        // With the switch preference on, stay dates are added, for
                                        // example url + "&check_in=" + tomorrow + "&check_out=" +
                                        // the day after. If either date is null, or no link is
                                        // stored, the screen stays open.
                                        String url = Utils.retrivePreferencesStringValues(LoginAct.this, Constants.KEY_HOTELS_DEALS_LINK, "");
                                        if (!Utils.isStringNull(url)) {
                                            if (Utils.retrivePreferencesBooleanValues(LoginAct.this, Constants.SwitchSwipeLinkParamsAndroid, false)) {
                                                if (Utils.getTomorrowDate() != null && Utils.getDayAfterTomorrowDate() != null) {
                                                    Intent intent = new Intent();
                                                    intent.putExtra("loginDone", true);
                                                    intent.putExtra("url", url + "&check_in=" + Utils.getTomorrowDate() + "&check_out=" + Utils.getDayAfterTomorrowDate());
                                                    intent.putExtra("isHotel", true);
                                                    intent.putExtra("title", getString(R.string.hotels));
                                                    LoginAct.this.setResult(Activity.RESULT_OK, intent);
                                                    LoginAct.this.onBackPressed();
                                                }
                                            } else {
                                                Intent intent = new Intent();
                                                intent.putExtra("loginDone", true);
                                                intent.putExtra("url", url);
                                                intent.putExtra("isHotel", true);
                                                intent.putExtra("title", getString(R.string.hotels));
                                                LoginAct.this.setResult(Activity.RESULT_OK, intent);
                                                LoginAct.this.onBackPressed();
                                            }
                                        }
                                    }
                                    hideProgressDialog();
                                } else {
                                    hideProgressDialog();
                                    Toast.makeText(LoginAct.this, getString(R.string.login_failed), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                hideProgressDialog();
                                Toast.makeText(LoginAct.this, getString(R.string.login_failed), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                Toast.makeText(LoginAct.this, getString(R.string.login_failed), Toast.LENGTH_LONG).show();
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sent with every login post: a JSON content type, the OS name and this app's
                // package name as app ID.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("X-OS", "android");
                headers.put("X-APPID", getApplicationContext().getPackageName());
                return headers;
            }
        };

        // Adding request to request queue
        App.getInstance().addToRequestQueue(jsonObjReq, "");
    }

    /**
     * Logs the standard analytics LOGIN event with a method name taken from string resources; it
     * is called only after the server replies "ok".
     */
    private void trackLoginEvent() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, getString(R.string.login_anaylytics_event_name));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    /**
     * Fades the view's alpha from 0 to 1 over 2000 ms; addBottomDots calls it on every page
     * change, so the slide text fades in again each time.
     */
    public static void setAlphaAnimation(View view) {
        ObjectAnimator fadeInImage = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        fadeInImage.setDuration(2000);

        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(fadeInImage);
        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        mAnimationSet.start();

    }

    /**
     * Whenever a page is selected, by swipe or by auto-advance, this redraws the dots, resets the
     * auto-advance timer and shows the matching slide's title, description and icon.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        // This method will be invoked when a new page becomes selected.
        @Override
        public void onPageSelected(int position) {
            // Keeps currentPage in step with manual swipes so UpdateSlider moves on from the page
            // actually shown.
            currentPage = position;
            addBottomDots(currentPage);
            if (slideImageHandler != null) {
                // Dropping every pending message and the Handler itself, then calling
                // startHandler, restarts the 3000 ms countdown, so a swipe is never followed at
                // once by an automatic jump.
                slideImageHandler.removeCallbacksAndMessages(null);
                slideImageHandler = null;
            }

            startHandler();


            // Reads arrData at the same index as the slide, which relies on arrData and
            // slideImages both holding three entries.
            mTvTitle.setText(arrData.get(position).getTitle());
            mTvDescription.setText(arrData.get(position).getDes());
            mIvDescription.setImageResource(arrData.get(position).getImage());

        }

        // This method will be invoked when the current page is scrolled
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

}
