package com.prilano.systems.model;

/**
 * One row of the category and sort popups. A row made from a title alone has id -1, which the
 * tours screens read as "no category".
 */
public class ChoiceListItem {

    /**
     * Stays -1 only through the one-argument constructor; the two-argument one always overwrites
     * it.
     */
    private int id = -1;
    private String title;

    public ChoiceListItem(String title) {
        this.title = title;
    }

    public ChoiceListItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
