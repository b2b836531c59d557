/*
 * Holds a download package reply: a Tilemap list and one World, filled by Gson from the JSON keys
 * "tilemap" and "world" and read or replaced through plain accessors.
 */
package com.prilano.systems.model.DownloadPackage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DownloadPackageResponse {

    @SerializedName("tilemap")
    @Expose
    private List<Tilemap> tilemap = null;

    public World getWorld() {
        return world;
    }

    public void setWorld(World world) {
        this.world = world;
    }

    @SerializedName("world")
    @Expose
    private World world;


    public List<Tilemap> getTilemap() {
        return tilemap;
    }

    public void setTilemap(List<Tilemap> tilemap) {
        this.tilemap = tilemap;
    }



}
