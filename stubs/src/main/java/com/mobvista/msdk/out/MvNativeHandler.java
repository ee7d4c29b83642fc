/* Stand-in, not the real MobVista SDK: only the members the Braleno SDK calls. */
package com.mobvista.msdk.out;

import android.app.Activity;
import android.view.View;

import com.braleno.stubs.Viewer;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MvNativeHandler {
    /** The icon url of the campaigns served: none unless a test points it at a server on 127.0.0.1. */
    public static String iconUrl;

    private final String unitId;
    private NativeListener.NativeAdListener listener;
    private Viewer.Ad shown;

    public MvNativeHandler(Map<String, Object> properties, Activity activity) {
        unitId = (String) properties.get("unit_id");
    }

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public static String getTemplateString(List<NativeListener.Template> templates) {
        StringBuilder json = new StringBuilder("[");
        for (NativeListener.Template t : templates) {
            json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(t.id).append(",\"ad_num\":").append(t.adNum).append('}');
        }
        return json.append(']').toString();
    }

    /** Only the one template the adapter asks for is served, so nothing is kept. */
    public void addTemplate(NativeListener.Template template) {
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        Viewer.post(() -> {
            if (listener == null) {
                return;
            }
            if (Viewer.isValidPlacement(unitId)) {
                Campaign campaign = new Campaign(iconUrl, "Stand-in App", "A stand-in native ad.", "Install");
                listener.onAdLoaded(Collections.singletonList(campaign), 3);
            } else {
                listener.onAdLoadError("invalid unit id: " + unitId);
            }
        });
    }

    /** Puts the campaign on screen in the view: a click on the view reports the click. */
    public void registerView(View view, Campaign campaign) {
        Viewer.Ad ad = new Viewer.Ad() {
            public void click() {
                if (listener != null) {
                    listener.onAdClick(campaign);
                }
            }

            public void close() {
            }

            public void finish() {
            }
        };
        // a new campaign takes the earlier one's place on screen
        if (shown != null) {
            Viewer.gone(shown);
        }
        shown = ad;
        view.setOnClickListener(v -> ad.click());
        Viewer.post(() -> {
            if (listener != null && shown == ad) {
                Viewer.showBanner("mobvista", ad);
                listener.onLoggingImpression(1);
            }
        });
    }

    public void release() {
        listener = null;
        if (shown != null) {
            Viewer.gone(shown);
            shown = null;
        }
    }
}
