package com.prilano.systems.views.MetroMaps.adapter;

/**
 * Holds the tap listener of the tile-map lists (SearchTileMapListAdapter, SearchTileMapPagerAdapter).
 */
public class MetroMapListAdapter {

    public interface OnItemClickListener {
        /**
         * position is the index of the tapped tile in the list the adapter shows.
         */
        void onItemClick(int position);
    }
}
