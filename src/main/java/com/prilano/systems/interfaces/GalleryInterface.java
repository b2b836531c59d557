package com.prilano.systems.interfaces;

/**
 * Callback that receives the URL of the image shown.
 */
public interface GalleryInterface {
    public void imagePositon(String imgUrl);
}
