/*
 * Gson mapping of a list response envelope whose items reuse ToursListResponse.Datum.
 * @SerializedName binds each JSON key, and @Expose includes the field when Gson filters by
 * exposure. Only data and success have accessors.
 */
package com.prilano.systems.model;

import com.prilano.systems.model.ToursListResponse.Datum;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AttractionsListResponse {
    /**
     * Stays null when the JSON has no "data" key.
     */
    @SerializedName("data")
    @Expose
    private List<Datum> data = null;
    @SerializedName("success")
    @Expose
    private Boolean success;
    /**
     * A float rather than an integer type, so a count above 2^24 can lose precision.
     */
    @SerializedName("totalCount")
    @Expose
    private float totalCount;
    @SerializedName("errorMessage")
    @Expose
    private Object errorMessage;
    @SerializedName("errorReference")
    @Expose
    private Object errorReference;
    @SerializedName("errorCodes")
    @Expose
    private List<Object> errorCodes = null;
    @SerializedName("errorName")
    @Expose
    private Object errorName;
    @SerializedName("errorType")
    @Expose
    private Object errorType;
    @SerializedName("vmid")
    @Expose
    private String vmid;
    @SerializedName("errorMessageText")
    @Expose
    private Object errorMessageText;
    @SerializedName("dateStamp")
    @Expose
    private String dateStamp;


    public List<Datum> getData() {
        return data;
    }

    public void setData(List<Datum> data) {
        this.data = data;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }
}
