/*
 * Holds one companion end card read from a "Companion" XML element: its IDs, size, static, iframe
 * or HTML resource, alt text, click-through target and the click and event tracking lists.
 * EndCardDataBuilder walks the element with an XmlPullParser and accumulates values. build then
 * turns them into an immutable EndCardData, or into null when the element had no usable resource.
 * The result and its StaticResource can be written to and read from an Android Parcel, in matching
 * field order.
 */
package com.braleno.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.braleno.sdk.utils.XmlParsingUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EndCardData implements Parcelable {
    /**
     * Field order here must mirror writeToParcel exactly. The companion ID array comes back
     * through readSerializable and is cast to Integer[].
     */
    protected EndCardData(Parcel in) {
        companionIds = (Integer[]) in.readSerializable();
        width = in.readInt();
        height = in.readInt();
        staticResource = in.readParcelable(StaticResource.class.getClassLoader());
        iframeResource = in.readString();
        htmlResource = in.readString();
        altText = in.readString();
        clickThrough = in.readString();
        clickTrackings = in.createStringArray();
        trackingEvents = in.createTypedArray(TrackingEvent.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EndCardData> CREATOR = new Creator<EndCardData>() {
        @Override
        public EndCardData createFromParcel(Parcel in) {
            return new EndCardData(in);
        }

        @Override
        public EndCardData[] newArray(int size) {
            return new EndCardData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(companionIds);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeParcelable(staticResource, flags);
        dest.writeString(iframeResource);
        dest.writeString(htmlResource);
        dest.writeString(altText);
        dest.writeString(clickThrough);
        dest.writeStringArray(clickTrackings);
        dest.writeTypedArray(trackingEvents, flags);
    }

    /**
     * Collects values across one or more parse calls before build. The list fields start empty so
     * that build never converts a null list.
     */
    public static class EndCardDataBuilder {
        private List<Integer> companionIds;
        private Integer width;
        private Integer height;
        private StaticResource staticResource;
        private String iframeResource;
        private String htmlResource;
        private String altText;
        private String clickThrough;
        private List<String> clickTrackings;
        private List<TrackingEvent> trackingEvents;

        public EndCardDataBuilder() {
            companionIds = new ArrayList<>();
            clickTrackings = new ArrayList<>();
            trackingEvents = new ArrayList<>();
        }

        /**
         * The parser must sit on a "Companion" start tag, or require throws. It leaves the parser
         * on the matching end tag.
         */
        public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "Companion");
            // IDs accumulate across repeated parse calls. Width, height and every resource and
            // text field are overwritten, so the last Companion parsed wins.
            companionIds.add(Integer.valueOf(XmlParsingUtils.readIntAttribute(parser, "id")));
            width = XmlParsingUtils.readIntAttribute(parser, "width");
            height = XmlParsingUtils.readIntAttribute(parser, "height");

            // Stops at the first end tag at this level. This relies on each branch consuming its
            // child element through the child's end tag; otherwise a child's end tag would end the
            // loop early and the closing require would throw.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equalsIgnoreCase("CompanionClickTracking")) {
                    clickTrackings.add(XmlParsingUtils.readTextTag(parser, name));
                } else if (name.equalsIgnoreCase("TrackingEvents")) {
                    // A null result from the list reader is ignored, leaving the existing events
                    // untouched.
                    final List<TrackingEvent> readTrackingEvents = XmlParsingUtils.readList(parser, "Tracking", TrackingEvent.class);
                    if (readTrackingEvents != null) {
                        trackingEvents.addAll(readTrackingEvents);
                    }
                } else if (name.equalsIgnoreCase("StaticResource")) {
                    staticResource = new StaticResource(parser);
                } else if (name.equalsIgnoreCase("IFrameResource")) {
                    iframeResource = XmlParsingUtils.readTextTag(parser, name);
                } else if (name.equalsIgnoreCase("HTMLResource")) {
                    htmlResource = XmlParsingUtils.readTextTag(parser, name);
                } else if (name.equalsIgnoreCase("AltText")) {
                    altText = XmlParsingUtils.readTextTag(parser, name);
                } else if (name.equalsIgnoreCase("CompanionClickThrough")) {
                    clickThrough = XmlParsingUtils.readTextTag(parser, name);
                } else {
                    // Unknown children are skipped whole, so extra markup does not stop parsing.
                    XmlParsingUtils.skipTag(parser);
                }
            }
            parser.require(XmlPullParser.END_TAG, null, "Companion");
        }

        /**
         * Returns null when there is nothing to render. With no parse call at all, every resource
         * is null, so build returns null before the possibly null Integer width or height is
         * unboxed.
         */
        public EndCardData build() {
            Integer[] companions = companionIds.toArray(new Integer[companionIds.size()]);
            String[] trackings = clickTrackings.toArray(new String[clickTrackings.size()]);
            TrackingEvent[] events = trackingEvents.toArray(new TrackingEvent[trackingEvents.size()]);

            // An end card needs at least one of a static resource with text, an iframe resource or
            // an HTML resource. For example, only alt text and a click-through still produce null.
            if ((staticResource == null || staticResource.hasNoResource()) &&
                    TextUtils.isEmpty(iframeResource) && TextUtils.isEmpty(htmlResource)) {
                return null;
            }

            return new EndCardData(companions, width, height, staticResource, iframeResource, htmlResource,
                    altText, clickThrough, trackings, events);
        }
    }

    public final Integer[] companionIds;
    public final int width;
    public final int height;
    public final StaticResource staticResource;
    public final String iframeResource;
    public final String htmlResource;
    public final String altText;
    public final String clickThrough;
    public final String[] clickTrackings;
    public final TrackingEvent[] trackingEvents;

    /**
     * The arrays are stored as given, so later changes to them by the caller show through in this
     * object.
     */
    public EndCardData(Integer[] companionIds, int width, int height, StaticResource staticResource,
                                       String iframeResource, String htmlResource, String altText,
                                       String clickThrough, String[] clickTrackings,
                                       TrackingEvent[] trackingEvents) {
        this.companionIds = companionIds;
        this.width = width;
        this.height = height;
        this.staticResource = staticResource;
        this.iframeResource = iframeResource;
        this.htmlResource = htmlResource;
        this.altText = altText;
        this.clickThrough = clickThrough;
        this.clickTrackings = clickTrackings;
        this.trackingEvents = trackingEvents;
    }

    /**
     * The creative type and the content text of a static resource element.
     */
    public static class StaticResource implements Parcelable {
        protected StaticResource(Parcel in) {
            creativeType = in.readString();
            resource = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(creativeType);
            dest.writeString(resource);
        }

        public static final Creator<StaticResource> CREATOR = new Creator<StaticResource>() {
            @Override
            public StaticResource createFromParcel(Parcel in) {
                return new StaticResource(in);
            }

            @Override
            public StaticResource[] newArray(int size) {
                return new StaticResource[size];
            }
        };

        public final String creativeType;
        public final String resource;

        /**
         * Reads the creativeType attribute, then the element's text. Empty text throws an
         * unchecked IllegalStateException, which escapes parse. So any instance built from a
         * parser always has a non-empty resource.
         */
        public StaticResource(XmlPullParser parser) throws XmlPullParserException, IOException {
            parser.require(XmlPullParser.START_TAG, null, "StaticResource");
            creativeType = XmlParsingUtils.readAttribute(parser, "creativeType");
            resource = XmlParsingUtils.readTextTag(parser, "StaticResource");
            if (TextUtils.isEmpty(resource)) {
                throw new IllegalStateException("Error parsing CompanionAd tag: companion ad static resource not found");
            }
        }

        /**
         * Checks the type prefix: "image/png" gives true, "text/html" gives false, and a missing
         * type gives false.
         */
        public boolean isImage() {
            if (creativeType == null) {
                return false;
            }
            return creativeType.startsWith("image");
        }

        /**
         * True for null or empty text, which can only happen for an instance rebuilt from a
         * Parcel.
         */
        public boolean hasNoResource() {
            return TextUtils.isEmpty(resource);
        }
    }
}
