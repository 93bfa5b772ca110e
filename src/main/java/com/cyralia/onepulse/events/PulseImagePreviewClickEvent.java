package com.cyralia.onepulse.events;

public class PulseImagePreviewClickEvent {
    // click event for image preview, carries the selected image index

    private int selectedImageIndex;

    /**
     * The index is not range-checked, so receivers must validate it against their image list.
     */
    public PulseImagePreviewClickEvent(int selectedImageIndex) {
        this.selectedImageIndex = selectedImageIndex;
    }

    public int selectedIndex() {
        return selectedImageIndex;
    }
}
