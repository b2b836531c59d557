/*
 * Plain data holder for one age band of a priced product: its age range, price, currency code,
 * adult flags, descriptions and sort order. Getters and setters only read and write fields, with
 * no validation, so ageFrom greater than ageTo or a negative price is stored as given. The fields
 * are package-private, so code in the same package can set them directly.
 */
package com.prilano.systems.model;

public class AgeBands {

    boolean adult;
    boolean treatAsAdult;
    int bandId;
    String currencyCode;
    String pluralDescription;
    /**
     * Typed Object so any decoded value, including null or a number, can be held; callers must
     * check the type before use.
     */
    Object maximumCountRequired;
    Object minimumCountRequired;
    String description;
    /**
     * price and priceFormatted are separate; setting one never updates the other.
     */
    double price;
    String priceFormatted;
    int ageFrom;
    int ageTo;
    /**
     * Only stored here; no ordering by it happens in this class.
     */
    int sortOrder;


    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getAgeFrom() {
        return ageFrom;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setAgeFrom(int ageFrom) {
        this.ageFrom = ageFrom;
    }

    public int getAgeTo() {
        return ageTo;
    }

    public String getPriceFormatted() {
        return priceFormatted;
    }

    public void setPriceFormatted(String priceFormatted) {
        this.priceFormatted = priceFormatted;
    }

    public void setAgeTo(int ageTo) {
        this.ageTo = ageTo;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public int getBandId() {
        return bandId;
    }

    public void setBandId(int bandId) {
        this.bandId = bandId;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getPluralDescription() {
        return pluralDescription;
    }

    public void setPluralDescription(String pluralDescription) {
        this.pluralDescription = pluralDescription;
    }

    public Object getMaximumCountRequired() {
        return maximumCountRequired;
    }

    public void setMaximumCountRequired(Object maximumCountRequired) {
        this.maximumCountRequired = maximumCountRequired;
    }

    public Object getMinimumCountRequired() {
        return minimumCountRequired;
    }

    public void setMinimumCountRequired(Object minimumCountRequired) {
        this.minimumCountRequired = minimumCountRequired;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isTreatAsAdult() {
        return treatAsAdult;
    }

    public void setTreatAsAdult(boolean treatAsAdult) {
        this.treatAsAdult = treatAsAdult;
    }
}
