/*
 * Pairs two int image values, one for an active state and one for an inactive state; the
 * no-argument constructor leaves both at 0 until the setters run.
 */
package com.cyralia.onepulse.model;

public class TabImage {
    private int activeImage;
    private int inactiveImage;

    public TabImage(int active, int inactive) {
        this.activeImage   = active;
        this.inactiveImage = inactive;
    }

    public TabImage() {};

    public int getActiveImage() {
        return activeImage;
    }

    public void setActiveImage(int activeTab) {
        this.activeImage = activeTab;
    }

    public int getInactiveImage() {
        return inactiveImage;
    }

    public void setInactiveImage(int inactiveTab) {
        this.inactiveImage = inactiveTab;
    }
}
