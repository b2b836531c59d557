/*
 * Builds the home screen from the guide tree held by ControllerApp and from stored preferences,
 * then grows it with tours rows fetched over the network. onCreate wires the tab bar and calls
 * loadHome, which fills homeList with one section per guide parent, binds it to mainAdapter and
 * starts the other home blocks. loadHomeTours and loadHomeToursRow then add and drop rows in that
 * same homeList from Volley callbacks and call notifyDataSetChanged after each change, so homeList
 * and mainAdapter must exist before any request goes out. A tab either swaps a fragment in over
 * the hidden feed or starts another activity.
 */
package com.prilano.systems.views.NodoAct;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.prilano.systems.R;
import com.prilano.systems.WorlContainer.DatabaseImageModel;
import com.prilano.systems.WorlContainer.Main_Container_Model;
import com.prilano.systems.app.App;
import com.prilano.systems.controller.ControllerApp;
import com.prilano.systems.controller.GalleryResourcesController;
import com.prilano.systems.model.BestExperienceModel;
import com.prilano.systems.model.DidYouKnow;
import com.prilano.systems.model.Nodo;
import com.prilano.systems.model.ToursListResponse.Datum;
import com.prilano.systems.model.ToursListResponse.ToursListResp;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.Currency.CurrencySelectActivity;
import com.prilano.systems.views.CustomViewPager;
import com.prilano.systems.views.GMaps.GoogleMapsAct;
import com.prilano.systems.views.GlobalSearch.GlobalSearchActivity;
import com.prilano.systems.views.Home.ParentActivity;
import com.prilano.systems.views.Home.adapter.BestExperiencePagerAdapter;
import com.prilano.systems.views.Home.adapter.DidYouKnowPagerAdapter;
import com.prilano.systems.views.Home.adapter.Main_Adapter;
import com.prilano.systems.views.Settings.SettingsFragment;
import com.prilano.systems.views.Tours.Categories;
import com.prilano.systems.views.Tours.ImageViewerActivity;
import com.prilano.systems.views.Tours.ToursFragment;
import com.prilano.systems.views.Tours.ToursWebViewActivity;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main screen: the home feed (guide sections, tours rows, did-you-know, best experiences, hotels)
 * and the tabs for tours, search, map, gallery, currency and settings.
 */
public class NodoAct extends ParentActivity implements ToursFragment.OnFragmentInteractionListener {

