/*
 * Event carrying an image Uri and an int position, both fixed at construction.
 */
package com.cyralia.onepulse.events;

import android.net.Uri;

public class ShareEvent {

    private Uri image;
    private int position;

    public ShareEvent(Uri image, int position) {
        this.image = image;
        this.position = position;
    }

    public Uri getImage() {
        return image;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Gives text such as ShareEvent{image=null, position=2} when no image was passed.
     */
    @Override
    public String toString() {
        return "ShareEvent{" +
                "image=" + image +
                ", position=" + position +
                '}';
    }
}
