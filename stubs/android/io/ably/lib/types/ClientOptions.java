// Stand-in for Ably's client options (the Ably service can't be had here): log level and token auth callback.
package io.ably.lib.types;

import io.ably.lib.rest.Auth;

public class ClientOptions {

    public int logLevel;
    public Auth.TokenCallback authCallback;
}
