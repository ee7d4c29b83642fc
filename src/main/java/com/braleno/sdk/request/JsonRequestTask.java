/*
 * Posts a JSON body to the URL given as the first execute parameter and turns the response text
 * into an instance of the result class. The body comes from getRequestBody, which returns the
 * constructor's string unless a subclass builds it from its own state. The outcome goes back as an
 * ApiTask Result.
 */
package com.braleno.sdk.request;

import com.braleno.sdk.reflection.ClassInstantiator;
import com.braleno.sdk.utils.Logger;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class JsonRequestTask<T> extends ApiTask<T> {
    private final String requestBody;

    public JsonRequestTask(Class<T> resultClass) {
        this(resultClass, null, null);
    }

    public JsonRequestTask(Class<T> resultClass, ResponseListener<T> listener) {
        this(resultClass, null, listener);
    }

    public JsonRequestTask(Class<T> resultClass, String requestBody, ResponseListener<T> listener) {
        super(resultClass, listener);
        this.requestBody = requestBody;
    }

    @Override
    protected final Result<T> doInBackground(String... params) {
        if (isCancelled()) {
            // Covers the offline cancel done in onPreExecute; the null result ends up in
            // onCancelled.
            return null;
        }
        final int attempts = 2;
        if (params != null && params.length > 0) {
            final String url = params[0];
            // Connection failures and timeouts are retried after a short pause
            for (int attempt = 0; attempt < attempts; attempt++) {
                try {
                    Logger.logWarning(tag, "Making request to " + url);
                    // The second argument is the request body that subclasses build in
                    // getRequestBody.
                    final String response = HttpClient.post(new URL(url), getRequestBody());
                    // Void results skip parsing, and the task reports onSuccess(null) once the
                    // post returns without an exception.
                    if(resultClass.equals(Void.class)){
                        return new Result<>((T) null);
                    }
                    final T result = ClassInstantiator.newInstance(resultClass.getName(), response);
                    if (result == null) {
                        // This IOException falls to the general catch below, so it isn't retried.
                        throw new IOException("No response received.");
                    }
                    return new Result<>(result);
                } catch (ConnectException | SocketTimeoutException e) {
                    Logger.logDebug(tag, "Error connecting with server: " + Logger.formatThrowable(e));
                    // With attempts = 2, a ConnectException on attempt 0 sleeps 200 ms and
                    // retries, and a second one on attempt 1 is returned as the error.
                    if (attempt < attempts - 1) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException ignore) {
                        }
                    } else {
                        return new Result<>(e);
                    }
                } catch (Exception e) {
                    return new Result<>(e);
                }

            }
        }
        // Reached only when no URL is given.
        return null;
    }

    protected String getRequestBody(){
        return requestBody;
    }
}
