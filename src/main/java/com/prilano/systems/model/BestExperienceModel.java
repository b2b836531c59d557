package com.prilano.systems.model;

import java.util.List;

/**
 * The home screen's best-experiences row, parsed with Gson from the remote-config text stored as
 * the preference bestExpHTMLAndroid: {"title", "color", "cards": [{"title", "html", "img_url"}]}.
 */
public class BestExperienceModel {

    /**
     * Package-private with no setters: Gson fills the fields by name, so renaming one stops that
     * key from being read.
     */
    String title;
    /**
     * "yellow", "blue" or anything else (red), as BestExperiencePagerAdapter reads it.
     */
    String color;
    /**
     * Null when the stored text has no "cards" key.
     */
    List<Card> cards;

    public String getTitle() {
        return title;
    }

    public String getColor() {
        return color;
    }

    public List<Card> getCards() {
        return cards;
    }

    /**
     * One card: a tap opens html in the web view.
     */
    public static class Card {

        String title;
        String html;
        String img_url;

        public String getTitle() {
            return title;
        }

        public String getHtml() {
            return html;
        }

        public String getImg_url() {
            return img_url;
        }
    }
}
