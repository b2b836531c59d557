package com.prilano.systems.utils;

/**
 * Click on a list row, by adapter position.
 */
public interface OnItemClickListener {
    /**
     * The adapter position, an index into the list behind the adapter.
     */
    void onItemClicked(int position);
}
