/*
 * Receives a task's outcome: a success value, an error, or a cancellation.
 */
package com.braleno.sdk.request;

public interface ResponseListener<T> {

    void onSuccess(T response);

    void onError(Throwable error);

    void onCancelled(boolean offlineCancelled);

}
