/*
 * Gson maps each Graph key onto a field through @SerializedName, so the Java names can differ from
 * the keys; the picture URL sits two objects deep and is read as getPicture().getData().getUrl(),
 * where each step is null if its key is missing.
 */
package com.prilano.systems.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the Facebook Graph "/me" answer, with the Graph field names.
 */
public class UserFacebookResponse {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("email")
    @Expose
    private String email;
    /**
     * Snake-case first_name and last_name reach firstName and lastName only through these
     * annotations; without them both fields would stay null.
     */
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("gender")
    @Expose
    private String gender;
    @SerializedName("link")
    @Expose
    private String link;
    @SerializedName("locale")
    @Expose
    private String locale;
    /**
     * Hours from UTC; Graph sends it as a number that may have a fraction (e.g. 5.5).
     */
    @SerializedName("timezone")
    @Expose
    private Double timezone;
    @SerializedName("picture")
    @Expose
    private Picture picture;
    /**
     * Kept as the text Graph sends; nothing here parses it into a date.
     */
    @SerializedName("updated_time")
    @Expose
    private String updatedTime;
    /**
     * Boxed, like timezone, so a missing key gives null rather than false; unboxing it without a
     * check would throw.
     */
    @SerializedName("verified")
    @Expose
    private Boolean verified;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getGender() {
        return gender;
    }

    public String getLink() {
        return link;
    }

    public String getLocale() {
        return locale;
    }

    public Double getTimezone() {
        return timezone;
    }

    public Picture getPicture() {
        return picture;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public Boolean getVerified() {
        return verified;
    }

    /**
     * Graph "picture": {"data": {"url": …, "height": …, "width": …, "is_silhouette": …}}; only the
     * url is read.
     */
    public static class Picture {
        @SerializedName("data")
        @Expose
        private Data data;

        public Data getData() {
            return data;
        }
    }

    public static class Data {
        @SerializedName("url")
        @Expose
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
