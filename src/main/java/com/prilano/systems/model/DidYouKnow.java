package com.prilano.systems.model;

/**
 * One "did you know" card of the home screen. Parsed with Gson from the remote-config text stored
 * as the preference descriptiondidyouknow, a JSON array of {"title", "desc", "image"}.
 */
public class DidYouKnow {

    /**
     * Filled by Gson by field name, so the names must stay title, desc and image.
     */
    String title;
    String desc;
    /**
     * Image URL, loaded with Picasso.
     */
    String image;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }
}
