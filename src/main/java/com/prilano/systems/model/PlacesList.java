package com.prilano.systems.model;

import java.util.List;

/**
 * One point of interest of the bundled pois.json (MapsReader.getAllPois()), with the located
 * guide nodes merged in: {"name", "point": [lat, lng], "path"}. Parsed with Gson.
 */
public class PlacesList {

    String name;
    /**
     * Node path, opened in ContenidoAct.
     */
    String path;
    /**
     * Latitude then longitude, in the order of the JSON "point" array.
     */
    List<Double> point;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
