/*
 * Gson fills the private fields from the tours JSON by their @SerializedName keys; @Expose matters
 * only when the Gson in use is built with excludeFieldsWithoutExposeAnnotation. Only getters are
 * shown, so nothing changes a field after parsing.
 */
package com.prilano.systems.model.ToursListResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One tour of a products or search response. The code is a string id (it travels as a String
 * extra to the details screen), price is the plain amount shown after the currency symbol.
 */
public class Datum {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("shortTitle")
    @Expose
    private String shortTitle;
    /**
     * Held as a String, so a price sent as 49.50 keeps its text "49.50" with no rounding or number
     * formatting.
     */
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("currencyCode")
    @Expose
    private String currencyCode;
    /**
     * A key missing from the JSON leaves the primitives rating and reviewCount at 0, while the
     * String fields stay null.
     */
    @SerializedName("rating")
    @Expose
    private double rating;
    @SerializedName("reviewCount")
    @Expose
    private int reviewCount;
    @SerializedName("thumbnailHiResURL")
    @Expose
    private String thumbnailHiResURL;
    /**
     * The JSON key is the uppercase ETIPS_TYPE, unlike the camel-case keys around it, so it must
     * match exactly.
     */
    @SerializedName("ETIPS_TYPE")
    @Expose
    private String ETIPS_TYPE;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("webURL")
    @Expose
    private String webURL;

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public double getRating() {
        return rating;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public String getThumbnailHiResURL() {
        return thumbnailHiResURL;
    }

    public String getETIPS_TYPE() {
        return ETIPS_TYPE;
    }

    public String getUrl() {
        return url;
    }

    public String getWebURL() {
        return webURL;
    }
}
