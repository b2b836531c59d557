/*
 * Row model for a search result: a title, an optional parent title, a prefix, a selection flag and
 * independent flags for the kind of row (section B, tours, tile map, places, map). The payload
 * lists (maps, tour data, places, images) are set only as the kind needs. Nothing keeps the flags
 * exclusive, so several can be true at once. Fields no constructor sets stay null, 0 or false
 * until their setters run.
 */
package com.prilano.systems.model;

import com.prilano.systems.WorlContainer.DatabaseImageModel;
import com.prilano.systems.model.ToursListResponse.Datum;

import java.util.ArrayList;
import java.util.List;

public class Global_Search_Model {

    /**
     * Package-private, so same-package code can read or replace it without the accessors.
     */
    ArrayList<MetroMapMore.Maps> mapsList;
    private String Title;
    private String parentTitle;
    private String dest_id;
    private String prefix;
    private boolean Selection;
    private boolean isSectionB = false;
    private boolean isTours = false;
    private boolean isTileMap = false;
    private boolean isPlaces = false;
    private boolean isMap = false;
    private int position;
    private int cat_id;
    private List<Datum> datum;
    private ArrayList<PlacesList> placesLists;
    private List<DatabaseImageModel> databaseImageModelsList;
    /**
     * Leaves every field at its default: null titles and lists, false flags, 0 position and
     * cat_id.
     */
    public Global_Search_Model() {

    }

    /**
     * Leaves parentTitle null; use the next constructor when a parent title is needed.
     */
    public Global_Search_Model(String title, String prefix, boolean selection, boolean isSectionB, List<DatabaseImageModel> image) {
        Title = title;
        Selection = selection;
        this.isSectionB = isSectionB;
        this.databaseImageModelsList = image;
        this.prefix = prefix;
    }

    /**
     * Same as above plus parentTitle.
     */
    public Global_Search_Model(String title, String parentTitle, String prefix, boolean selection, boolean isSectionB, List<DatabaseImageModel> image) {
        Title = title;
        Selection = selection;
        this.isSectionB = isSectionB;
        this.parentTitle = parentTitle;
        this.databaseImageModelsList = image;
        this.prefix = prefix;
    }

    /**
     * Sets isSectionB to false, the same as its initial value.
     */
    public Global_Search_Model(String title, String prefix, boolean selection, List<DatabaseImageModel> image) {
        Title = title;
        Selection = selection;
        this.isSectionB = false;
        this.databaseImageModelsList = image;
        this.prefix = prefix;
    }
    public boolean isSelection() {
        return Selection;
    }

    public void setSelection(boolean selection) {
        Selection = selection;
    }

    public boolean isSectionB() {
        return isSectionB;
    }

    public void setSectionB(boolean sectionB) {
        isSectionB = sectionB;
    }

    public String getDest_id() {
        return dest_id;
    }

    public void setDest_id(String dest_id) {
        this.dest_id = dest_id;
    }

    public int getCat_id() {
        return cat_id;
    }

    public void setCat_id(int cat_id) {
        this.cat_id = cat_id;
    }

    public String getTitle() {
        return Title;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getParentTitle() {
        return parentTitle;
    }

    public ArrayList<MetroMapMore.Maps> getMapsList() {
        return mapsList;
    }

    public void setMapsList(ArrayList<MetroMapMore.Maps> mapsList) {
        this.mapsList = mapsList;
    }

    public boolean isTours() {
        return isTours;
    }

    public void setTours(boolean tours) {
        isTours = tours;
    }

    public boolean isTileMap() {
        return isTileMap;
    }

    public void setTileMap(boolean tileMap) {
        isTileMap = tileMap;
    }

    public boolean isMap() {
        return isMap;
    }

    public void setMap(boolean map) {
        isMap = map;
    }

    public List<Datum> getDatum() {
        return datum;
    }

    /**
     * Setters keep the reference passed, so later changes to the list are seen through the getter.
     */
    public void setDatum(List<Datum> datum) {
        this.datum = datum;
    }

    public boolean isPlaces() {
        return isPlaces;
    }

    public void setPlaces(boolean places) {
        isPlaces = places;
    }

    public ArrayList<PlacesList> getPlacesLists() {
        return placesLists;
    }

    public void setPlacesLists(ArrayList<PlacesList> placesLists) {
        this.placesLists = placesLists;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    public List<DatabaseImageModel> getDatabaseImageModelsList() {
        return databaseImageModelsList;
    }

    public void setDatabaseImageModelsList(List<DatabaseImageModel> databaseImageModelsList) {
        this.databaseImageModelsList = databaseImageModelsList;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
