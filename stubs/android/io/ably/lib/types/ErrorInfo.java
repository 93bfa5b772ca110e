// Stand-in for Ably's ErrorInfo (the Ably service can't be had here): what went wrong and its HTTP status.
package io.ably.lib.types;

public class ErrorInfo {

    public String message;
    public int statusCode;

    public ErrorInfo(String message, int statusCode) {
        this.message = message;
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "{ErrorInfo message=" + message + " statusCode=" + statusCode + "}";
    }
}