    /**
     * Only one of the two is visible at a time, and the feed keeps its state while it is hidden
     * behind a tab fragment.
     */
    private View homeScroll, fragmentContainer;
    /**
     * Holds the guide sections added in loadHome and the tours rows that the Volley callbacks add
     * and remove later, all on the main thread where those callbacks run.
     */
    private List<Main_Container_Model> homeList;
    private Main_Adapter mainAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nodo);
        homeScroll = findViewById(R.id.homeScroll);
        fragmentContainer = findViewById(R.id.fragmentContainer);

        // This tab only toggles visibility: the last tab fragment stays in the container, and the
        // feed is not reloaded.
        findViewById(R.id.tabHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeScroll.setVisibility(View.VISIBLE);
                fragmentContainer.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.tabTours).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new fragment that replaces whatever the container held, so
                // nothing of the earlier tour tab is kept.
                showFragment(ToursFragment.newInstance("", ""));
            }
        });
        findViewById(R.id.tabSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new SettingsFragment());
            }
        });
        findViewById(R.id.tabSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NodoAct.this, GlobalSearchActivity.class));
            }
        });
        findViewById(R.id.tabCurrency).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NodoAct.this, CurrencySelectActivity.class));
            }
        });
        findViewById(R.id.tabMap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NodoAct.this, GoogleMapsAct.class));
            }
        });
        findViewById(R.id.tabGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the bundled gallery at its first image; "pos" is a String here, as
                // HorzintalImagesAdapter also sends it.
                Intent intent = new Intent(NodoAct.this, ImageViewerActivity.class);
                intent.putExtra("images", GalleryResourcesController.getImagePaths());
                intent.putExtra("pos", "0");
                startActivity(intent);
            }
        });

        // The feed is bound first, so the optional popup below opens over a screen that is already
        // filled.
        loadHome();

        // SplashAct asks for the love/rating popup through this extra.
        if (getIntent().getBooleanExtra("isShowRatingPopup", false)) {
            showLovePopupDialog();
        }
    }

    /**
     * Language and currency changes come back here with CLEAR_TOP; the screen is rebuilt so the
     * feed is loaded again in the new language and currency.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored first so that getIntent() returns it rather than the one that
        // first launched the screen.
        setIntent(intent);
        recreate();
    }

    @Override
    public void onToursPageLoad() {
        // The tours tab is already on screen when its page loads.
    }

    private void showFragment(Fragment fragment) {
        // replace removes any earlier tab fragment, so the container holds at most one; the
        // transaction is committed to run later, while the visibility change below applies at
        // once.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
        homeScroll.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
    }

    private void loadHome() {
        // A new list on each call, so the adapter created below never shares rows with an earlier
        // build.
        homeList = new ArrayList<>();
        // One section per parent node of the guide, its children as pages; the first section uses
        // the large pager, the others the small one. -1 means no limit.
        int maxFather = Utils.retrivePreferencesIntValues(this, "max_node_father");
        int maxChild = Utils.retrivePreferencesIntValues(this, "max_node_child");
        Nodo root = ControllerApp.getNodoRoot();
        if (root != null) {
            for (Nodo father : root.getChildrens()) {
                // The limit counts sections actually added, not parents visited: with
                // max_node_father 2 and parents A (no children), B, C, D, only B and C appear. A
                // negative value lifts the limit, and 0 adds no section.
                if (maxFather >= 0 && homeList.size() >= maxFather) {
                    break;
                }
                if (!father.hasChildren()) {
                    continue;
                }
                List<DatabaseImageModel> pages = new ArrayList<>();
                for (Nodo child : father.getChildrens()) {
                    // The same rule applies per section: with max_node_child 3, a parent with five
                    // children gives its first three in tree order.
                    if (maxChild >= 0 && pages.size() >= maxChild) {
                        break;
                    }
                    pages.add(toImageModel(child));
                }
                // !homeList.isEmpty() is read before this add, so it is false for the first
                // section added and true for every later one.
                homeList.add(new Main_Container_Model(father.getNameFixedAndLanguage(), Constants.prefix_name, false, !homeList.isEmpty(), pages));
            }
        }
        RecyclerView rvHome = findViewById(R.id.rvHome);
        rvHome.setLayoutManager(new LinearLayoutManager(this));
        mainAdapter = new Main_Adapter(this, homeList);
        rvHome.setAdapter(mainAdapter);

        // Tours rows are requested only after mainAdapter is bound, because their callbacks notify
        // it; the flag defaults to true.
        if (Utils.retrivePreferencesBooleanValues(this, "is_displaying_home_tours", true)) {
            loadHomeTours();
        }
        loadDidYouKnow();
        loadBestExperience();
        loadHotels();
    }

    /**
     * A guide node with its first image, as a page of the home and search pagers (DisplayTextActivity
     * finds the node by its id).
     */
    public static DatabaseImageModel toImageModel(Nodo nodo) {
        // A node without images gets an empty file name rather than null.
        String file = nodo.getImages() != null && !nodo.getImages().isEmpty() ? nodo.getImages().get(0) : "";
        return new DatabaseImageModel(nodo.getNameFixedAndLanguage(), nodo.getId(), file, nodo.getName());
    }

    private boolean isApiV3() {
        boolean userRemoteConfig = Utils.retrivePreferencesBooleanValues(this, "UseRemoteConfigAndroid", false);
        int apiEtipsVersion = Utils.retrivePreferencesIntValues(this, "ApiEtipsVersion");
        // && binds tighter than ||: with UseRemoteConfigAndroid true, the stored ApiEtipsVersion
        // alone decides (3 gives v3, 2 gives v2); with it false, Constants.VIATORV3 decides.
        return userRemoteConfig && apiEtipsVersion != -1 && apiEtipsVersion == 3 || !userRemoteConfig && Constants.VIATORV3;
    }

    /**
     * One tours row per category, requested as ToursFragment does: categories first, then the
     * tours of each category.
     */
    private void loadHomeTours() {
        final String language = getSharedPreferences(getString(R.string.config_repository_name), Context.MODE_PRIVATE).getString("config_preferred_language", "en");
        // Uses the destination id unless Utils.isStringNull flags it, else the app's prefix name;
        // the same value is sent in every products request.
        final String city = !Utils.isStringNull(Constants.dest_id) ? Constants.dest_id : Constants.prefix_name;
        final boolean v3 = isApiV3();
        // Captures the current list: tours rows go in after the guide sections, in category order,
        // and are in place while their tours are still loading.
        final List<Main_Container_Model> rows = homeList;
        String url = Constants.getBaseUrl(v3 ? 3 : 2) + language + "/categories?prefix=" + city;
        JsonObjectRequest request_json = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Categories categories = new GsonBuilder().serializeNulls().create().fromJson(response.toString(), Categories.class);
                            // A missing "data" key leaves getData() null; the loop then throws,
                            // and the catch below leaves the feed with no tours rows.
                            for (Categories.Data category : categories.getData()) {
                                // The category id is the same one the tours screen sends.
                                int id = category.getId();
                                if (!Utils.isStringNull(String.valueOf(category.getCategoryId())))
                                    id = (int) (double) category.getCategoryId();
                                Main_Container_Model row = new Main_Container_Model();
                                row.setTours(true);
                                row.setTitle(category.getGroupName());
                                row.setCat_id(id);
                                rows.add(row);
                                // Each category sends its own products request; the answers can
                                // arrive in any order, but each one fills or removes only its own
                                // row object.
                                loadHomeToursRow(rows, row, city, language, v3);
                            }
                            // Shows the new rows at once, before any of their tours arrive.
                            mainAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // On failure no row is added, so the feed keeps only the guide sections and the other
            // blocks.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        App.getInstance().addToRequestQueue(request_json);
    }

    private void loadHomeToursRow(final List<Main_Container_Model> rows, final Main_Container_Model row, String city, String language, boolean v3) {
        // Only v2 adds fix=true to the query; both versions POST the same JSON body.
        String url = v3 ? Constants.getBaseUrl(3) + language + "/products" : Constants.getBaseUrl(2) + language + "/products?fix=true";
        JSONObject params = new JSONObject();
        try {
            params.put("ETIPS_PREFIX", city);
            params.put("catId", row.getCat_id());
            // The stored currency choice, or Constants.DEFAULT_CURRENCY_CODE when none is stored.
            params.put("currencyCode", Utils.retrivePreferencesStringValues(this, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE));
            params.put("sortOrder", "REVIEW_AVG_RATING_D");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request_json = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        List<Datum> data = null;
                        try {
                            data = new GsonBuilder().serializeNulls().create().fromJson(response.toString(), ToursListResp.class).getData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A parse failure leaves data null, so an answer that cannot be parsed, is
                        // empty or has no data removes the row just as a network error does.
                        if (data == null || data.isEmpty()) {
                            rows.remove(row);
                        } else {
                            int maxTours = Utils.retrivePreferencesIntValues(NodoAct.this, "max_tours_in_row");
                            // With max_tours_in_row 5 and 8 tours, the first 5 are copied into a
                            // new list detached from the parsed one; a negative limit, or no more
                            // tours than the limit, keeps data as it is, and 0 leaves the row with
                            // an empty list.
                            row.setDatum(maxTours >= 0 && data.size() > maxTours ? new ArrayList<>(data.subList(0, maxTours)) : data);
                        }
                        mainAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Removes only this row; rows of other categories stay as they are.
                rows.remove(row);
                mainAdapter.notifyDataSetChanged();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sent with every products request; the categories request above uses Volley's
                // default headers.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("X-OS", "android");
                headers.put("X-APPID", getPackageName());
                return headers;
            }
        };
        App.getInstance().addToRequestQueue(request_json);
    }

    /**
     * descriptiondidyouknow holds a JSON array of {"title", "desc", "image"}.
     */
    private void loadDidYouKnow() {
        LinearLayout linDidYouKnow = findViewById(R.id.linDidYouKnow);
        // Hidden first, so it stays hidden when the flag is off, the list is empty or the stored
        // text fails to parse.
        linDidYouKnow.setVisibility(View.GONE);
        if (!Utils.retrivePreferencesBooleanValues(this, "isdisplayingdidyouknow", false)) {
            return;
        }
        try {
            // Gson returns null for the empty default, which the null check below handles;
            // malformed text throws and is caught.
            List<DidYouKnow> list = new Gson().fromJson(Utils.retrivePreferencesStringValues(this, "descriptiondidyouknow", ""),
                    new TypeToken<List<DidYouKnow>>() {
                    }.getType());
            if (list != null && !list.isEmpty()) {
                RecyclerView rvDidYouKnow = findViewById(R.id.rvDidYouKnow);
                rvDidYouKnow.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                rvDidYouKnow.setAdapter(new DidYouKnowPagerAdapter(this, list, getString(R.string.home_did_you_know), rvDidYouKnow));
                linDidYouKnow.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * bestExpHTMLAndroid holds {"title", "color", "cards": [{"title", "html", "img_url"}]}.
     */
    private void loadBestExperience() {
        LinearLayout linBestExperience = findViewById(R.id.linBestExperience);
        // No switch here: the block shows whenever the stored text parses to at least one card.
        linBestExperience.setVisibility(View.GONE);
        try {
            BestExperienceModel bestExperience = new Gson().fromJson(Utils.retrivePreferencesStringValues(this, "bestExpHTMLAndroid", ""), BestExperienceModel.class);
            if (bestExperience != null && bestExperience.getCards() != null && !bestExperience.getCards().isEmpty()) {
                ((TextView) findViewById(R.id.tvBestExperience)).setText(bestExperience.getTitle());
                CustomViewPager vpBestExperience = findViewById(R.id.vpBestExperience);
                vpBestExperience.setAdapter(new BestExperiencePagerAdapter(this, bestExperience.getCards(), bestExperience.getColor()));
                linBestExperience.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadHotels() {
        ImageView ivHotels = findViewById(R.id.ivHotels);
        final String hotelsLink = Utils.retrivePreferencesStringValues(this, Constants.KEY_HOTELS_DEALS_LINK, "");
        // Needs both the switch and a non-empty link; otherwise the banner is hidden and gets no
        // click listener.
        if (!Utils.retrivePreferencesBooleanValues(this, Constants.SwitchHotelLinkAndroid, false) || Utils.isStringNull(hotelsLink)) {
            ivHotels.setVisibility(View.GONE);
            return;
        }
        ivHotels.setVisibility(View.VISIBLE);
        String hotelsImage = Utils.retrivePreferencesStringValues(this, "hotelsHomeImg", "");
        // Without a stored image nothing is loaded into the banner, but it is still shown and
        // still opens the link.
        if (!Utils.isStringNull(hotelsImage)) {
            Picasso.get().load(hotelsImage).fit().centerCrop().into(ivHotels);
        }
        ivHotels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NodoAct.this, ToursWebViewActivity.class);
                intent.putExtra("url", hotelsLink);
                intent.putExtra("title", getString(R.string.hotels));
                intent.putExtra("isHotel", true);
                startActivity(intent);
            }
        });
    }
}
