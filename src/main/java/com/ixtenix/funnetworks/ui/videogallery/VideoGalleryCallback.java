package com.ixtenix.funnetworks.ui.videogallery;

/**
 * Told when the video gallery opens and when the app comes back from it.
 */
public interface VideoGalleryCallback {

    void onVideoGalleryStart();

    void onVideoGalleryFinish();
}
