package com.prilano.systems.views.Tours;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson response of the tour categories of a city. dateTime is stamped by the screens before they
 * cache the response, so it is unannotated but still serialised.
 */
public class Categories {

    /**
     * Null, not empty, when the JSON has no "data" key.
     */
    @SerializedName("data")
    @Expose
    private ArrayList<Data> data = null;

    private String dateTime;

    @SerializedName("totalCount")
    @Expose
    private int totalCount;
    @SerializedName("success")
    @Expose
    private Boolean success;

    public ArrayList<Data> getData() {
        return data;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public static class Data {

        /**
         * Stays 0 when the key is absent; getCategoryId() then decides the id used.
         */
        @SerializedName("id")
        @Expose
        private int id;
        /**
         * Untyped: Gson reads a number here as Double, and it stays null when the key is null or
         * absent. When present it takes the place of id.
         */
        @SerializedName("categoryId")
        @Expose
        private Object categoryId;
        @SerializedName("groupName")
        @Expose
        private String groupName;
        @SerializedName("ETIPS_TYPE")
        @Expose
        private String ETIPS_TYPE;

        public int getId() {
            return id;
        }

        public Object getCategoryId() {
            return categoryId;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getETIPS_TYPE() {
            return ETIPS_TYPE;
        }
    }
}
