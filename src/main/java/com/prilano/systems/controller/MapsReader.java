/*
 * Builds and caches an index of the map assets bundled with the app, then exposes it through one
 * shared instance. On init, the stored app version code and a done flag decide the source. Either
 * it reads info.json and pois.json from the first folder under the "maps" assets and merges
 * located nodes into the POIs, or it reloads the JSON strings saved earlier in SharedPreferences.
 * Both paths end in parseMapsIndex, which fills six parallel static lists with one entry per
 * "tilesmap" record. init must run before any other method, since they read the context, assets,
 * preferences and parsed JSON that it sets.
 */
package com.prilano.systems.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.util.Log;

import com.prilano.systems.R;
import com.prilano.systems.model.Nodo;
import com.prilano.systems.views.GMaps.GoogleMapsAct;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsReader {
    /**
     * Created lazily by getInstance; the instance itself sets nothing up, so callers must still
     * call init.
     */
    private static MapsReader mInstance;
    /**
     * These four are static and are overwritten by every init call, so the last context passed
     * wins for all users.
     */
    private static AssetManager am;
    private static Context mContext;
    private static SharedPreferences settings;
    private static String dataPath;

    /**
     * Index i of all six lists describes the same tilesmap record; parseMapsIndex appends to all
     * six together so their lengths stay equal.
     */
    private static ArrayList<String> plainMapsPaths = new ArrayList<>();
    private static ArrayList<String> plainMapsNames = new ArrayList<>();
    private static ArrayList<String> plainPrefixNames = new ArrayList<>();
    private static ArrayList<String> imgHeightArray = new ArrayList<>();
    private static ArrayList<String> imgWidthArray = new ArrayList<>();
    private static ArrayList<String> downloadStatusArray = new ArrayList<>();
    /**
     * Name of the asset folder under maps/ whose files were indexed; parseMapsIndex uses it to
     * build image URLs.
     */
    private static String basePrefix;
    /**
     * Parsed pois.json, or null until generateIndex or a saved copy sets it; hasMaps tests exactly
     * this.
     */
    private JSONObject poiCollection;
    private MarkerOptions markerToShowOnMap;

    /**
     * Parsed info.json whose "maps" array feeds parseMapsIndex and getMapBounds; null means
     * neither method finds any map.
     */
    private JSONObject mapIndex;

    public static MapsReader getInstance() {
        if (mInstance == null) {
            mInstance = new MapsReader();
        }

        return mInstance;
    }

    /**
     * Returns the installed package's versionCode, or 0 when the lookup throws, so a failed lookup
     * still gives a comparable number.
     */
    private int getAppVersionCode() {
        int versionCode;
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            versionCode = 0;
        }
        return versionCode;
    }

    /**
     * Regenerates whenever the stored version differs from the current one; on first run the
     * default -1 never matches, so the index is built. Example: stored 12 and current 13 returns
     * true; stored 13, current 13 and the done flag true returns false.
     */
    private boolean indexCreationRequired() {

        boolean requiresRefresh = true;
        int version = settings.getInt("config_map_app_version", -1);
        int versionActual = getAppVersionCode();

        if (version != versionActual) {//si ha cambiado la versión...

            return true;//hay que regenerar y guardar los datos

        } else {//la versión se mantiene...
            boolean indexAlreadyCreated = settings.getBoolean(mContext.getString(R.string.config_map_index_done), false);

            if (indexAlreadyCreated) {
                //el proceso de generar el índice ya se concluyó
                requiresRefresh = false;
            }
        }

        return requiresRefresh;
    }

    /**
     * Order matters: the assets, context and preferences must be stored before
     * indexCreationRequired and the loaders read them.
     */
    public void init(Context context) {
        am = context.getAssets();
        mContext = context;
        settings = context.getSharedPreferences(context.getString(R.string.config_repository_name), Context.MODE_PRIVATE);
        dataPath = mContext.getFilesDir().getPath() + "/maps/";

        // Both branches end with parseMapsIndex because each loader sets only mapIndex, and the
        // tile-map lists are derived from it.
        if (indexCreationRequired()) {

            generateIndex();//creamos y guardamos el índice y sus elementos
            parseMapsIndex();
        } else {
            loadSavedInfoFromSharedStorage();//cargamos el índice y sus elementos almacenados
            parseMapsIndex();
        }

    }

    /**
     * Reads the saved index and POI strings with "0" as the missing default. If parsing throws,
     * the fields keep their earlier values, which are null on a first load.
     */
    private void loadSavedInfoFromSharedStorage() {
        String locationIndex;
        String locationMapIndex;

        locationMapIndex = settings.getString(mContext.getString(R.string.config_map_index_array), "0");
        locationIndex = settings.getString(mContext.getString(R.string.config_map_pois_array), "0");
        basePrefix = settings.getString(mContext.getString(R.string.config_global_base_prefix), "");

        // When no prefix was saved, it falls back to the root node's name and saves it, so later
        // loads skip this step.
        if (basePrefix.equals("")) {
            basePrefix = ControllerApp.getNodoRoot().getName();
            settings.edit().putString(mContext.getString(R.string.config_global_base_prefix), basePrefix).apply();
        }

        try {
            if (locationIndex != "0") {
                poiCollection = new JSONObject(locationIndex);
            }

            if (locationMapIndex != "0") {
                mapIndex = new JSONObject(locationMapIndex);
            }

        } catch (JSONException e) {
            //no se encontró
        }
    }

    /**
     * Only the first entry listed under "maps" is indexed. Any exception before the saves is only
     * printed: the done flag and version are then never written, so the next init tries again.
     */
    private void generateIndex() {
        JSONObject index;
        JSONObject pois;
        String mapsLocation;
        String poisLocation;
        String baseURL = "maps";

        // Get a list of all the entries (folder and files) in the directory
        try {
            String[] folders = am.list(baseURL);
            // With no folders, only the done flag is set, so mapIndex and poiCollection stay null,
            // parseMapsIndex adds nothing and hasMaps is false.
            if (folders.length > 0) {

                mapsLocation = baseURL + "/" + folders[0] + "/info.json";
                poisLocation = baseURL + "/" + folders[0] + "/pois.json";

                index = new JSONObject(loadJSONFromAsset(mapsLocation));
                pois = new JSONObject(loadJSONFromAsset(poisLocation));
                // poiCollection must be set before the merge, because mergePOISWithLocationNodes
                // writes into it; the string saved below therefore already holds
                // nodesWithLocation.
                poiCollection = pois;

                mergePOISWithLocationNodes();

                mapIndex = index;
                basePrefix = folders[0];

                settings.edit().putString(mContext.getString(R.string.config_map_index_array), index.toString()).apply();
                settings.edit().putString(mContext.getString(R.string.config_map_pois_array), pois.toString()).apply();
                settings.edit().putString(mContext.getString(R.string.config_global_base_prefix), folders[0]).apply();
                settings.edit().putBoolean(mContext.getString(R.string.config_map_index_done), true).apply();
                settings.edit().putInt(mContext.getString(R.string.config_map_app_version), getAppVersionCode()).apply();

            } else {
                settings.edit().putBoolean(mContext.getString(R.string.config_map_index_done), true).apply();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sizes the buffer with available(), reads once and decodes as UTF-8; it returns null on an
     * IOException.
     */
    private String loadJSONFromAsset(String where) {
        String json;
        try {

            InputStream is = am.open(where);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }


    /**
     * Joins the lines without separators, which keeps JSON meaning because newlines are only
     * whitespace there; it returns null on an IOException.
     */
    private String loadJSONFromFile(File search, String filename) {
        StringBuilder buf = new StringBuilder();

        try {
            BufferedReader reader = new BufferedReader(new FileReader(new File(search, filename)));


            String line;

            while ((line = reader.readLine()) != null) {
                buf.append(line);
            }

            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return buf.toString();
    }

    /**
     * Uses the first record of type "mapbox": southwest is (south, west) and northeast is (north,
     * east). Example: south "40.0", west "-3.8", north "40.6", east "-3.5" gives SW (40.0,-3.8)
     * and NE (40.6,-3.5). With no index, no such record or a JSON error, it returns the box
     * (-1,-1)-(1,1).
     */
    public LatLngBounds getMapBounds() {
        try {
            JSONArray maps = mapIndex == null ? new JSONArray() : mapIndex.getJSONArray("maps");

            for (int i = 0; i < maps.length(); ++i) {
                JSONObject rec = maps.getJSONObject(i);

                if (rec.get("type").equals("mapbox")) {
                    return new LatLngBounds(new LatLng(Double.parseDouble(rec.getString("south")), Double.parseDouble(rec.getString("west"))), new LatLng(Double.parseDouble(rec.getString("north")), Double.parseDouble(rec.getString("east"))));
                }
            }
        } catch (JSONException e) {
            return new LatLngBounds(new LatLng(-1, -1), new LatLng(1, 1));
        }
        return new LatLngBounds(new LatLng(-1, -1), new LatLng(1, 1));
    }

    private void parseMapsIndex() {

        String place;

        String basePath = "file:///android_asset/maps/";

        basePath += basePrefix + "/";

        if (mapIndex != null) {
            try {

                JSONArray maps = mapIndex.getJSONArray("maps");

                for (int i = 0; i < maps.length(); ++i) {
                    JSONObject rec = maps.getJSONObject(i);

                    if (rec.get("type").equals("tilesmap")) {
                        place = basePath + rec.getString("prefix") + ".jpg";

                        // Skipping a path already present keeps repeated init calls from
                        // duplicating entries in the static lists.
                        if (!plainMapsPaths.contains(place)) {

                            // title and prefix use getString, which throws on a missing key and
                            // ends the loop; records added before that stay. height, download and
                            // width use optString and become "" when absent.
                            plainMapsNames.add(rec.getString("title"));
                            plainMapsPaths.add(place);
                            plainPrefixNames.add(rec.getString("prefix"));
                            imgHeightArray.add(rec.optString("height"));
                            downloadStatusArray.add(rec.optString("download"));
                            imgWidthArray.add(rec.optString("width"));
                        }
                    }
                }
            } catch (JSONException e) {
                //no se encontró
            }

        }
    }

    /**
     * Turns an asset URL back into a path relative to the assets root and reports whether it can
     * be opened.
     */
    private boolean isFileAvailable(String path) {
        String pathRelative = path.replace("file:///android_asset/", "");
        try {

            mContext.getAssets().open(pathRelative);

        } catch (IOException ex) {

            return false;
        }

        return true;
    }

    /**
     * Turns each node with a location into {name, point, path}, where point holds the first two
     * values of getLocation(). A node whose JSON building throws is skipped.
     */
    private void mergePOISWithLocationNodes() {
        JSONArray nodesWithLocationToPoisArray = new JSONArray();
        JSONArray latAndLong;
        List<Nodo> nodesWithLocation = ControllerApp.getNodesWithLocation();
        JSONObject nodeInArray;
        if (!nodesWithLocation.isEmpty()) {
            for (Nodo mNode : nodesWithLocation) {

                try {

                    nodeInArray = new JSONObject();
                    nodeInArray.put("name", mNode.getNameFixedAndLanguage());

                    latAndLong = new JSONArray();
                    latAndLong.put(mNode.getLocation().get(0));
                    latAndLong.put(mNode.getLocation().get(1));
                    nodeInArray.put("point", latAndLong);

                    nodeInArray.put("path", mNode.getPath());

                    nodesWithLocationToPoisArray.put(nodeInArray);

                } catch (JSONException e) {

                }
            }

            Log.d(MapsReader.class.getSimpleName(), "Nodes with location parsed");
            try {

                // The result goes under types.nodesWithLocation; if pois.json has no "types"
                // object, this throws and nothing is added.
                poiCollection.getJSONObject("types").put("nodesWithLocation", nodesWithLocationToPoisArray);
            } catch (JSONException e) {
                //no se encontró
            }

        }
    }

    /**
     * Returns null when "types" is absent; poiCollection must be non-null, so check hasMaps first.
     */
    public JSONObject getAllPois() {
        return poiCollection.optJSONObject("types");
    }

    /**
     * True once any POI collection was parsed, even when the index holds no map records.
     */
    public boolean hasMaps() {
        return poiCollection != null;
    }

    public boolean hasPlainmaps() {
        return !plainMapsPaths.isEmpty();
    }

    /**
     * The getters hand out the live static lists, so a caller's changes are seen by every other
     * holder.
     */
    public ArrayList<String> getPlainMapsPaths() {
        return plainMapsPaths;
    }

    public ArrayList<String> getPlainMapsNames() {
        return plainMapsNames;
    }

    public ArrayList<String> getPlainPrefixNames() {
        return plainPrefixNames;
    }

    /**
     * The setters replace a static list for all users; the new list must keep the same length and
     * order as the other five.
     */
    public void setPlainPrefixNames(ArrayList<String> plainPrefixNames) {
        MapsReader.plainPrefixNames = plainPrefixNames;
    }

    public ArrayList<String> getImgHeightArray() {
        return imgHeightArray;
    }

    public void setImgHeightArray(ArrayList<String> imgHeightArray) {
        MapsReader.imgHeightArray = imgHeightArray;
    }

    public ArrayList<String> getImgWidthArray() {
        return imgWidthArray;
    }

    public void setImgWidthArray(ArrayList<String> imgWidthArray) {
        MapsReader.imgWidthArray = imgWidthArray;
    }

    public ArrayList<String> getDownloadStatusArray() {
        return downloadStatusArray;
    }

    public void setDownloadStatusArray(ArrayList<String> downloadStatusArray) {
        MapsReader.downloadStatusArray = downloadStatusArray;
    }

    /**
     * Keeps the marker on the singleton rather than in the Intent, which carries only the boolean
     * "markerToShow". getMarkerToShowOnMap returns the stored marker, and the next call overwrites
     * it.
     */
    public void showOnMapIfAvailable(Activity parentActivity, MarkerOptions markerOptions) {
        Intent intent = new Intent(parentActivity, GoogleMapsAct.class);
        markerToShowOnMap = markerOptions;
        intent.putExtra("markerToShow", true);
        parentActivity.startActivity(intent);
    }

    public MarkerOptions getMarkerToShowOnMap() {
        return markerToShowOnMap;
    }
}
