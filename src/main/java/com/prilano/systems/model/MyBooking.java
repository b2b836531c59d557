/*
 * Data holder for one booking: tour title, grade, image and product code, booking date, traveler
 * counts, price, status text, transaction id, voucher URL and a type string. Accessors read and
 * write fields with no checks or conversion. numberTravelers is a String and totalPassengers an
 * int; nothing keeps the two consistent. The fields are package-private, so same-package code can
 * set them without the setters.
 */
package com.prilano.systems.model;

public class MyBooking {

    String ETIPS_TYPE;
    String bookingDate;
    String numberTravelers;
    String tourDetailsTitle;
    String currencyCode;
    String tourGradeTitle;
    String priceFormatted;
    String tourDetailsImage;
    String bookingStatusText;
    String tourProductCode;
    /**
     * Read and written through getTransaction_id and setTransaction_id; the accessor names differ
     * from the field name.
     */
    String transactionId;
    String voucherURL;
    /**
     * Defaults to 0 until setTotalPassengers runs.
     */
    int totalPassengers;

    public String getBookingDate() {
        return bookingDate;
    }

    public void setBookingDate(String bookingDate) {
        this.bookingDate = bookingDate;
    }

    public String getNumberTravelers() {
        return numberTravelers;
    }

    public void setNumberTravelers(String numberTravelers) {
        this.numberTravelers = numberTravelers;
    }

    public String getTourProductCode() {
        return tourProductCode;
    }

    public void setTourProductCode(String tourProductCode) {
        this.tourProductCode = tourProductCode;
    }

    public String getTourDetailsTitle() {
        return tourDetailsTitle;
    }

    public void setTourDetailsTitle(String tourDetailsTitle) {
        this.tourDetailsTitle = tourDetailsTitle;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getTourGradeTitle() {
        return tourGradeTitle;
    }

    public void setTourGradeTitle(String tourGradeTitle) {
        this.tourGradeTitle = tourGradeTitle;
    }

    public String getTourDetailsImage() {
        return tourDetailsImage;
    }

    public void setTourDetailsImage(String tourDetailsImage) {
        this.tourDetailsImage = tourDetailsImage;
    }

    public String getBookingStatusText() {
        return bookingStatusText;
    }

    public void setBookingStatusText(String bookingStatusText) {
        this.bookingStatusText = bookingStatusText;
    }

    public int getTotalPassengers() {
        return totalPassengers;
    }

    public void setTotalPassengers(int totalPassengers) {
        this.totalPassengers = totalPassengers;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getPriceFormatted() {
        return priceFormatted;
    }

    public void setPriceFormatted(String priceFormatted) {
        this.priceFormatted = priceFormatted;
    }

    public String getTransaction_id() {
        return transactionId;
    }

    public void setTransaction_id(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getVoucherURL() {
        return voucherURL;
    }

    public String getETIPS_TYPE() {
        return ETIPS_TYPE;
    }

    public void setETIPS_TYPE(String ETIPS_TYPE) {
        this.ETIPS_TYPE = ETIPS_TYPE;
    }

    public void setVoucherURL(String voucherURL) {
        this.voucherURL = voucherURL;
    }
}
