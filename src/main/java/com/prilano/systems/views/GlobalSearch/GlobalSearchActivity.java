/*
 * Builds result groups for the trimmed, lowercased word. The tours group always comes first. The
 * places, guide node and tile map groups follow, and each is added only when it has matches. All
 * three are found synchronously from MapsReader and ControllerApp. The adapter is set at once,
 * then a POST to the tour search endpoint later fills or drops group 0. The places and mapsPaths
 * fields hold the latest search's results, so the click listeners can turn a grid position back
 * into a place path or an image path. Each new search replaces them.
 */
package com.prilano.systems.views.GlobalSearch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prilano.systems.R;
import com.prilano.systems.WorlContainer.DatabaseImageModel;
import com.prilano.systems.app.App;
import com.prilano.systems.controller.ControllerApp;
import com.prilano.systems.controller.MapsReader;
import com.prilano.systems.model.Global_Search_Model;
import com.prilano.systems.model.MetroMapMore;
import com.prilano.systems.model.Nodo;
import com.prilano.systems.model.PlacesList;
import com.prilano.systems.model.SeeAllTours.SearchToursListDataResp;
import com.prilano.systems.model.SeeAllTours.SearchToursListResp;
import com.prilano.systems.model.ToursListResponse.Datum;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.OnItemClickListener;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.BaseActivity;
import com.prilano.systems.views.GlobalSearch.adapter.GlobalSearchAdapter;
import com.prilano.systems.views.NodoAct.NodoAct;
import com.prilano.systems.views.ThirdAct.ContenidoAct;
import com.prilano.systems.views.Tours.ImageViewerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Searches the whole guide for a word: tours (free-text endpoint), places of the map, points of
 * interest of the guide tree and tile maps, each group in its own grid. The adapter shows an empty
 * group as still loading, so only groups with matches are listed, and the tours group (first) is
 * taken off when its answer holds no tours or the request fails.
 */
public class GlobalSearchActivity extends BaseActivity {

