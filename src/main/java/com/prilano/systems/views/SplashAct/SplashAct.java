/*
 * Runs the launch screen. It loads the bundled guide content, resets a set of feature flags in
 * shared preferences and refills them from Firebase Remote Config, fetches hotel link data from
 * the server, and settles the app language. Three flags gate the exit: isCallRemoteConfig (config
 * callback done), isGetSlidePoiDetails (link request answered) and isHandlerDelayCalled (3-second
 * delay elapsed). Each of the three completion points checks the other two, so whichever finishes
 * last ensures a per-install token and then calls redirect(), which opens NodoAct and finishes the
 * splash. Offline, both network flags are set at once, so the delay alone decides when to leave.
 */
package com.prilano.systems.views.SplashAct;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilano.systems.R;
import com.prilano.systems.app.App;
import com.prilano.systems.controller.ControllerApp;
import com.prilano.systems.controller.MapsReader;
import com.prilano.systems.controller.NodeReader;
import com.prilano.systems.model.Nodo;
import com.prilano.systems.service.RatingService;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.Home.ParentActivity;
import com.prilano.systems.views.NodoAct.NodoAct;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashAct extends ParentActivity {
    /**
     * Created in onCreate and runs the 3-second delay. Its queue is cleared when a network
     * callback takes over the token step, or when the activity is destroyed.
     */
    Handler handler;
    /**
     * Passed to fetch as the minimum fetch interval in seconds. A value of 0 asks Remote Config to
     * fetch instead of serving cached values.
     */
    long cacheExpiration = 0;
    /**
     * Set by the Remote Config completion callback, whether the fetch succeeded or failed.
     * Offline, it is set at once.
     */
    boolean isCallRemoteConfig = false;
    /**
     * Set when the link request gets an answer or an error. Offline, it is set at once.
     */
    boolean isGetSlidePoiDetails = false;

    /**
     * Set when the 3-second delay fires. Any network callback that finishes after that point goes
     * on to the token step itself.
     */
    boolean isHandlerDelayCalled = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, so the splash layout
        // inflates with it.
        super.setTheme(R.style.SplashTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        // Firebase is initialized here, before FirebaseRemoteConfig.getInstance is called further
        // down.
        FirebaseApp.initializeApp(this);
        // Loads the guide synchronously on the main thread, before any request is sent.
        loadWorld();
        // These defaults are written on every launch. "is_searchbar_display_tourscreen" starts
        // true, and Remote Config can only turn it off.
        Utils.setSharedPreferences(this, Constants.KEY_IS_GET_RESPONSE_FROM_SWITCH_PROVIDER, false);
        Utils.setSharedPreferences(this, Constants.KEY_SWITCH_DYNAMIC_REFERRAL, false);
        Utils.setSharedPreferencesStringValue(this, Constants.KEY_RESPONSE_SWITCH_PROVIDER, "");
        Utils.setSharedPreferences(this, "is_searchbar_display_tourscreen", true);



        handler = new Handler();
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Offline, neither the fetch nor the link request is made.
        if(Utils.isInternetConnected(this)){
            // Builds default settings only; the fetch interval comes from cacheExpiration.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            // The fetched values are activated before the callback reads them.
            mFirebaseRemoteConfig.fetch(cacheExpiration).onSuccessTask(fetched -> mFirebaseRemoteConfig.activate()).addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    // Marked done first, so the gate checks here and in the other callbacks see it
                    // even if later parsing throws.
                    isCallRemoteConfig = true;
                    // The previous version must be read before it is reset to -1 just below,
                    // because the cache comparison at the end of this callback needs it.
                    int prevVersionApiEtips = Utils.retrivePreferencesIntValues(SplashAct.this, "ApiEtipsVersion");
                    // Every flag is reset to its default first. A failed fetch or a missing key
                    // then leaves a known value instead of one left over from an earlier launch.
                    Utils.setSharedPreferences(SplashAct.this, "UseRemoteConfigAndroid", false);
                    Utils.setSharedPreferencesIntValue(SplashAct.this, "ApiEtipsVersion", -1);
                    Utils.setSharedPreferences(SplashAct.this, "is_new_home_screen_load", false);
                    Utils.setSharedPreferences(SplashAct.this, "isdisplayingdidyouknow", false);
                    Utils.setSharedPreferences(SplashAct.this, "SwitchSwipeLinkAndroid", true);
                    Utils.setSharedPreferences(SplashAct.this, "isdisplayingnativebookingviator", false);
                    Utils.setSharedPreferences(SplashAct.this, "is_displaying_home_tours", true);
                    Utils.setSharedPreferencesIntValue(SplashAct.this, "max_node_child", -1);
                    Utils.setSharedPreferencesIntValue(SplashAct.this, "max_node_father", -1);
                    Utils.setSharedPreferencesIntValue(SplashAct.this, "max_tours_in_row", -1);
                    Utils.setSharedPreferencesStringValue(SplashAct.this, "descriptiondidyouknow", "");
                    Utils.setSharedPreferencesStringValue(SplashAct.this, "bestExpHTMLAndroid", "");
                    Utils.setSharedPreferencesStringValue(SplashAct.this, "hotelsHomeImg", "");
                    Utils.setSharedPreferencesStringValue(SplashAct.this, "web_toursection_with_usr_token", "");
                    Utils.setSharedPreferences(SplashAct.this, Constants.SwitchHotelLinkAndroid, false);
                    Utils.setSharedPreferences(SplashAct.this, Constants.SwitchSwipeLinkParamsAndroid, false);

                    long newVersionApiEtips = -1;
                    if (task.isSuccessful()) {
                        newVersionApiEtips = mFirebaseRemoteConfig.getLong("ApiEtipsVersion");
                        String useRemoteConfig = mFirebaseRemoteConfig.getString("UseRemoteConfigAndroid");
                        // Firebase returns 0 for a missing or non-numeric long, so a 0 here leaves
                        // -1 stored.
                        if (newVersionApiEtips != 0) {
                            Utils.setSharedPreferencesIntValue(SplashAct.this, "ApiEtipsVersion", (int) newVersionApiEtips);
                        }
                        // Only "YES" in any letter case turns this on. For example, "yes" counts,
                        // but "true" does not.
                        if (Utils.isStringNull(useRemoteConfig) || !useRemoteConfig.equalsIgnoreCase("YES")) {
                            Utils.setSharedPreferences(SplashAct.this, "UseRemoteConfigAndroid", false);
                        } else {
                            Utils.setSharedPreferences(SplashAct.this, "UseRemoteConfigAndroid", true);
                        }



                        try {
                            // Expects a JSON object string. A home_screen of "2", or the number 2
                            // (which getString renders as "2"), selects the new home screen.
                            // Malformed JSON skips only this flag.
                            String designView = mFirebaseRemoteConfig.getString("DesignViewAndroid");
                            if (!Utils.isStringNull(designView)) {
                                JSONObject jsonObject = new JSONObject(designView);
                                if (jsonObject.has("home_screen") && jsonObject.getString("home_screen").equals("2")) {
                                    Utils.setSharedPreferences(SplashAct.this, "is_new_home_screen_load", true);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try{
                            // Has its own try block, so a bad value here does not stop the keys
                            // that follow.
                            boolean isDynamicReferral = mFirebaseRemoteConfig.getBoolean("SwitchDynamicReferralAndroid");
                            Utils.setSharedPreferences(SplashAct.this, Constants.KEY_SWITCH_DYNAMIC_REFERRAL, isDynamicReferral);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        try{
                            String nativeBookingViator = mFirebaseRemoteConfig.getString("NativeBookingViatorAndroid");
                            if(!Utils.isStringNull(nativeBookingViator) && nativeBookingViator.equals("true")){
                                Utils.setSharedPreferences(SplashAct.this, "isdisplayingnativebookingviator", true);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        try {
                          // Any non-empty value other than "false" is both the switch and the text
                          // to show. For example, "false" keeps it off, while any other text turns
                          // it on and stores that text.
                          String descriptionDidYouKnow =  mFirebaseRemoteConfig.getString("DidYouKnowAndroid");
                          if(!Utils.isStringNull(descriptionDidYouKnow) && !descriptionDidYouKnow.equals("false")){
                              Utils.setSharedPreferences(SplashAct.this, "isdisplayingdidyouknow", true);
                              Utils.setSharedPreferencesStringValue(SplashAct.this, "descriptiondidyouknow", descriptionDidYouKnow);
                          }

                          // The keys from here on share one try block and run in order. A failure,
                          // such as Integer.parseInt on "abc" for MaxNodeChildAndroid, skips every
                          // later key, which keep the defaults set above, and also skips the
                          // rating call at the end.
                          String searchBarTourScreen = mFirebaseRemoteConfig.getString("showSearchBarTourScreen");
                            if(!Utils.isStringNull(searchBarTourScreen) && searchBarTourScreen.equals("false")){
                                Utils.setSharedPreferences(SplashAct.this, "is_searchbar_display_tourscreen", false);
                            }
                            String displayHomeTours = mFirebaseRemoteConfig.getString("ShowHomeToursAndroid");
                            if(!Utils.isStringNull(displayHomeTours) && displayHomeTours.equals("false")){
                                Utils.setSharedPreferences(SplashAct.this, "is_displaying_home_tours", false);
                            }
                           // Stored as parsed ints; an empty value leaves -1.
                           String max_node_child = mFirebaseRemoteConfig.getString("MaxNodeChildAndroid");
                            if(!Utils.isStringNull(max_node_child)){
                                Utils.setSharedPreferencesIntValue(SplashAct.this, "max_node_child", Integer.parseInt(max_node_child));
                            }
                            String max_node_father = mFirebaseRemoteConfig.getString("MaxNodeFatherAndroid");
                            if(!Utils.isStringNull(max_node_father)){
                                Utils.setSharedPreferencesIntValue(SplashAct.this, "max_node_father", Integer.parseInt(max_node_father));
                            }
                            String max_tours_in_row = mFirebaseRemoteConfig.getString("MaxToursInRowAndroid");
                            if(!Utils.isStringNull(max_tours_in_row)){
                                Utils.setSharedPreferencesIntValue(SplashAct.this, "max_tours_in_row", Integer.parseInt(max_tours_in_row));
                            }

                            // Defaults to true, and only the exact string "false" turns it off.
                            // The two switches below work the other way: they default to false,
                            // and only "true" turns them on.
                            String switch_swipe_link = mFirebaseRemoteConfig.getString("SwitchSwipeLinkAndroid");
                            if(!Utils.isStringNull(switch_swipe_link) && switch_swipe_link.equals("false")){
                               Utils.setSharedPreferences(SplashAct.this, "SwitchSwipeLinkAndroid", false);
                            }

                            String switchHotelLinkAndroid = mFirebaseRemoteConfig.getString("SwitchHotelLinkAndroid");
                            if(!Utils.isStringNull(switchHotelLinkAndroid) && switchHotelLinkAndroid.equals("true")){
                                Utils.setSharedPreferences(SplashAct.this, Constants.SwitchHotelLinkAndroid, true);
                            }
                            String SwitchSwipeLinkParamsAndroid = mFirebaseRemoteConfig.getString("SwitchSwipeLinkParamsAndroid");
                            if(!Utils.isStringNull(SwitchSwipeLinkParamsAndroid) && SwitchSwipeLinkParamsAndroid.equals("true")){
                                Utils.setSharedPreferences(SplashAct.this, Constants.SwitchSwipeLinkParamsAndroid, true);
                            }

                            String bestExpHTMLAndroid = mFirebaseRemoteConfig.getString("BestExpHTMLAndroid");
                            if(!Utils.isStringNull(bestExpHTMLAndroid)){
                                Utils.setSharedPreferencesStringValue(SplashAct.this, "bestExpHTMLAndroid", bestExpHTMLAndroid);
                            }

                            String hotelsHomeImgAndroid = mFirebaseRemoteConfig.getString("HotelsHomeImgAndroid");
                            if(!Utils.isStringNull(hotelsHomeImgAndroid)){
                                Utils.setSharedPreferencesStringValue(SplashAct.this, "hotelsHomeImg", hotelsHomeImgAndroid);
                            }
                            String webtoursection_with_usr_token = mFirebaseRemoteConfig.getString("WebTourSection_With_Usr_Token");
                            if(!Utils.isStringNull(webtoursection_with_usr_token)){
                                Utils.setSharedPreferencesStringValue(SplashAct.this, "web_toursection_with_usr_token", webtoursection_with_usr_token);
                            }

                            // Passes the raw value on. Only the exact string "false" keeps the
                            // rating service from starting.
                            String dialogRatingAndroid = mFirebaseRemoteConfig.getString("DialogRatingAndroid");
                            appRatingDialogManage(dialogRatingAndroid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else{
                        // A failed fetch is treated like a missing key, so the rating service can
                        // still start.
                        appRatingDialogManage(null);
                    }

                    // The stored version is -1 after a failed fetch or without a version. The cache
                    // is cleared when it differs from the previous one. For example, prev 5 and
                    // new 5 keeps the cache, while prev 5 and new 7 clears it.
                    if (prevVersionApiEtips != Utils.retrivePreferencesIntValues(SplashAct.this, "ApiEtipsVersion")) {
                        Utils.deleteCache(SplashAct.this);
                    }

                    // Remote Config is the last of the three to finish on this path: the delay has
                    // already fired and the link request has answered, so this callback does the
                    // token step.
                    if(isHandlerDelayCalled && isGetSlidePoiDetails){

                        if(handler != null){
                            // Clears anything still queued on the handler; the delayed runnable
                            // has already run.
                            handler.removeCallbacksAndMessages(null);
                        }

                        // The stored value is the whole JSON response of the token request, and a
                        // usable one has a non-empty "token" field. Without one, a new token is
                        // requested, and that request ends in redirect().
                        if(!Utils.isStringNull(Utils.retrivePreferencesStringValues(SplashAct.this, "unique_user_token", ""))){
                            String jsonStrUniqueUserToken = Utils.retrivePreferencesStringValues(SplashAct.this, "unique_user_token", "");
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStrUniqueUserToken);
                                if(jsonObject.has("token") && !Utils.isStringNull(jsonObject.getString("token"))){
                                    redirect();
                                } else {
                                    getUniqueUserToken();
                                }

                            } catch (JSONException e) {
                                // An unreadable stored value redirects without asking for a new
                                // token.
                                e.printStackTrace();
                                redirect();
                            }

                        } else {
                            getUniqueUserToken();
                        }


                    }

                }
            });

            // Sent right after the fetch starts, so both run alongside the delay.
            getSlideDetails();

        } else {
            // Offline, both network steps count as done, leaving the delayed runnable to do the
            // token step. getUniqueUserToken then redirects without a request when
            // Utils.isInternetAvailable is false.
            isCallRemoteConfig = true;
            isGetSlidePoiDetails = true;
            appRatingDialogManage(null);
        }

        // Keeps the splash on screen for at least 3000 ms. If both network steps are done when
        // this fires, the runnable does the token step; otherwise the later callback does it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isHandlerDelayCalled = true;

                if(isCallRemoteConfig && isGetSlidePoiDetails){
                    if(!Utils.isStringNull(Utils.retrivePreferencesStringValues(SplashAct.this, "unique_user_token", ""))){
                        String jsonStrUniqueUserToken = Utils.retrivePreferencesStringValues(SplashAct.this, "unique_user_token", "");
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStrUniqueUserToken);
                            if(jsonObject.has("token") && !Utils.isStringNull(jsonObject.getString("token"))){
                                redirect();
                            } else {
                                getUniqueUserToken();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            redirect();
                        }

                    } else {
                        getUniqueUserToken();
                    }

                }
            }
        }, 3000);



        // A saved language preference wins. Otherwise the device language is used if it appears in
        // Utils.getLanguages, else "en". For example, a device set to "de" that is not in the list
        // stores and applies "en".
        String savedLanguage = getSharedPreferences(getString(R.string.config_repository_name), Context.MODE_PRIVATE).getString("config_preferred_language","");
        if (!Utils.isStringNull(savedLanguage)) {
            ControllerApp.cambiarIdiomaDeLaApp(savedLanguage, this);
            // Saved back under the same key in the same preferences file.
            getSharedPreferences(getApplicationContext().getString(R.string.config_repository_name), MODE_PRIVATE).edit().putString("config_preferred_language", savedLanguage).commit();
            Resources res = getApplicationContext().getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // Updates the application resources here, and again for both the activity and the
            // application through setApplicationLanguage.
            conf.locale = new Locale(savedLanguage);
            res.updateConfiguration(conf, dm);
            setApplicationLanguage(savedLanguage);
        }else {
            String lang = Locale.getDefault().getLanguage();
            try {
                    boolean found = false;
                    if (!Utils.isStringNull(lang)) {
                        // A linear scan that compares language codes with equals; getLanguages is
                        // called again on every pass.
                        for (int i = 0; i < Utils.getLanguages(this).size(); i++) {
                            if (Utils.getLanguages(this).get(i).equals(lang)) {
                                found = true;
                                break;
                            }
                        }
                    }
                    // A matched device language is passed to ControllerApp and saved. This branch
                    // does not update the resources configuration itself.
                    if (found) {
                        ControllerApp.cambiarIdiomaDeLaApp(lang, this);
                        getSharedPreferences(getApplicationContext().getString(R.string.config_repository_name), MODE_PRIVATE).edit().putString("config_preferred_language", lang).commit();
                    }else{
                        ControllerApp.cambiarIdiomaDeLaApp("en", this);
                        getSharedPreferences(getApplicationContext().getString(R.string.config_repository_name), MODE_PRIVATE).edit().putString("config_preferred_language", "en").commit();
                        Resources res = getApplicationContext().getResources();
                        DisplayMetrics dm = res.getDisplayMetrics();
                        Configuration conf = res.getConfiguration();
                        conf.locale = new Locale("en");
                        res.updateConfiguration(conf, dm);
                        setApplicationLanguage("en");
                    }
        } catch (Exception e){
            e.printStackTrace();
            // On an exception, the device language is saved as is, even if it was never matched
            // against the list.
            getSharedPreferences(getApplicationContext().getString(R.string.config_repository_name), MODE_PRIVATE).edit().putString("config_preferred_language", lang).commit();
        }
        }

    }

    /**
     * Asks for a per-install token. The call is sent only when Utils.isInternetAvailable is true;
     * offline it redirects at once, without a token. Each response path ends in redirect(), but
     * only a "result" of "success" stores the response.
     */
    private void getUniqueUserToken() {
        String url = Constants.TOKEN_URL;
        if (Utils.isInternetAvailable(this)) {
            // The request body identifies the platform as "android" and the app by its package
            // name.
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("platform", "android");
                jsonBody.put("app_id", getPackageName());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest tokenRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (!Utils.isStringNull(response.toString())) {
                                try {
                                    // The whole response is stored, so later checks can read its
                                    // "token" field. A result other than "success", or a parse
                                    // error, still redirects, so the splash never waits on this
                                    // request.
                                    if (response.has("result")
                                            && (response.getString("result") != null)
                                            && (response.getString("result").equals("success"))
                                    ) {
                                        Utils.setSharedPreferencesStringValue(SplashAct.this, "unique_user_token", response.toString());
                                        redirect();
                                    } else {
                                        redirect();
                                    }

                                } catch (Exception e) {
                                    redirect();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    redirect();
                }
            }) {
                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // No extra headers are sent.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    return headers;
                }


            };

            // Queued on the app-wide Volley queue held by App; the callbacks arrive
            // asynchronously.
            App.getInstance().addToRequestQueue(tokenRequest);
        } else {
            redirect();
        }
    }

    /**
     * Restarts RatingService (stop, then start) only when the remote value is null or not exactly
     * "false", the feedback dialog has never been shown, and this is not the first open.
     * "is_app_open_first_time" defaults to true and is cleared on every call, so the first launch
     * never starts the service, but a later one can. Because equals is case-sensitive, "FALSE"
     * does not suppress it.
     */
    private void appRatingDialogManage(String dialogRatingAndroid) {
        boolean isAlreadyShowRatingDialog = Utils.retrivePreferencesBooleanValues(this, Constants.KEY_IS_ALREADY_SHOW_APP_FEEDBACK_DIALOG, false);
        boolean isFirstTimeOpen = Utils.retrivePreferencesBooleanValues(this, "is_app_open_first_time", true);
        if((Utils.isStringNull(dialogRatingAndroid) || !dialogRatingAndroid.equals("false")) && !isAlreadyShowRatingDialog && !isFirstTimeOpen){
            stopService(new Intent(this, RatingService.class));
            startService(new Intent(this, RatingService.class));
        }
        Utils.setSharedPreferences(this, "is_app_open_first_time", false);
    }

    /**
     * GETs the link data for this package, stores the per-language hotel links and the raw
     * response, then marks the link step done. If the other two gates are already done, it
     * performs the token step. An error also marks the step done.
     */
    private void getSlideDetails() {
        // LINKS_URL is a format string filled in with the package name.
        String slideUrl = String.format(Constants.LINKS_URL, getPackageName());

        // A GET request sent with an empty JSON body.
        JSONObject jsonObject = new JSONObject();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, slideUrl, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    if (!Utils.isStringNull(response.toString())) {
                        try {
                            if (response.has("data") && (response.getJSONObject("data") != null)) {
                                final JSONObject data = response.getJSONObject("data");
                                if(data.has(Constants.KEY_HOTELS_DEALS_LINK) && data.getJSONObject(Constants.KEY_HOTELS_DEALS_LINK) != null){
                                    final JSONObject hotels_deals_link = data.getJSONObject(Constants.KEY_HOTELS_DEALS_LINK);
                                    // The language is read when the response arrives, from the
                                    // preference written by onCreate's language step; it falls
                                    // back to "en" when the key is absent.
                                    String lang = getSharedPreferences(getString(R.string.config_repository_name), Context.MODE_PRIVATE).getString("config_preferred_language", "en");
                                    // The preferred-language entry wins, else "en". For example, a
                                    // preferred "fr" with only "en" and "es" entries stores the
                                    // "nonProvider" value from "en". An entry without a non-empty
                                    // "nonProvider" stores nothing and leaves the previous value
                                    // in place.
                                    if(hotels_deals_link.has(lang) && hotels_deals_link.getJSONObject(lang) != null){
                                        final JSONObject jsonObject = hotels_deals_link.getJSONObject(lang);
                                        if(jsonObject.has("nonProvider") && !Utils.isStringNull(jsonObject.getString("nonProvider"))){
                                            Utils.setSharedPreferencesStringValue(SplashAct.this, Constants.KEY_HOTELS_DEALS_LINK, jsonObject.getString("nonProvider"));
                                        }
                                    } else if(hotels_deals_link.has("en") && hotels_deals_link.getJSONObject("en") != null){
                                        final JSONObject jsonObject = hotels_deals_link.getJSONObject("en");
                                        if(jsonObject.has("nonProvider") && !Utils.isStringNull(jsonObject.getString("nonProvider"))){
                                            Utils.setSharedPreferencesStringValue(SplashAct.this, Constants.KEY_HOTELS_DEALS_LINK, jsonObject.getString("nonProvider"));
                                        }
                                    }
                                }

                                // Applies the same language selection to the generic hotel links,
                                // stored under their own key.
                                if(data.has(Constants.KEY_HOTEL_GENERIC_LINKS) && data.getJSONObject(Constants.KEY_HOTEL_GENERIC_LINKS) != null){
                                    final JSONObject hotel_generic_links = data.getJSONObject(Constants.KEY_HOTEL_GENERIC_LINKS);
                                    String lang = getSharedPreferences(getString(R.string.config_repository_name), Context.MODE_PRIVATE).getString("config_preferred_language", "en");
                                    if(hotel_generic_links.has(lang) && hotel_generic_links.getJSONObject(lang) != null){
                                        final JSONObject jsonObject = hotel_generic_links.getJSONObject(lang);
                                        if(jsonObject.has("nonProvider") && !Utils.isStringNull(jsonObject.getString("nonProvider"))){
                                            Utils.setSharedPreferencesStringValue(SplashAct.this, Constants.KEY_HOTEL_GENERIC_LINKS, jsonObject.getString("nonProvider"));
                                        }
                                    } else if(hotel_generic_links.has("en") && hotel_generic_links.getJSONObject("en") != null){
                                        final JSONObject jsonObject = hotel_generic_links.getJSONObject("en");
                                        if(jsonObject.has("nonProvider") && !Utils.isStringNull(jsonObject.getString("nonProvider"))){
                                            Utils.setSharedPreferencesStringValue(SplashAct.this, Constants.KEY_HOTEL_GENERIC_LINKS, jsonObject.getString("nonProvider"));
                                        }
                                    }
                                }



                            }

                        } catch (Exception e) {
                            // parse errors still store the raw response below
                        }
                        // The raw response is stored even when the parsing above failed.
                        Utils.setSharedPreferences(SplashAct.this, Constants.KEY_SLIDE_POI_DATA, response.toString());

                        // Covers the case where the link response is the last of the three to
                        // arrive. This request's own flag is set further down, after this check.
                        if(isHandlerDelayCalled && isCallRemoteConfig) {
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                            }

                            if (!Utils.isStringNull(Utils.retrivePreferencesStringValues(SplashAct.this, "unique_user_token", ""))) {
                                String jsonStrUniqueUserToken = Utils.retrivePreferencesStringValues(SplashAct.this, "unique_user_token", "");
                                try {
                                    JSONObject jsonObject = new JSONObject(jsonStrUniqueUserToken);
                                    if (jsonObject.has("token") && !Utils.isStringNull(jsonObject.getString("token"))) {
                                        redirect();
                                    } else {
                                        getUniqueUserToken();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    redirect();
                                }

                            } else {
                                getUniqueUserToken();
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    return;
                }



                try{
                    // Set after the gate check, so a Remote Config callback that finishes later
                    // sees the link step as done and does the token step itself.
                    isGetSlidePoiDetails = true;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Set first on this path, so an error counts as an answer and never holds up the
                // splash.
                isGetSlidePoiDetails = true;
                if(isHandlerDelayCalled && isCallRemoteConfig) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }

                    if (!Utils.isStringNull(Utils.retrivePreferencesStringValues(SplashAct.this, "unique_user_token", ""))) {
                        String jsonStrUniqueUserToken = Utils.retrivePreferencesStringValues(SplashAct.this, "unique_user_token", "");
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStrUniqueUserToken);
                            if (jsonObject.has("token") && !Utils.isStringNull(jsonObject.getString("token"))) {
                                redirect();
                            } else {
                                getUniqueUserToken();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            redirect();
                        }

                    } else {
                        getUniqueUserToken();
                    }
                }
            }

        }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // No extra headers are sent.
                HashMap<String, String> headers = new HashMap<String, String>();

                return headers;
            }
        };


        // Sent through App's shared request queue; the listeners above run when it answers.
        App.getInstance().addToRequestQueue(jsonObjectRequest);


    }

    /**
     * Applies the locale to both the activity's resources and the application's, so strings loaded
     * from either context use the chosen language. For example, "es" builds new Locale("es") for
     * both.
     */
    private void setApplicationLanguage(String language) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = new Locale(language);
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        Resources appRes = getApplicationContext().getResources();
        Configuration appConf = appRes.getConfiguration();
        appConf.setLocale(locale);
        appRes.updateConfiguration(appConf,appRes.getDisplayMetrics());
    }

    /**
     * Loads the bundled guide once per process (a second parseAllChildren would duplicate the
     * gallery and the located nodes): the node tree, the content languages, every node's HTML,
     * the maps index, the Picasso instance and the city links.
     */
    private void loadWorld() {
        // True when the world folder exists in the app's internal files directory.
        boolean downloaded = new File(getFilesDir(), Constants.worldDownloadFolderName).exists();
        // The bundled world's images are read from assets/world_reduced/<nodeId>/<file>.
        Utils.setSharedPreferences(this, Constants.KEY_IS_CONTENT_LOAD_FROM_LOCAL, !downloaded);
        // The local-content flag above is rewritten on every launch, even when the load below is
        // skipped.
        if (ControllerApp.hasRanBefore()) {
            return;
        }
        // Marked before parsing, so a failure partway through is not retried within this process.
        ControllerApp.setHasRanBefore();
        try {
            // Every asset path carries ControllerApp's global prefix. tree.json must hold a "root"
            // object and a "languages" array.
            JSONObject tree = new JSONObject(IOUtils.toString(getAssets().open(ControllerApp.getPrefijoGlobal() + "tree.json"), StandardCharsets.UTF_8));
            ControllerApp.setNodoRoot(Nodo.fromJson(tree.getJSONObject("root")));
            // Must follow setNodoRoot; the downloaded flag is passed through.
            ControllerApp.parseAllChildren(null, downloaded, this);
            JSONArray languages = tree.getJSONArray("languages");
            List<String> lenguajesDisponibles = new ArrayList<>();
            for (int i = 0; i < languages.length(); i++) {
                lenguajesDisponibles.add(languages.getString(i));
            }
            ControllerApp.setArrLenguajesDisponibles(lenguajesDisponibles);
            // The default language comes from the string resources.
            ControllerApp.setLenguajePorDefecto(getString(R.string.default_language));
            // Set here so the names MapsReader gives the located nodes are in this language.
            ControllerApp.setLenguajeActual(ControllerApp.getPreferredLanguageIfAvailable(this));
            // Node contents are read after the current language has been set.
            NodeReader.getInstance().readJsonFromInputStream(getAssets().open(ControllerApp.getPrefijoGlobal() + "contents.json"));
            MapsReader.getInstance().init(this);
            ControllerApp.inicializarPicasso(this);
            JSONObject links = new JSONObject(IOUtils.toString(getAssets().open(ControllerApp.getPrefijoGlobal() + "links.json"), StandardCharsets.UTF_8));
            // optJSONObject returns null for a missing key, so an absent section leaves null in
            // Constants.
            Constants.cityData = links.optJSONObject("cityData");
            Constants.defaultLink = links.optJSONObject("defaultLink");
            Constants.data = links.optJSONObject("data");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed runnable, so it cannot start the token step after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Opens NodoAct and finishes the splash, so Back does not return to it.
     */
    private void redirect() {
        // The user has left the splash: nothing opens after that.
        if (isFinishing()) {
            return;
        }
        Intent i = new Intent(SplashAct.this, NodoAct.class);

        // The rating popup extra is added only when the love-popup flag is set and the feedback
        // dialog has not been shown. For example, love-popup true with dialog-shown false adds it;
        // true with true does not.
        boolean isAlreadyShowRatingDialog = Utils.retrivePreferencesBooleanValues(SplashAct.this, Constants.KEY_IS_ALREADY_SHOW_APP_FEEDBACK_DIALOG, false);
        boolean isShowLovePopup = Utils.retrivePreferencesBooleanValues(SplashAct.this, Constants.KEY_IS_SHOW_LOVE_POPUP, false);
        if(!isAlreadyShowRatingDialog && isShowLovePopup){
            i.putExtra("isShowRatingPopup",true);
        }

        startActivity(i);
        finish();
    }


}
