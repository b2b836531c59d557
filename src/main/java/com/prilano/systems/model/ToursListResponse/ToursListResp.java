package com.prilano.systems.model.ToursListResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson response of the products list. dateTime is not part of the server answer: the tours screen
 * stamps it before caching the response, so it is unannotated but still serialised.
 */
public class ToursListResp {

    /**
     * Null, not empty, when the JSON has no "data" key.
     */
    @SerializedName("data")
    @Expose
    private List<Datum> data = null;

    /**
     * Holds the "d MMM yyyy, HH:mm" text that Utils.stringToDate reads back; text in any other
     * form makes that return null.
     */
    private String dateTime;

    /**
     * Primitive, so 0 when the key is missing.
     */
    @SerializedName("totalCount")
    @Expose
    private int totalCount;
    /**
     * Boxed, so null when the server leaves it out; unboxing it then throws.
     */
    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("vmid")
    @Expose
    private String vmid;
    @SerializedName("errorMessage")
    @Expose
    private Object errorMessage;
    @SerializedName("errorMessageText")
    @Expose
    private Object errorMessageText;
    @SerializedName("errorName")
    @Expose
    private Object errorName;
    @SerializedName("errorType")
    @Expose
    private Object errorType;
    @SerializedName("errorReference")
    @Expose
    private Object errorReference;
    @SerializedName("errorCodes")
    @Expose
    private List<Object> errorCodes = null;
    @SerializedName("dateStamp")
    @Expose
    private String dateStamp;

    public List<Datum> getData() {
        return data;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
