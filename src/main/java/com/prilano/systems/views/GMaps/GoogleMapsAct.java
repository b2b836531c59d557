package com.prilano.systems.views.GMaps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prilano.systems.R;
import com.prilano.systems.controller.MapsReader;
import com.prilano.systems.views.BaseActivity;
import com.prilano.systems.views.ThirdAct.ContenidoAct;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Map screen. With the extra "markerToShow" it shows the one marker MapsReader keeps for it (the
 * place of the content screen that opened the map); otherwise every POI of the city, framed by the
 * maps index bounds. Tapping a marker's info window opens that place's content.
 */
public class GoogleMapsAct extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {

    /**
     * Built in onCreate, before the map is ready, and added in onMapReady. markerPaths.get(i) is
     * the node path of markers.get(i); it is null for the marker of the screen that opened the map.
     */
    private List<MarkerOptions> markers = new ArrayList<>();
    private List<String> markerPaths = new ArrayList<>();
    private LatLngBounds bounds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_maps);
        findViewById(R.id.google_maps_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        MapsReader mapsReader = MapsReader.getInstance();
        // This branch leaves bounds null, so onMapLoaded centres on the one marker instead of
        // framing the city. With no stored marker, the map opens empty.
        if (getIntent().getBooleanExtra("markerToShow", false)) {
            if (mapsReader.getMarkerToShowOnMap() != null) {
                markers.add(mapsReader.getMarkerToShowOnMap());
                markerPaths.add(null);
            }
        } else if (mapsReader.hasMaps()) {
            bounds = mapsReader.getMapBounds();
            // Every POI type (and the located nodes MapsReader merged in) is an array of
            // {name, point: [lat, lng], path}.
            JSONObject types = mapsReader.getAllPois();
            Iterator<String> keys = types.keys();
            while (keys.hasNext()) {
                JSONArray pois = types.optJSONArray(keys.next());
                // A key whose value is not an array gives null and is skipped.
                for (int i = 0; pois != null && i < pois.length(); i++) {
                    JSONObject poi = pois.optJSONObject(i);
                    JSONArray point = poi.optJSONArray("point");
                    markers.add(new MarkerOptions()
                            .title(poi.optString("name"))
                            .position(new LatLng(point.optDouble(0), point.optDouble(1))));
                    // Added right after its marker so both lists keep the same index.
                    markerPaths.add(poi.optString("path"));
                }
            }
        }

        // getMapAsync calls onMapReady later, so both marker lists must be complete before this
        // point; they are filled above.
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.google_maps_container, mapFragment).commit();
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        for (int i = 0; i < markers.size(); i++) {
            Marker marker = googleMap.addMarker(markers.get(i));
            // addMarker may return null; such an entry is skipped but keeps its index in
            // markerPaths.
            if (marker != null) {
                marker.setTag(markerPaths.get(i));
                // With exactly one marker its info window opens at once, so one tap on it acts.
                if (markers.size() == 1) {
                    marker.showInfoWindow();
                }
            }
        }
        googleMap.setOnInfoWindowClickListener(this);

        // Bounds can only be applied once the map has its size.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // bounds is set only in the all-POI case; padding 0 lets the box touch the map
                // edges.
                if (bounds != null) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
                } else if (!markers.isEmpty()) {
                    // Zoom 15 on the first marker. With no markers and no bounds the camera stays
                    // where the map starts.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markers.get(0).getPosition(), 15));
                }
            }
        });
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The tag is the path set in onMapReady; null marks the marker of the screen that opened
        // the map.
        String path = (String) marker.getTag();
        // The content screen that opened the map for this marker is still below: go back to it.
        if (path == null) {
            finish();
            return;
        }
        Intent intent = new Intent(this, ContenidoAct.class);
        intent.putExtra("rutaNodoAMostrar", path);
        intent.putExtra("comingFromMapActivity", true);
        startActivity(intent);
    }
}
