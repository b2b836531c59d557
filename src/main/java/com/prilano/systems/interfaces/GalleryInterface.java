package com.prilano.systems.interfaces;

/**
 * Callback that receives an image position as a string.
 */
public interface GalleryInterface {
    public void imagePositon(String pos);
}
