/*
 * Models a tour search reply whose data list holds Datum objects directly, with a success flag, a
 * total count, timestamps and error fields, all mapped by Gson from the named JSON keys. Callers
 * read data and success through the accessors, and the other fields have none here.
 */
package com.prilano.systems.model.SeeAllTours;

import com.prilano.systems.model.ToursListResponse.Datum;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchToursListDataResp {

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

    @SerializedName("data")
    @Expose
    private List<Datum> data = null;

    /**
     * Carries no annotations, so with Gson's default naming it matches the key dateTime.
     */
    private String dateTime;



    @SerializedName("totalCount")
    @Expose
    private Integer totalCount;

    @SerializedName("vmid")
    @Expose
    private String vmid;
    @SerializedName("success")
    @Expose
    private Boolean success;
    /**
     * Error fields are typed Object, so Gson stores any JSON shape here: a string, number, map or
     * list.
     */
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
