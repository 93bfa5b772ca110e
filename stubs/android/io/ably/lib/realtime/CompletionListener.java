// Stand-in for Ably's CompletionListener (the Ably service can't be had here).
package io.ably.lib.realtime;

import io.ably.lib.types.ErrorInfo;

public interface CompletionListener {

    void onSuccess();

    void onError(ErrorInfo reason);
}