    private RecyclerView rvSearch;
    /**
     * Matching places of the latest search. The places click listener indexes it by grid position,
     * so each search builds a new list rather than adding to the old one.
     */
    private ArrayList<PlacesList> places;
    /**
     * Image paths parallel to the maps list of the latest search: mapsPaths.get(i) belongs to the
     * i-th matching tile map.
     */
    private ArrayList<String> mapsPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_search);
        rvSearch = findViewById(R.id.rvSearch);
        rvSearch.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final EditText etSearch = findViewById(R.id.etSearch);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so the key-event checks form one group: search or done
                // from the soft keyboard, or an Enter key-down from a hardware key. The event is
                // null for soft keyboard actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Lowercasing here pairs with the lowercased names in the contains tests
                    // below, so matching ignores case. For example, " Park " becomes "park" and
                    // matches "Central Park".
                    search(etSearch.getText().toString().trim().toLowerCase());
                    Utils.hideKeyboard(GlobalSearchActivity.this);
                    // Returning true consumes the action, so the editor does not also run its
                    // default handling.
                    return true;
                }
                return false;
            }
        });
    }

    private void search(String word) {
        // When Utils.isStringNull accepts the word, nothing is searched and the previous results
        // stay on screen.
        if (Utils.isStringNull(word)) {
            return;
        }
        List<Global_Search_Model> groups = new ArrayList<>();

        // The tours group starts with no items and is always added first, so it sits at index 0.
        // The response handler and removeTours both rely on that index.
        Global_Search_Model tours = new Global_Search_Model(getString(R.string.home_search_tours), Constants.prefix_name, false, null);
        tours.setTours(true);
        tours.setCat_id(-1);
        groups.add(tours);

        // Places: the points of interest of the map, with the located guide nodes merged in.
        places = new ArrayList<>();
        // Without maps the places list stays empty, and the places group is left out.
        if (MapsReader.getInstance().hasMaps()) {
            JSONObject types = MapsReader.getInstance().getAllPois();
            Gson gson = new Gson();
            // Each key of getAllPois is a POI type. A key whose value is not an array gives null
            // from optJSONArray, and the loop condition then skips it.
            for (Iterator<String> keys = types.keys(); keys.hasNext(); ) {
                JSONArray pois = types.optJSONArray(keys.next());
                for (int i = 0; pois != null && i < pois.length(); i++) {
                    JSONObject poi = pois.optJSONObject(i);
                    // Case-insensitive substring test on the name. Null entries are skipped.
                    if (poi != null && poi.optString("name").toLowerCase().contains(word)) {
                        // Gson maps the POI JSON onto PlacesList. Its path is later passed to
                        // ContenidoAct when the place is tapped.
                        places.add(gson.fromJson(poi.toString(), PlacesList.class));
                    }
                }
            }
        }
        Global_Search_Model placesGroup = new Global_Search_Model(getString(R.string.home_search_places), Constants.prefix_name, false, null);
        placesGroup.setPlaces(true);
        placesGroup.setPlacesLists(places);
        if (!places.isEmpty()) {
            groups.add(placesGroup);
        }

        // Points of interest: the guide nodes whose name matches.
        List<DatabaseImageModel> nodes = new ArrayList<>();
        // Without a loaded node tree the points of interest group is skipped.
        if (ControllerApp.getNodoRoot() != null) {
            // Only descendants of the root are tested; the root node itself is never matched.
            addMatchingNodes(ControllerApp.getNodoRoot(), word, nodes);
        }
        if (!nodes.isEmpty()) {
            groups.add(new Global_Search_Model(getString(R.string.home_search_poi), Constants.prefix_name, false, nodes));
        }

        // Tile maps: MapsReader's plain maps, whose images are opened full screen.
        ArrayList<MetroMapMore.Maps> maps = new ArrayList<>();
        mapsPaths = new ArrayList<>();
        MapsReader mapsReader = MapsReader.getInstance();
        // The plain map lists are parallel: index i gives the name, prefix name and image path of
        // the same map, so one index reads all three.
        for (int i = 0; i < mapsReader.getPlainMapsNames().size(); i++) {
            if (mapsReader.getPlainMapsNames().get(i).toLowerCase().contains(word)) {
                maps.add(new MetroMapMore.Maps(mapsReader.getPlainMapsNames().get(i), mapsReader.getPlainPrefixNames().get(i)));
                // Kept in step with maps, so a position in the tile map grid picks the right image
                // path.
                mapsPaths.add(mapsReader.getPlainMapsPaths().get(i));
            }
        }
        Global_Search_Model mapsGroup = new Global_Search_Model(getString(R.string.home_search_maps), Constants.prefix_name, false, null);
        mapsGroup.setTileMap(true);
        mapsGroup.setMapsList(maps);
        if (!maps.isEmpty()) {
            groups.add(mapsGroup);
        }

        // The adapter gets this groups list itself. The later setDatum or remove on it, followed
        // by a notify call, changes what the screen shows.
        GlobalSearchAdapter adapter = new GlobalSearchAdapter(this, groups);
        adapter.setPlacesItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                Intent intent = new Intent(GlobalSearchActivity.this, ContenidoAct.class);
                // position is the index in the places grid, which is built from this places list.
                intent.putExtra("rutaNodoAMostrar", places.get(position).getPath());
                startActivity(intent);
            }
        });
        adapter.setTileMapItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                ArrayList<String> images = new ArrayList<>();
                // Opens just this map's image in the viewer, starting at index 0, which is passed
                // as a string.
                images.add(mapsPaths.get(position));
                Intent intent = new Intent(GlobalSearchActivity.this, ImageViewerActivity.class);
                intent.putExtra("images", images);
                intent.putExtra("pos", "0");
                startActivity(intent);
            }
        });
        rvSearch.setAdapter(adapter);
        // Sent after the adapter is set, so when the answer arrives group 0 is already on screen
        // to fill or remove.
        searchTours(word, groups, adapter);
    }

    /**
     * Depth-first walk that adds, in tree order, every descendant of parent whose language name
     * contains word. A node with a null name is not matched, but its children are still visited
     * when it has any.
     */
    private void addMatchingNodes(Nodo parent, String word, List<DatabaseImageModel> nodes) {
        for (Nodo nodo : parent.getChildrens()) {
            if (nodo.getNameFixedAndLanguage() != null && nodo.getNameFixedAndLanguage().toLowerCase().contains(word)) {
                nodes.add(NodoAct.toImageModel(nodo));
            }
            if (nodo.hasChildren()) {
                addMatchingNodes(nodo, word, nodes);
            }
        }
    }

    /**
     * The free-text tour search, sent as the tours screen sends it.
     */
    private void searchTours(String word, final List<Global_Search_Model> groups, final GlobalSearchAdapter adapter) {
        boolean userRemoteConfig = Utils.retrivePreferencesBooleanValues(this, "UseRemoteConfigAndroid", false);
        int apiEtipsVersion = Utils.retrivePreferencesIntValues(this, "ApiEtipsVersion");
        // With remote config on, only a stored API version of exactly 3 selects v3, and the -1
        // default never does. With it off, a build constant decides. For example, remote config on
        // with stored version 2 gives the older request.
        boolean v3 = userRemoteConfig && apiEtipsVersion != -1 && apiEtipsVersion == 3 || !userRemoteConfig && Constants.VIATORV3;
        // Language used as a URL path segment; it defaults to "en" when none is saved.
        String language = getSharedPreferences(getString(R.string.config_repository_name), Context.MODE_PRIVATE).getString("config_preferred_language", "en");

        JSONObject params = new JSONObject();
        try {
            JSONArray searchTypes = new JSONArray();
            searchTypes.put("PRODUCT");
            // v3 requests identify the guide by its prefix, older ones by the destination id
            // constant.
            if (v3) {
                params.put("ETIPS_PREFIX", Constants.prefix_name);
            } else {
                params.put("destId", Constants.APP_VIATOR_DESTID);
            }
            params.put("text", word);
            params.put("sortOrder", "REVIEW_AVG_RATING_D");
            params.put("searchTypes", searchTypes);
            // Currency comes from the user's saved choice, falling back to the default code.
            params.put("currencyCode", Utils.retrivePreferencesStringValues(this, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE));
            params.put("topX", "0-24");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both URLs put the language right after the versioned base URL. Only the last segment
        // differs.
        String url = v3 ? Constants.getBaseUrl(3) + language + "/freetext" : Constants.getBaseUrl(2) + language + "/" + Constants.SEE_ALL_SEARCH_TOURS;
        JsonObjectRequest request_json = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        List<Datum> found = new ArrayList<Datum>();
                        try {
                            Gson gson = new GsonBuilder().serializeNulls().create();
                            // Wrapped items ({"data": tour}) or a flat list of tours, decided by the
                            // first item as on the tours screen.
                            SearchToursListResp wrapped = gson.fromJson(response.toString(), SearchToursListResp.class);
                            // The wrapped form is used only when the first item has a nested data
                            // object. Otherwise the same JSON is parsed again as a flat list. For
                            // example, {"data":[{"data":{...}}]} takes the first branch and
                            // {"data":[{...}]} the second.
                            if (wrapped != null && wrapped.getData() != null && wrapped.getData().size() != 0
                                    && wrapped.getData().get(0).getData() != null) {
                                for (int i = 0; i < wrapped.getData().size(); i++) {
                                    found.add(wrapped.getData().get(i).getData());
                                }
                            } else {
                                SearchToursListDataResp flat = gson.fromJson(response.toString(), SearchToursListDataResp.class);
                                if (flat != null && flat.getData() != null) {
                                    found.addAll(flat.getData());
                                }
                            }
                        } catch (Exception e) {
                            // A parse exception is only logged. If found is still empty, the tours
                            // group is removed below.
                            e.printStackTrace();
                        }
                        if (found.isEmpty()) {
                            removeTours(groups, adapter);
                        } else {
                            // The tours group at index 0 receives the tours, and only that row is
                            // redrawn.
                            groups.get(0).setDatum(found);
                            adapter.notifyItemChanged(0);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request drops the tours group, just as an answer with no tours does.
                removeTours(groups, adapter);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The body is sent as JSON. X-OS and X-APPID tell the server the platform and this
                // app's package name.
                headers.put("Content-Type", "application/json");
                headers.put("X-OS", "android");
                headers.put("X-APPID", getPackageName());
                return headers;
            }
        };
        // Queued on the app-wide request queue. The listeners run later, after search has already
        // returned.
        App.getInstance().addToRequestQueue(request_json);
    }

    /**
     * Removes index 0 without checking which group is there. It relies on search always adding the
     * tours group first, and on each request calling this at most once.
     */
    private static void removeTours(List<Global_Search_Model> groups, GlobalSearchAdapter adapter) {
        groups.remove(0);
        adapter.notifyItemRemoved(0);
    }
}
