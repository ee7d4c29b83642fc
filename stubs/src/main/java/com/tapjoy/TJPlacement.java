/* Stand-in, not the real Tapjoy SDK: only the members the Braleno SDK calls. */
package com.tapjoy;

import com.braleno.stubs.Viewer;

/** A request fails (onRequestFailure) when Tapjoy is not connected or the placement name is not valid. */
public class TJPlacement {
    public static final int ERROR_NOT_CONNECTED = 1;
    public static final int ERROR_NO_PLACEMENT = 2;

    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private boolean available;
    private boolean ready;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    /** Mediation name and adapter version only go to the real ad server. */
    public void setMediationName(String mediationName) {
    }

    public void setAdapterVersion(String adapterVersion) {
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public boolean isContentAvailable() {
        return available;
    }

    public boolean isContentReady() {
        return ready;
    }

    public void requestContent() {
        Viewer.post(() -> {
            if (!Tapjoy.isConnected()) {
                listener.onRequestFailure(this, new TJError(ERROR_NOT_CONNECTED, "Tapjoy is not connected"));
            } else if (!Viewer.isValidPlacement(name)) {
                listener.onRequestFailure(this, new TJError(ERROR_NO_PLACEMENT, "no placement named " + name));
            } else {
                available = true;
                listener.onRequestSuccess(this);
                ready = true;
                listener.onContentReady(this);
            }
        });
    }

    /** The content has no click event of its own: click() on the viewer reports nothing. */
    public void showContent() {
        if (!ready) {
            return;
        }
        available = false;
        ready = false;
        Viewer.post(() -> {
            Viewer.show("tapjoy", new Viewer.Ad() {
                public void click() {
                }

                public void close() {
                    listener.onContentDismiss(TJPlacement.this);
                }

                public void finish() {
                    if (videoListener != null) {
                        videoListener.onVideoComplete(TJPlacement.this);
                    }
                }
            });
            listener.onContentShow(this);
            if (videoListener != null) {
                videoListener.onVideoStart(this);
            }
        });
    }
}
