/*
 * Holds the title, message and cta text of a network error, set once in the constructor and only
 * read through getters afterwards.
 */
package com.cyralia.onepulse.network;

public class NetworkError {

    private static final String TAG = NetworkError.class.getSimpleName();

    private String errorTitle;
    private String errorMessage;
    private String errorCta;

    public NetworkError(String title, String message, String cta) {
        this.errorTitle = title;
        this.errorMessage = message;
        this.errorCta = cta;
    }

    public String getErrorTitle() {
        return errorTitle;
    }
    public String getErrorMessage() {
        return errorMessage;
    }
    public String getErrorCta() {
        return errorCta;
    }
}
