/*
 * Runs code on the Android main thread. post and postDelayed queue runnables on a lazily created
 * main-looper Handler. runOnUiThread returns a callable's value, running it inline when already on
 * the main thread and otherwise posting it and polling for the result until timeoutMillis passes.
 */
package com.braleno.sdk.utils;

import android.os.Handler;
import android.os.Looper;

public class MainThread {

    public interface UiCallable<T> {
        T get();
    }

    private static Object lock;
    private static Handler handler;

    /**
     * Upper bound, in ms, on how long runOnUiThread waits for the posted callable.
     */
    private static int timeoutMillis = 500;

    public static void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        // A null runnable is dropped without error.
        if (runnable != null) {
            getHandler().postDelayed(runnable, delayMillis);
        }
    }

    public static <T> T runOnUiThread(final UiCallable<T> callable) {
        if (callable == null) {
            return null;
        } else if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            return callable.get();
        } else {
            final long deadline = System.currentTimeMillis() + timeoutMillis;
            final Object[] result = new Object[1];
            result[0] = result; // placeholder until the main thread has run the callable
            post(new Runnable() {
                @Override
                public void run() {
                    result[0] = callable.get();
                }
            });
            // Wait until the main thread delivers its result, null included, or the timeout passes.
            while (result[0] == result) {
                // If the main thread stays busy for longer than 500 ms the caller throws
                // IllegalStateException, while the posted callable stays queued and may still run
                // afterwards.
                if (System.currentTimeMillis() >= deadline) {
                    throw new IllegalStateException("Error running code on UI thread - timeout");
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ignored) {
                }
            }
            return (T) result[0];
        }
    }

    /**
     * Synchronized so that concurrent first calls create a single Handler.
     */
    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }


    static {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            lock = new Object();
        } else {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (MainThread.class) {
                        lock = new Object();
                    }
                }
            });
        }
    }

}
