package com.cyralia.onepulse.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown that can be paused and resumed. onTick runs every interval while it runs, and
 * onFinish once the running time reaches the duration. Callbacks are posted to the main looper.
 */
public abstract class Timer {

    private final long interval;
    private final long duration;

    /**
     * Running time counted so far, in ms, not including the current running stretch.
     */
    private long elapsedTime;
    private long resumedAt;
    private boolean running;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            elapsedTime += now - resumedAt;
            resumedAt = now;
            if (elapsedTime >= duration) {
                running = false;
                onFinish();
            } else {
                onTick();
                handler.postDelayed(this, Math.min(interval, duration - elapsedTime));
            }
        }
    };

    public Timer(long interval, long duration) {
        this.interval = interval;
        this.duration = duration;
    }

    protected abstract void onTick();

    protected abstract void onFinish();

    /**
     * Starts from the full duration, whatever ran before.
     */
    public void start() {
        cancel();
        resume();
    }

    /**
     * Continues from where pause left off (from the start after cancel).
     */
    public void resume() {
        if (running) {
            return;
        }
        running = true;
        resumedAt = SystemClock.elapsedRealtime();
        handler.postDelayed(tickRunnable, Math.max(0, Math.min(interval, duration - elapsedTime)));
    }

    public void pause() {
        if (!running) {
            return;
        }
        handler.removeCallbacks(tickRunnable);
        elapsedTime += SystemClock.elapsedRealtime() - resumedAt;
        running = false;
    }

    /**
     * Stops and forgets the running time.
     */
    public void cancel() {
        handler.removeCallbacks(tickRunnable);
        running = false;
        elapsedTime = 0;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Running time so far, in ms.
     */
    public long getElapsedTime() {
        return running ? elapsedTime + SystemClock.elapsedRealtime() - resumedAt : elapsedTime;
    }
}
