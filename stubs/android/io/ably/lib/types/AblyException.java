// Stand-in for Ably's checked exception (the Ably service can't be had here).
package io.ably.lib.types;

public class AblyException extends Exception {

    public final ErrorInfo errorInfo;

    public AblyException(ErrorInfo errorInfo) {
        super(errorInfo.message);
        this.errorInfo = errorInfo;
    }
}
