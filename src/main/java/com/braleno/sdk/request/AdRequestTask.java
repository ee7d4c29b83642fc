/*
 * Requests an ad of one format, building the JSON body from the application context and the format
 * when the request runs, and delivering the parsed AdResponse through JsonRequestTask.
 */
package com.braleno.sdk.request;

import android.content.Context;

import com.braleno.sdk.reflection.TypeResolver;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.models.AdResponse;

import java.lang.ref.WeakReference;

public class AdRequestTask extends JsonRequestTask<AdResponse> {
    private final AdFormat adFormat;
    private final WeakReference<Context> contextRef;

    public AdRequestTask(Context context, AdFormat adFormat) {
        this(context, adFormat, null);
    }

    public AdRequestTask(Context context, AdFormat adFormat, ResponseListener<AdResponse> listener) {
        super((Class) new TypeResolver<AdResponse>() {}.getTypeArgument(), listener);
        this.adFormat = adFormat;
        // Holds the application context weakly, so getRequestBody can get null once it has been
        // collected.
        this.contextRef = new WeakReference<>(context.getApplicationContext());
    }

    @Override
    protected String getRequestBody() {
        // buildAdRequest throws IllegalStateException when no app ID is set, and JsonRequestTask's
        // doInBackground catches it and reports it to the listener as an error.
        return RequestBuilder.buildAdRequest(contextRef.get(), adFormat);
    }
}
