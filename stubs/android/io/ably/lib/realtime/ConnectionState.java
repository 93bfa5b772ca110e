// Stand-in for Ably's connection states (the Ably service can't be had here).
package io.ably.lib.realtime;

public enum ConnectionState {
    initialized, connecting, connected, disconnected, suspended, closing, closed, failed
}
