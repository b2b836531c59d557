/*
 * Mirrors the fields of SearchToursListDataResp, except each data entry is a SearchToursDatum
 * wrapper that carries searchType and sortOrder around the tour Datum. Gson fills each annotated
 * field from its named JSON key, and only data and success have accessors.
 */
package com.prilano.systems.model.SeeAllTours;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchToursListResp {

    public List<SearchToursDatum> getData() {
        return data;
    }

    public void setData(List<SearchToursDatum> data) {
        this.data = data;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    /**
     * Stays null rather than empty when the reply omits "data", so callers check it before
     * iterating.
     */
    @SerializedName("data")
    @Expose
    private List<SearchToursDatum> data = null;

    private String dateTime;



    @SerializedName("totalCount")
    @Expose
    private Integer totalCount;

    @SerializedName("vmid")
    @Expose
    private String vmid;
    /**
     * Boxed Boolean, so it reads null, not false, when the key is absent.
     */
    @SerializedName("success")
    @Expose
    private Boolean success;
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

}
