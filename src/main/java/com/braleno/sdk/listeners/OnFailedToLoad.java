package com.braleno.sdk.listeners;

import com.braleno.sdk.models.AMError;

/**
 * The one failure callback for all ad formats; error gives the kind of failure.
 */
@SuppressWarnings("unused")
public interface OnFailedToLoad {
    /**
     * This will be called when ad request failed (ex: no fill, no internet etc).
     * @param error returned by request
     */
    void onFailed(AMError error);
}
