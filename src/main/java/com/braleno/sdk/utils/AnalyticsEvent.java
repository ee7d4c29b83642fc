/*
 * Defines analytics events as fixed triples of category, ad format and event name, and turns each
 * triple into a Uri. Each nested enum carries the string for one Uri part, and toUri puts the
 * category in the scheme, the format in the authority and the name in the path.
 */
package com.braleno.sdk.utils;

import android.net.Uri;

public enum AnalyticsEvent {
    ACTION_INTERSTITIAL_CLICK(EventCategory.ACTION, AdFormat.INTERSTITIAL, EventName.CLICK),
    ACTION_INTERSTITIAL_CLOSE(EventCategory.ACTION, AdFormat.INTERSTITIAL, EventName.CLOSE),

    EVENT_INTERSTITIAL_IMPRESSION(EventCategory.EVENT, AdFormat.INTERSTITIAL, EventName.IMPRESSION),

    ACTION_VIDEO_CLICK(EventCategory.ACTION, AdFormat.VIDEO, EventName.CLICK),
    ACTION_VIDEO_CLOSE(EventCategory.ACTION, AdFormat.VIDEO, EventName.CLOSE),

    EVENT_VIDEO_IMPRESSION(EventCategory.EVENT, AdFormat.VIDEO, EventName.IMPRESSION),
    EVENT_VIDEO_COMPLETE(EventCategory.EVENT, AdFormat.VIDEO, EventName.COMPLETE);

    public enum EventName {
        CLICK("click"),
        CLOSE("close"),
        IMPRESSION("impression"),
        COMPLETE("video_complete");

        public final String value;

        EventName(String value) {
            this.value = value;
        }

        /**
         * Linear search over the names' strings; an unknown string returns null, and so does
         * "complete", because COMPLETE's string is "video_complete".
         */
        public static EventName fromValue(String value) {
            for (EventName e : values())
                if (e.value.equals(value))
                    return e;
            return null;
        }
    }

    public enum AdFormat {
        /**
         * The authority reuses the model format's type string so both stay in step.
         */
        VIDEO(com.braleno.sdk.models.AdFormat.VIDEO.type),
        INTERSTITIAL(com.braleno.sdk.models.AdFormat.INTERSTITIAL.type),
        SDK("sdk");

        public final String value;

        AdFormat(String value) {
            this.value = value;
        }
    }

    public enum EventCategory {
        ACTION("action"),
        EVENT("event");

        public final String value;

        EventCategory(String value) {
            this.value = value;
        }
    }

    /**
     * Each constant's three parts are fixed at declaration and never change.
     */
    public final EventCategory category;
    public final AdFormat format;
    public final EventName name;

    AnalyticsEvent(EventCategory category, AdFormat format, EventName name) {
        this.category = category;
        this.format = format;
        this.name = name;
    }

    public Uri toUri() {
        // For EVENT_VIDEO_COMPLETE the scheme is "event" and the path is "video_complete"; the
        // authority is whatever type string the model's VIDEO format carries.
        return new Uri.Builder()
                .scheme(category.value)
                .authority(format.value)
                .path(name.value)
                .build();
    }
}
