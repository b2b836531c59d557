/*
 * Holds the data for one entry in a list of sections: a title, an optional parent title, a path
 * prefix, a selection flag and an image list, plus one payload list for tour data or
 * best-experience cards. A set of boolean flags marks what kind of section the entry is, and all
 * of them start false. Constructors fill the common text and image fields, and setters fill the
 * rest afterwards.
 */
package com.prilano.systems.WorlContainer;

import com.prilano.systems.model.BestExperienceModel;
import com.prilano.systems.model.ToursListResponse.Datum;

import java.util.List;

public class Main_Container_Model {
    private String Title;
    /**
     * Stays 0 until setPosition is called, because no constructor sets it.
     */
    private int position;
    private String dest_id;
    /**
     * Stored by reference, so the getter returns the same list the caller passed in, and changes
     * to that list show through this object.
     */
    private List<BestExperienceModel.Card> bestExperienceList;
    private int cat_id;
    private String color;
    /**
     * isTours, isDidyouKnow, isMap, isBestExperience and isHotels change only through their
     * setters, and nothing stops more than one flag from being true at once.
     */
    private boolean isTours = false;
    private boolean isSectionB = false;
    private boolean isDidyouKnow = false;
    private boolean isMap = false;
    private boolean isBestExperience = false;
    private boolean isHotels = false;
    private String parentTitle;
    private List<DatabaseImageModel> databaseImageModelsList;
    private String prefix;


    /**
     * Selection is set by every constructor except the no-argument one, which leaves it false.
     */
    private boolean Selection;
    private List<Datum> datum;

    /**
     * Leaves every reference null, cat_id and position 0, and every flag false, so all values must
     * come from setters.
     */
    public Main_Container_Model() {
    }
    /**
     * parentTitle is set only by this constructor or by setParentTitle.
     */
    public Main_Container_Model(String title, String parentTitle, String prefix, boolean selection,
                                boolean isSectionB, List<DatabaseImageModel> databaseImageModelsList) {
        this.Title = title;
        this.Selection = selection;
        this.isSectionB = isSectionB;
        this.parentTitle = parentTitle;
        this.databaseImageModelsList = databaseImageModelsList;
        this.prefix = prefix;
    }

    /**
     * Writing false to isSectionB matches the field default and does nothing more. parentTitle
     * stays null here.
     */
    public Main_Container_Model(String title, String prefix, boolean selection, List<DatabaseImageModel>
            databaseImageModelsList) {
        this.Title = title;
        this.Selection = selection;
        this.isSectionB = false;
        this.databaseImageModelsList = databaseImageModelsList;
        this.prefix = prefix;

    }

    /**
     * Same as the first constructor, except that parentTitle is left null.
     */
    public Main_Container_Model(String title, String prefix, boolean selection, boolean isSectionB,
                                List<DatabaseImageModel>databaseImageModelsList) {
        this.Title = title;
        this.Selection = selection;
        this.isSectionB = isSectionB;
        this.databaseImageModelsList = databaseImageModelsList;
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

    /**
     * Returns 0 when setCat_id has never been called, so 0 cannot be told apart from an unset
     * value.
     */
    public int getCat_id() {
        return cat_id;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public List<BestExperienceModel.Card> getBestExperienceList() {
        return bestExperienceList;
    }

    public void setBestExperienceList(List<BestExperienceModel.Card> bestExperienceList) {
        this.bestExperienceList = bestExperienceList;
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

    public boolean isTours() {
        return isTours;
    }

    public void setTours(boolean tours) {
        isTours = tours;
    }

    public boolean isDidyouKnow() {
        return isDidyouKnow;
    }

    public void setDidyouKnow(boolean didyouKnow) {
        isDidyouKnow = didyouKnow;
    }

    public boolean isMap() {
        return isMap;
    }

    public void setMap(boolean map) {
        isMap = map;
    }

    public boolean isBestExperience() {
        return isBestExperience;
    }

    public void setBestExperience(boolean bestExperience) {
        isBestExperience = bestExperience;
    }

    public List<Datum> getDatum() {
        return datum;
    }

    public void setDatum(List<Datum> datum) {
        this.datum = datum;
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

    public boolean isHotels() {
        return isHotels;
    }

    public void setHotels(boolean hotels) {
        isHotels = hotels;
    }
}
