/*
 * Represents one VAST Tracking element: its event attribute and the URL text inside it, read from
 * an XmlPullParser or restored from a Parcel. The raw event string is kept as read, and
 * getEventType maps it to EventType on each call, so an unrecognised name survives parcelling
 * unchanged.
 */
package com.braleno.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.braleno.sdk.utils.Logger;
import com.braleno.sdk.utils.XmlParsingUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TrackingEvent implements Parcelable
{

    public enum EventType {

        CREATIVE_VIEW, START, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETE, MUTE, UNMUTE,
        PAUSE, REWIND, RESUME, SKIP, UNKNOWN;

        /**
         * Exact, case-sensitive match on the VAST names: "firstQuartile" gives FIRST_QUARTILE, but
         * "FirstQuartile" gives UNKNOWN after a debug log. A null name throws NullPointerException
         * from the string switch.
         */
        public static EventType fromName(String name)
        {
            EventType eventType;
            switch (name) {
                case "creativeView":
                    eventType = CREATIVE_VIEW;
                    break;
                case "start":
                    eventType = START;
                    break;
                case "firstQuartile":
                    eventType = FIRST_QUARTILE;
                    break;
                case "midpoint":
                    eventType = MIDPOINT;
                    break;
                case "thirdQuartile":
                    eventType = THIRD_QUARTILE;
                    break;
                case "complete":
                    eventType = COMPLETE;
                    break;
                case "mute":
                    eventType = MUTE;
                    break;
                case "unmute":
                    eventType = UNMUTE;
                    break;
                case "pause":
                    eventType = PAUSE;
                    break;
                case "rewind":
                    eventType = REWIND;
                    break;
                case "resume":
                    eventType = RESUME;
                    break;
                case "skip":
                    eventType = SKIP;
                    break;
                default:
                    Logger.logDebug(com.braleno.sdk.models.TrackingEvent.class.getSimpleName(),"Unknown tracking event: " + name);
                    eventType = UNKNOWN;
                    break;
            }
            return eventType;
        }
    }

    public final String event;
    public final String url;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order must match the Parcel constructor: event first, then url.
        dest.writeString(this.event);
        dest.writeString(this.url);
    }

    /**
     * CREATOR is the factory Android's Parcel uses to rebuild instances, including arrays written
     * with writeTypedArray.
     */
    public static final Creator<com.braleno.sdk.models
            .TrackingEvent> CREATOR = new Creator<com.braleno.sdk.models
            .TrackingEvent>() {
        @Override
        public com.braleno.sdk.models.TrackingEvent createFromParcel(Parcel source)
        {
            return new com.braleno.sdk.models.TrackingEvent(source);
        }

        @Override
        public com.braleno.sdk.models.TrackingEvent[] newArray(int size)
        {
            return new com.braleno.sdk.models.TrackingEvent[size];
        }
    };

    /**
     * Recomputed on every call, so an unknown event is logged again each time.
     */
    public EventType getEventType()
    {
        return EventType.fromName(event);
    }


    /**
     * The parser must sit on a Tracking start tag. The event attribute is read first because
     * XmlPullParser exposes attributes only while positioned on the start tag, and readTextTag
     * moves the parser past it.
     */
    public TrackingEvent(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        parser.require(XmlPullParser.START_TAG, null, "Tracking");
        event = XmlParsingUtils.readAttribute(parser, "event");
        url = XmlParsingUtils.readTextTag(parser, "Tracking");
    }

    protected TrackingEvent(Parcel in)
    {
        this.event = in.readString();
        this.url = in.readString();
    }
}
