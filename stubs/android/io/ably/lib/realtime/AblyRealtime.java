// Stand-in for the Ably realtime client (the Ably service can't be had here): delivers what the backend
// stand-in publishes, over HTTP long polls on this machine (see Connection and Channel).
package io.ably.lib.realtime;

import java.util.HashMap;
import java.util.Map;

import io.ably.lib.types.AblyException;
import io.ably.lib.types.ClientOptions;

public class AblyRealtime {

    public final Channels channels;
    public final Connection connection;

    final ClientOptions options;

    /** Starts connecting at once on the connection's worker thread. */
    public AblyRealtime(ClientOptions options) throws AblyException {
        this.options = options;
        channels = new Channels(this);
        connection = new Connection(this);
    }

    public void close() {
        connection.close();
    }

    public static class Channels {

        private final AblyRealtime realtime;
        private final Map<String, Channel> byName = new HashMap<>();

        Channels(AblyRealtime realtime) {
            this.realtime = realtime;
        }

        public synchronized Channel get(String name) {
            Channel channel = byName.get(name);
            if (channel == null) {
                channel = new Channel(realtime, name);
                byName.put(name, channel);
            }
            return channel;
        }

        synchronized void startPolling() {
            for (Channel channel : byName.values()) {
                channel.startPolling();
            }
        }

        synchronized void stopPolling() {
            for (Channel channel : byName.values()) {
                channel.stopPolling();
            }
        }
    }
}
