/*
 * Callbacks to use a barcode string, start a scan, or use the code held in an EditText.
 */
package com.cyralia.onepulse.listeners;

import android.widget.EditText;

public interface ScanCodeListener {
    void useBarcode(String barcode);
    void startScanningCode();
    void useInviteCode(EditText input);
}
