// Part of the Ably stand-in (the Ably service can't be had here): the connection "connects" by asking the
// app's auth callback for a token request (which names the backend stand-in's realtime endpoint) and reports
// its states to the listeners from its own worker thread.
package io.ably.lib.realtime;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import io.ably.lib.rest.Auth;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.ErrorInfo;

public class Connection {

    private static final String TAG = "AblyStandIn";

    public volatile ConnectionState state = ConnectionState.initialized;

    /** One thread runs connecting, closing, presence calls and state reports, in order; it ends when idle. */
    final ThreadPoolExecutor worker = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), runnable -> {
                Thread thread = new Thread(runnable, "ably-connection");
                thread.setDaemon(true);
                return thread;
            });

    /** Set while connected: where and with what the channels poll. */
    volatile Auth.TokenRequest token;

    private final AblyRealtime realtime;
    private final List<ConnectionStateListener> listeners = new CopyOnWriteArrayList<>();
    /** Changes reported before anyone listened (worker thread only); the first listener gets them. */
    private final List<ConnectionStateListener.ConnectionStateChange> unheard = new ArrayList<>();

    Connection(AblyRealtime realtime) {
        this.realtime = realtime;
        worker.execute(() -> report(ConnectionState.initialized, null));
        connect();
    }

    /** Added on the worker thread, so the first listener hears every earlier change, in order. */
    public void on(ConnectionStateListener listener) {
        worker.execute(() -> {
            listeners.add(listener);
            List<ConnectionStateListener.ConnectionStateChange> changes = new ArrayList<>(unheard);
            unheard.clear();
            for (ConnectionStateListener.ConnectionStateChange change : changes) {
                tell(change);
            }
        });
    }

    public void connect() {
        worker.execute(() -> {
            if (state == ConnectionState.connected || state == ConnectionState.connecting) {
                return;
            }
            report(ConnectionState.connecting, null);
            Object request;
            try {
                Auth.TokenCallback callback = realtime.options.authCallback;
                request = callback == null ? null : callback.getTokenRequest(new Auth.TokenParams());
            } catch (AblyException e) {
                report(ConnectionState.failed, e.errorInfo);
                return;
            } catch (RuntimeException e) {
                Log.e(TAG, "authCallback failed", e);
                report(ConnectionState.failed, new ErrorInfo("authCallback failed: " + e, 500));
                return;
            }
            if (!(request instanceof Auth.TokenRequest) || ((Auth.TokenRequest) request).endpoint == null) {
                report(ConnectionState.failed, new ErrorInfo("no token request with an endpoint from authCallback", 401));
                return;
            }
            token = (Auth.TokenRequest) request;
            report(ConnectionState.connected, null);
            realtime.channels.startPolling();
        });
    }

    void close() {
        worker.execute(() -> {
            if (state == ConnectionState.closed) {
                return;
            }
            report(ConnectionState.closing, null);
            token = null;
            realtime.channels.stopPolling();
            report(ConnectionState.closed, null);
        });
    }

    private void report(ConnectionState next, ErrorInfo reason) {
        Log.d(TAG, "connection " + state + " -> " + next + (reason != null ? " " + reason : ""));
        ConnectionStateListener.ConnectionStateChange change =
                new ConnectionStateListener.ConnectionStateChange(state, next, reason);
        state = next;
        if (listeners.isEmpty()) {
            unheard.add(change);
        } else {
            tell(change);
        }
    }

    private void tell(ConnectionStateListener.ConnectionStateChange change) {
        for (ConnectionStateListener listener : listeners) {
            try {
                listener.onConnectionStateChanged(change);
            } catch (RuntimeException e) {
                Log.e(TAG, "connection listener threw", e);
            }
        }
    }
}
