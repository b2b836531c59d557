package com.prilano.systems.model.DownloadPackage;

/**
 * One downloadable tiles map of a download package. Only a Gson target so far: no field is read.
 */
public class Tilemap {
}
