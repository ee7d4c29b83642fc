package com.braleno.sdk.request;

import android.content.Context;

import com.braleno.sdk.reflection.TypeResolver;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.models.AdResponse;

import java.lang.ref.WeakReference;

public class AdRequestTask extends JsonRequestTask<AdResponse> {
    private final AdFormat adRequest;
    private final WeakReference<Context> contextRef;

    public AdRequestTask(Context context, AdFormat adRequest) {
        this(context, adRequest, null);
    }

    public AdRequestTask(Context context, AdFormat adRequest, ResponseListener<AdResponse> listener) {
        // The result class is resolved from the anonymous subclass's type argument.
        super((Class) new TypeResolver<AdResponse>() {}.getTypeArgument(), listener);
        this.adRequest = adRequest;
        // Holds the application context weakly, so getUrl can get null once it has been collected.
        this.contextRef = new WeakReference<>(context.getApplicationContext());
    }

    @Override
    protected String getUrl() {
        // Here the returned text is the JSON request body, not an address.
        return RequestBuilder.buildAdRequest(contextRef.get(), adRequest);
    }
}
