/*
 * Holds pricing data as a list of per-booking-date entries, each pairing a date string with its
 * own list of TourGrades, so callers walk data and then each entry's tourGrades.
 */
package com.prilano.systems.model;

import java.util.ArrayList;

public class PricingMatrix {

    ArrayList<DataPricingMatrix> data;

    public ArrayList<DataPricingMatrix> getData() {
        return data;
    }

    public void setData(ArrayList<DataPricingMatrix> data) {
        this.data = data;
    }

    /**
     * Static, so entries are built without an outer PricingMatrix; the booking date is kept as raw
     * text and never parsed here.
     */
    public static class DataPricingMatrix {
        public String getBookingDate() {
            return bookingDate;
        }

        String bookingDate;

        public void setBookingDate(String bookingDate) {
            this.bookingDate = bookingDate;
        }

        public ArrayList<TourGrades> getTourGrades() {
            return tourGrades;
        }

        ArrayList<TourGrades> tourGrades;

        public void setTourGrades(ArrayList<TourGrades> tourGrades) {
            this.tourGrades = tourGrades;
        }


    }

}
