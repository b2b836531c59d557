/*
 * Wraps one search hit, which is a tour Datum under the JSON key "data" with searchType and
 * sortOrder beside it; only data has accessors.
 */
package com.prilano.systems.model.SeeAllTours;

import com.prilano.systems.model.ToursListResponse.Datum;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchToursDatum {

    @SerializedName("data")
    @Expose
    private Datum data;
    /**
     * Typed Object so Gson keeps whatever JSON value arrives.
     */
    @SerializedName("searchType")
    @Expose
    private Object searchType;
    @SerializedName("sortOrder")
    @Expose
    private Integer sortOrder;

    public Datum getData() {
        return data;
    }

    public void setData(Datum data) {
        this.data = data;
    }

}
