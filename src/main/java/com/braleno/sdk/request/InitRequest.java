/*
 * Sends the SDK init request, whose JSON body carries the app ID and the GDPR consent for the
 * weakly held application context, and parses the reply into an InitResponse.
 */
package com.braleno.sdk.request;

import android.content.Context;

import com.braleno.sdk.reflection.TypeResolver;
import com.braleno.sdk.models.InitResponse;

import java.lang.ref.WeakReference;

public class InitRequest extends JsonRequestTask<InitResponse> {
    private final WeakReference<Context> contextRef;

    public InitRequest(Context context) {
        super((Class) new TypeResolver<InitResponse>() {}.getTypeArgument());
        this.contextRef = new WeakReference<>(context.getApplicationContext());
    }

    @Override
    public void setListener(ResponseListener<InitResponse> listener) {
        super.setListener(listener);
    }

    @Override
    protected String getRequestBody() {
        // Returns null when no app ID is set, since buildInitRequest logs that case instead of
        // throwing.
        return RequestBuilder.buildInitRequest(contextRef.get());
    }
}
