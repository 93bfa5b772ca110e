// Stand-in for Ably's ConnectionStateListener (the Ably service can't be had here).
package io.ably.lib.realtime;

import io.ably.lib.types.ErrorInfo;

public interface ConnectionStateListener {

    void onConnectionStateChanged(ConnectionStateChange stateChange);

    /**
     * Carries no retry delay, unlike Ably's state change.
     */
    class ConnectionStateChange {

        public final ConnectionState previous;
        public final ConnectionState current;
        public final ErrorInfo reason;

        public ConnectionStateChange(ConnectionState previous, ConnectionState current, ErrorInfo reason) {
            this.previous = previous;
            this.current = current;
            this.reason = reason;
        }
    }
}
