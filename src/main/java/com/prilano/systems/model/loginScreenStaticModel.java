package com.prilano.systems.model;

/**
 * Caption of one login slide: title, description and its icon.
 */
public class loginScreenStaticModel {
    private String title;
    private String des;
    /**
     * Drawable resource id of the icon, not a URL.
     */
    private int image;

    /**
     * Title comes before description; both are Strings, so swapping them compiles silently.
     */
    public loginScreenStaticModel(String title, String des, int image) {
        this.title = title;
        this.des = des;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getDes() {
        return des;
    }

    public int getImage() {
        return image;
    }
}
