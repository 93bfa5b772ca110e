/*
 * Immutable event carrying the code string read from a barcode.
 */
package com.cyralia.onepulse.events;

public class ReadBarcodeEvent {
    private final String code;

    public ReadBarcodeEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
