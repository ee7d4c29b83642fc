/*
 * Calls a listener at a fixed rate on a single background thread, with pause and resume that keep
 * the time left until the next refresh. start schedules from the initial delay or from the
 * remaining time, stop shuts the executor down and records when, and reset clears the history so
 * the next start uses the initial delay again.
 */
package com.braleno.sdk.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class RefreshTimer {
    public interface RefreshListener {
        void onRefresh();
    }

    private final String tag = getClass().getSimpleName();
    private final RefreshListener listener;
    private final long refreshRate;
    private final long initialDelay;

    /**
     * -1 means never started or reset; otherwise it holds the wall-clock time of the latest
     * refresh, written by the timer thread.
     */
    private volatile long lastRefreshTime = -1;
    private long pauseTime = -1;
    private ScheduledExecutorService executor;

    public RefreshTimer(RefreshListener listener, long refreshRateMillis, long initialDelay) {
        if (refreshRateMillis <= 0) {
            throw new IllegalArgumentException("refresh rate is " + refreshRateMillis + " which is <= 0");
        } else if (initialDelay < 0) {
            throw new IllegalArgumentException("initial delay " + initialDelay + " which is < 0");
        }
        executor = Executors.newSingleThreadScheduledExecutor();
        this.listener = listener;
        this.refreshRate = refreshRateMillis;
        this.initialDelay = initialDelay;
    }

    public void start() {
        // While a started executor is still running, start does nothing; after stop the executor
        // is shut down, so start resumes it.
        if (lastRefreshTime <= 0 || executor.isShutdown()) {
            Logger.logWarning(tag, "[AUTO REFRESH] Timer started");
            long startDelay = initialDelay;
            // Example: with a rate of 30000 ms and a stop 10000 ms after the last refresh,
            // startDelay is 20000; lastRefreshTime then becomes now minus 10000, so stopping again
            // at once still leaves 20000.
            if (lastRefreshTime != -1) {
                // resume with the time that was left until the next refresh
                startDelay = refreshRate - (pauseTime - lastRefreshTime);
            }

            // One rate before the refresh now due, so a stop before it fires keeps the time left.
            lastRefreshTime = System.currentTimeMillis() + startDelay - refreshRate;
            executor = Executors.newSingleThreadScheduledExecutor();
            executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    lastRefreshTime = System.currentTimeMillis();
                    listener.onRefresh();
                }
            }, startDelay, refreshRate, TimeUnit.MILLISECONDS);
        }
    }

    public void stop() {
        Logger.logWarning(tag, "[AUTO REFRESH] Timer stopped");
        executor.shutdownNow();
        pauseTime = System.currentTimeMillis();
    }

    public void reset() {
        executor.shutdownNow();
        lastRefreshTime = -1;
        Logger.logWarning(tag, "[AUTO REFRESH] Timer finished");
    }
}
