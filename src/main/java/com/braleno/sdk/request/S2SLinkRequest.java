/*
 * Fires the reward server-to-server link by posting a reward body built from the weakly held
 * application context, and expects no response data. With Void as the result class,
 * JsonRequestTask skips parsing. The fixed listener only logs debug lines for success, error or
 * cancellation.
 */
package com.braleno.sdk.request;

import android.content.Context;

import com.braleno.sdk.reflection.TypeResolver;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.utils.Logger;

import java.lang.ref.WeakReference;

public class S2SLinkRequest extends JsonRequestTask<Void> {
    private final AdFormat adFormat;
    private final WeakReference<Context> contextRef;

    public S2SLinkRequest(Context context, AdFormat adFormat) {
        // The body comes from getRequestBody; the endpoint is passed to execute as params[0].
        super((Class) new TypeResolver<Void>() {}.getTypeArgument(), null, new ResponseListener<Void>() {
            @Override
            public void onSuccess(Void response) {
                Logger.debug("Ad reward S2S link was fired successfully");
            }

            @Override
            public void onError(Throwable error) {
                Logger.debug("Failed to fire S2S link");
            }

            @Override
            public void onCancelled(boolean offlineCancelled) {
                Logger.debug("Failed to fire S2S link");
            }
        });
        this.adFormat = adFormat;
        // contextRef.get() may return null by the time getRequestBody runs, and that null is
        // passed on to buildRewardRequest.
        this.contextRef = new WeakReference<>(context.getApplicationContext());
    }

    @Override
    protected String getRequestBody() {
        return RequestBuilder.buildRewardRequest(contextRef.get(), adFormat);
    }
}
