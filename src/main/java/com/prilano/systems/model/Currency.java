/*
 * Fields are set only in the constructor and have no setters, so each instance keeps the values it
 * was built with; flag is an int drawable resource id.
 */
package com.prilano.systems.model;

/**
 * One selectable currency: its flag drawable, ISO code and display name.
 */
public class Currency {
    private int flag;
    private String currencyCode;
    private String currencyName;

    public Currency(int flag, String currencyCode, String currencyName) {
        this.flag = flag;
        this.currencyCode = currencyCode;
        this.currencyName = currencyName;
    }

    public int getFlag() {
        return flag;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getCurrencyName() {
        return currencyName;
    }
}
