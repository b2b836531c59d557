/*
 * Shows one content node as HTML in a WebView, with optional tour and stay web links and a
 * show-on-map button. When launched with a folder_path other than the bundled asset folder, it
 * first loads the downloaded contents.json into the shared NodeReader, whose node lookup and HTML
 * are used later in onCreate. The node comes from the launching intent through ControllerApp, and
 * its path is the key into NodeReader, the key into Constants.data for links, and part of the
 * WebView base URL. onClick and checkConnection open the chosen link, asking first when no
 * connection is detected.
 */
package com.prilano.systems.views.ThirdAct;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.prilano.systems.R;
import com.prilano.systems.controller.ControllerApp;
import com.prilano.systems.controller.MapsReader;
import com.prilano.systems.controller.NodeReader;
import com.prilano.systems.model.Nodo;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.BaseActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ContenidoAct extends BaseActivity implements View.OnClickListener {

    private FloatingActionButton fabShowOnMap;
    private Nodo nodoEstoyMostando;
    private MarkerOptions thisItemOnMap;
    /**
     * Base URL for node content: the bundled asset folder unless the intent's folder_path replaces
     * it.
     */
    private String folderPath = "file:///android_asset/world/";
    /**
     * Link targets chosen in onCreate. Both stay null when Constants.cityData is null, and in that
     * case their images are hidden.
     */
    private String stayLink,tourLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_view);

        if(getIntent().getStringExtra("folder_path") != null){
            folderPath = getIntent().getStringExtra("folder_path");
        }

        // Any other folder means downloaded content, so NodeReader is loaded from contents.json in
        // the app files directory. If the file is missing, unreadable or malformed, NodeReader is
        // given an empty JSON object instead.
        if(!folderPath.equalsIgnoreCase("file:///android_asset/world/")){
            NodeReader nodeReader = NodeReader.getInstance();
            File file = new File(getFilesDir().getAbsolutePath() + "/" + Constants.worldDownloadFolderName+  "/"+"contents.json");
            JSONObject obj = null;
            try (InputStream is = new FileInputStream(file)) {
                // The buffer is sized from available() and filled by a single read, then decoded
                // with the platform default charset before parsing.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                obj = new JSONObject(new String(buffer));
                nodeReader.readJson(obj);
            } catch (FileNotFoundException e) {
                Log.e("errror ",e+" input stream");
                e.printStackTrace();
                nodeReader.readJson(new JSONObject());
            } catch (JSONException |IOException  e) {
                e.printStackTrace();
                nodeReader.readJson(new JSONObject());
            }

        }
        View coordinatorLayoutView = findViewById(android.R.id.content);
        WebView mWebView = findViewById(R.id.webView);
        mWebView.setBackgroundColor(ContextCompat.getColor(this,R.color.lightGray));
        // Forces software rendering and serves cached content before going to the network.
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.getSettings().setAppCacheEnabled(true);


        ImageView tourLinkImg = findViewById(R.id.activity_content_view_tour_image);
        tourLinkImg.setOnClickListener(this);
        ImageView stayLinkImg = findViewById(R.id.activity_content_view_stay_image);
        stayLinkImg.setOnClickListener(this);
        nodoEstoyMostando = ControllerApp.recibirNodoParaPopularVista(getIntent());
        String myPreferedLanguage =
                getSharedPreferences(getApplicationContext().getString(R.string.config_repository_name), Context.MODE_PRIVATE).
                        getString("config_preferred_language", "");
        // An absent or empty preference is treated as en, the language key for the link lookups
        // below.
        if(myPreferedLanguage.equals("")){
            myPreferedLanguage = "en";
        }

        Log.e("pathh = ",nodoEstoyMostando.getPath()+" -- ");

        stayLink = null;
        tourLink = null;
        // Links start from the English defaults. Next comes a node-specific entry in
        // Constants.data, keyed by node path, in the preferred language and then English. Without
        // a node entry, the default links in the preferred language are tried.
        if (Constants.cityData != null) {
            JSONObject currentLink = Constants.defaultLink.optJSONObject("en");
            tourLink = currentLink.optString("viator");
            stayLink = currentLink.optString("tripping");

            if (Constants.data.optJSONObject(nodoEstoyMostando.getPath()) != null) {
                JSONObject reader = Constants.data.optJSONObject(nodoEstoyMostando.getPath());
                currentLink = reader.optJSONObject(myPreferedLanguage);
                if (currentLink == null) {
                    currentLink = reader.optJSONObject("en");
                }
            } else {
                currentLink = Constants.defaultLink.optJSONObject(myPreferedLanguage);
            }

            // Each link is replaced only by a non-empty value. The stay check reads whatever
            // object currentLink holds after the tour step, which is the node's English entry when
            // the tour link fell back to it.
            if (currentLink != null) {
                if (!currentLink.optString("viator").equals("")) {
                    tourLink = currentLink.optString("viator");
                } else if (Constants.data.optJSONObject(nodoEstoyMostando.getPath()) != null) {
                    // The node's English entry is the fallback. Without a node entry the link
                    // stays the English default.
                    currentLink = Constants.data.optJSONObject(nodoEstoyMostando.getPath()).
                            optJSONObject("en");
                    if (!currentLink.optString("viator").equals("")) {
                        tourLink = currentLink.optString("viator");
                    }
                }

                if (!currentLink.optString("tripping").equals("")) {
                    stayLink = currentLink.optString("tripping");
                } else if (Constants.data.optJSONObject(nodoEstoyMostando.getPath()) != null) {
                    currentLink = Constants.data.optJSONObject(nodoEstoyMostando.getPath()).optJSONObject("en");
                    if (!currentLink.optString("tripping").equals("")) {
                        stayLink = currentLink.optString("tripping");
                    }
                }
            }
        }else {
            tourLinkImg.setVisibility(View.GONE);
            stayLinkImg.setVisibility(View.GONE);
        }


        // Node data for this path from the shared NodeReader, passed to getNodeHTML and
        // nodeHasPreferredLanguage below.
        NodeReader nodeReader = NodeReader.getInstance();
        JSONObject nodeDataFile = nodeReader.getNodeForPath(nodoEstoyMostando.getPath());

        // Location entries 0 and 1 are the latitude and longitude. Any failure while
        // building the marker hides the map button instead.
        if (nodoEstoyMostando.hasLocation()) {
            fabShowOnMap = (FloatingActionButton) findViewById(R.id.fabShowOnMap);
            try {
                thisItemOnMap = new MarkerOptions()
                        .title(nodoEstoyMostando.getNameFixedAndLanguage())
                        .snippet("")
                        .position(
                                new LatLng(nodoEstoyMostando.getLocation().get(0),
                                        nodoEstoyMostando.getLocation().get(1)));

                fabShowOnMap.show();
                fabShowOnMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When opened from the map screen, finishing returns there instead of
                        // opening another map.
                        if(getIntent().getBooleanExtra("comingFromMapActivity", false)) {
                            finish();
                        } else {
                            MapsReader.getInstance().showOnMapIfAvailable(ContenidoAct.this, thisItemOnMap);
                        }
                    }
                });
            } catch (Exception e) {
                fabShowOnMap.hide();
            }
        }

        Log.e("folderPath ==  ",folderPath+"  --- "+nodoEstoyMostando.getPath());
        try {
            // The base URL is the content folder plus the node path, so relative references in the
            // HTML resolve under that node's folder. A node without text in the preferred language
            // still loads, with a fallback notice; any exception shows a not-available notice
            // instead.
            mWebView.loadDataWithBaseURL(folderPath + nodoEstoyMostando.getPath(), nodeReader.getNodeHTML(nodeDataFile), "text/html", "UTF-8", null);
            if(nodeReader.nodeHasPreferredLanguage(nodeDataFile) == false){
                Snackbar.make(coordinatorLayoutView, getApplicationContext().getString(R.string.usingFallbackLanguage), Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Snackbar.make(coordinatorLayoutView, getApplicationContext().getString(R.string.contentNotAvailable), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_content_view_tour_image:
                if (!tourLink.startsWith("http://") && !tourLink.startsWith("https://"))
                    tourLink = "http://" + tourLink;
                final Intent tourBrowse = new Intent(Intent.ACTION_VIEW, Uri.parse(tourLink));
                checkConnection(tourBrowse);
                break;
            case R.id.activity_content_view_stay_image:
                if (!stayLink.startsWith("http://") && !stayLink.startsWith("https://"))
                    stayLink = "http://" + stayLink;
                final Intent stayBrowse = new Intent(Intent.ACTION_VIEW, Uri.parse(stayLink));
                checkConnection(stayBrowse);
                break;
        }
    }

    /**
     * Opens the intent at once when Utils reports a connection. Otherwise it asks first: yes opens
     * the intent anyway, and no just closes the dialog.
     */
    private void checkConnection(final Intent intent){
        if(Utils.isInternetAvailable(this)){
            startActivity(intent);
        }else{
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage("Internet connection is not available , are you want to proceed?");
            alertDialog.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startActivity(intent);
                }
            });
            alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            AlertDialog alert11 = alertDialog.create();
            alert11.show();
        }
    }
}
