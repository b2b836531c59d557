package com.prilano.systems.model;

/**
 * One bookable grade of a tour in a pricing matrix. Only a Gson target so far: no field is read.
 */
public class TourGrades {
}
