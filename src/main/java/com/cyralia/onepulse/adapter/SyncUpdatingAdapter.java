/*
 * Serialises adapter updates with a one-shot latch. Call awaitIfNeeded before an update: it waits
 * at most WAITING_TIME seconds for the previous update's latch, then installs a fresh one. Call
 * countDown afterwards to release and clear it. If countDown is never called, the next caller
 * waits out the timeout and continues.
 */
package com.cyralia.onepulse.adapter;

import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class SyncUpdatingAdapter extends BaseRecyclerAdapter {

    /**
     * Each caller of awaitIfNeeded waits up to WAITING_TIME seconds for the previous one to count down.
     */
    private final int WAITING_TIME = 2;
    private volatile CountDownLatch updateIssueCDL = null;

    public void awaitIfNeeded() {
        if (updateIssueCDL != null) {
            Log.d("CountDownLatch", "AFA: updateIssueCDL.await");
            try {
                updateIssueCDL.await(WAITING_TIME, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        updateIssueCDL = new CountDownLatch(1);
    }

    public void countDown() {
        if (updateIssueCDL != null) {
            Log.d("CountDownLatch", "AFA: updateIssueCDL.countDown");
            updateIssueCDL.countDown();
            updateIssueCDL = null;
        }
    }
}
