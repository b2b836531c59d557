package com.prilano.systems.model.DownloadPackage;

/**
 * The downloadable world content of a download package. Only a Gson target so far: no field is read.
 */
public class World {
}
