/* Stand-in, not the real myTarget SDK: only the members the Braleno SDK calls. */
package com.my.target.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.braleno.stubs.Viewer;
import com.my.target.common.CustomParams;

/** A banner: a slot id above 0 fills, any other fails through onNoAd. */
public class MyTargetView extends FrameLayout {

    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(String reason, MyTargetView view);

        void onClick(MyTargetView view);
    }

    private final CustomParams customParams = new CustomParams();
    private int slotId;
    private MyTargetViewListener listener;
    private boolean loaded;
    private Viewer.Ad shown;

    public MyTargetView(Context context) {
        super(context);
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    /**
     * trackingLocation is ignored here; in myTarget it switches location tracking on or off.
     */
    public void init(int slotId, boolean trackingLocation) {
        this.slotId = slotId;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        Viewer.post(() -> {
            if (listener == null) {
                return;
            }
            if (slotId > 0) {
                loaded = true;
                listener.onLoad(this);
            } else {
                listener.onNoAd("no ad for slot " + slotId, this);
            }
        });
    }

    /** Shows the loaded banner: it registers with the viewer and a click on it reports onClick. */
    public void start() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Viewer.Ad ad = new Viewer.Ad() {
            public void click() {
                if (listener != null) {
                    listener.onClick(MyTargetView.this);
                }
            }

            public void close() {
            }

            public void finish() {
            }
        };
        shown = ad;
        setOnClickListener(v -> ad.click());
        Viewer.showBanner("mytarget", ad);
    }

    /** Nothing plays in the stand-in banner, so there is nothing to pause or resume. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
        if (shown != null) {
            Viewer.gone(shown);
            shown = null;
        }
    }
}
