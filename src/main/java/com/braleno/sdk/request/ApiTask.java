/*
 * Base for the SDK's background requests: before running, the task cancels itself when no
 * connected network is found, and it routes the outcome to a ResponseListener. Subclasses return a
 * Result from doInBackground. AsyncTask then calls onPostExecute, which passes the value or error
 * to the listener, or onCancelled, which reports cancellation with a flag telling whether it was
 * caused by being offline. The listener is read and written under the task's lock and can be set
 * after construction.
 */
package com.braleno.sdk.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.braleno.sdk.AMSDK;
import com.braleno.sdk.utils.MainThread;

public abstract class ApiTask<T> extends AsyncTask<String, Void, ApiTask.Result<T>> {
    public final Class<T> resultClass;
    protected final String tag = getClass().getSimpleName();
    private ResponseListener<T> listener;
    /**
     * Set only in onPreExecute, and volatile because notifyCancelled reads it inside a Runnable
     * handed to MainThread.post.
     */
    private volatile boolean offlineCancelled = false;

    public ApiTask(Class<T> resultClass) {
        this(resultClass, null);
    }

    public ApiTask(Class<T> resultClass, ResponseListener<T> listener) {
        this.resultClass = resultClass;
        setListener(listener);
    }

    public synchronized void setListener(ResponseListener<T> listener) {
        this.listener = listener;
    }

    public synchronized ResponseListener<T> getListener() {
        return listener;
    }

    @Override
    protected final void onPreExecute() {
        final NetworkInfo info = getNetworkInfo();
        // A null NetworkInfo means there is no context, no ConnectivityManager or no active
        // network, and each of these counts as offline.
        if (info == null || !info.isConnected()) {
            offlineCancelled = true;
            cancel(true);
        }
    }

    @Override
    protected void onCancelled(Result<T> result) {
        notifyCancelled(result);
    }

    @Override
    protected void onPostExecute(Result<T> result) {
        notifyResult(result);
    }

    protected final void notifyCancelled(Result<T> result) {
        final ResponseListener<T> responseListener = getListener();
        if (responseListener != null) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    responseListener.onCancelled(offlineCancelled);
                }
            });
        }
    }

    protected final void notifyResult(Result<T> result) {
        final ResponseListener<T> responseListener = getListener();
        // A null result, which subclasses return when cancelled or given no URL, produces no
        // callback here.
        if (result != null && responseListener != null) {
            if (result.error != null) {
                responseListener.onError(result.error);
            } else {
                responseListener.onSuccess(result.value);
            }
        }
    }

    public static NetworkInfo getNetworkInfo() {
        final Context context = AMSDK.getContext();
        if (context == null) return null;
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) return null;
        return connMgr.getActiveNetworkInfo();
    }

    static class Result<T> {
        public T value;
        public Throwable error;

        public Result(T value) {
            this.value = value;
        }

        public Result(Throwable error) {
            this.error = error;
        }
    }
}
