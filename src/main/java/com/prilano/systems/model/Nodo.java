package com.prilano.systems.model;

import com.prilano.systems.controller.ControllerApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the guide's content tree (the root is the city). Built from the bundled world tree
 * JSON, whose keys are named after the fields.
 */
public class Nodo {

    String id;
    /**
     * Relative to the world folder and ending with "/", so an image name can be appended to it.
     */
    String path;
    String name;
    /**
     * The name per language code, e.g. {"en": "Zocalo", "es": "Zócalo"}.
     */
    JSONObject names;
    /**
     * Set only for nodes whose content comes with a downloaded package.
     */
    String download;
    /**
     * Latitude then longitude; null for nodes without a place on the map.
     */
    List<Double> location;
    /**
     * Image file names inside this node's folder; null when it has none.
     */
    List<String> images;
    List<Nodo> childrens = new ArrayList<>();

    /**
     * Builds the whole subtree recursively. Missing text keys become "" through optString, not
     * null; only download stays null when absent.
     */
    public static Nodo fromJson(JSONObject json) {
        Nodo nodo = new Nodo();
        nodo.id = json.optString("id");
        nodo.path = json.optString("path");
        nodo.name = json.optString("name");
        nodo.names = json.optJSONObject("names");
        // has() tells a missing key from an empty one: only a missing key gives null, while
        // "download": "" gives "".
        nodo.download = json.has("download") ? json.optString("download") : null;

        JSONArray location = json.optJSONArray("location");
        // Fewer than two entries leave location null, so hasLocation() is false; entries past the
        // second are ignored, and a non-numeric one becomes NaN.
        if (location != null && location.length() >= 2) {
            nodo.location = new ArrayList<>();
            nodo.location.add(location.optDouble(0));
            nodo.location.add(location.optDouble(1));
        }

        JSONArray images = json.optJSONArray("images");
        if (images != null) {
            nodo.images = new ArrayList<>();
            for (int i = 0; i < images.length(); i++) {
                nodo.images.add(images.optString(i));
            }
        }

        // Children keep the JSON order; childrens is never null, only empty.
        JSONArray childrens = json.optJSONArray("childrens");
        if (childrens != null) {
            for (int i = 0; i < childrens.length(); i++) {
                nodo.childrens.add(fromJson(childrens.optJSONObject(i)));
            }
        }
        return nodo;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    /**
     * The name in the current app language, else in the default language, else the plain name.
     */
    public String getNameFixedAndLanguage() {
        if (names != null) {
            // Current language first, then the default; a language key present with an empty value
            // still wins and returns "".
            String current = ControllerApp.getLenguajeActual();
            if (current != null && names.has(current)) {
                return names.optString(current);
            }
            String byDefault = ControllerApp.getLenguajePorDefecto();
            if (byDefault != null && names.has(byDefault)) {
                return names.optString(byDefault);
            }
        }
        return name;
    }

    public String getDownload() {
        return download;
    }

    public boolean hasLocation() {
        return location != null;
    }

    public List<Double> getLocation() {
        return location;
    }

    public List<String> getImages() {
        return images;
    }

    public List<Nodo> getChildrens() {
        return childrens;
    }

    public boolean hasChildren() {
        return !childrens.isEmpty();
    }

    /**
     * Returns the node for that path in this subtree (this node included), or null.
     */
    public Nodo dameNodoSegunPath(String path) {
        // Case-insensitive, depth-first, this node before its children: the first match wins, so a
        // later node with the same path is never returned.
        if (this.path.equalsIgnoreCase(path)) {
            return this;
        }
        for (Nodo hijo : childrens) {
            Nodo encontrado = hijo.dameNodoSegunPath(path);
            if (encontrado != null) {
                return encontrado;
            }
        }
        return null;
    }
}
