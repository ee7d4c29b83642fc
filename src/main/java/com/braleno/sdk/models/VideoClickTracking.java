/*
 * Holds a linear video's click-through URL plus lists of click-tracking and custom-click URLs, and
 * writes them to and reads them from Parcels. VideoClickTrackingBuilder's parseClicks collects
 * values from a VideoClicks element. build turns empty values into null and returns null when
 * nothing was found, so callers get either no object or one with at least one non-null field.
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

public class VideoClickTracking implements Parcelable
{

    public final String clickThrough;
    public final String[] clickTrackings;
    public final String[] customClicks;

    public VideoClickTracking(String clickThrough, String[] clickTrackings, String[] customClicks)
    {
        this.clickThrough = clickThrough;
        this.clickTrackings = clickTrackings;
        this.customClicks = customClicks;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Order must match the Parcel constructor. Null arrays round-trip as null through
        // writeStringArray and createStringArray.
        dest.writeString(this.clickThrough);
        dest.writeStringArray(this.clickTrackings);
        dest.writeStringArray(this.customClicks);
    }


    public static final Parcelable.Creator<VideoClickTracking> CREATOR
            = new Parcelable.Creator<VideoClickTracking>() {
        @Override
        public VideoClickTracking createFromParcel(Parcel source)
        {
            return new VideoClickTracking(source);
        }

        @Override
        public VideoClickTracking[] newArray(int size)
        {
            return new VideoClickTracking[size];
        }
    };

    protected VideoClickTracking(Parcel in)
    {
        this.clickThrough = in.readString();
        this.clickTrackings = in.createStringArray();
        this.customClicks = in.createStringArray();
    }

    public static class VideoClickTrackingBuilder
    {

        private String clickThrough = null;
        private List<String> clickTrackings;
        private List<String> customClicks;

        public VideoClickTrackingBuilder()
        {
            clickTrackings = new ArrayList<>();
            customClicks = new ArrayList<>();
        }

        public void setClickThrough(String clickThrough)
        {
            this.clickThrough = clickThrough;
        }

        public void addClickTracking(String clickTracking)
        {
            this.clickTrackings.add(clickTracking);
        }

        public void addCustomClick(String customClick)
        {
            this.customClicks.add(customClick);
        }

        /**
         * Requires the parser on a VideoClicks start tag and returns on its end tag. ClickThrough
         * holds one value, so a later one replaces an earlier one, while ClickTracking and
         * CustomClick entries accumulate. Unrecognised children are skipped whole.
         */
        public void parseClicks(XmlPullParser parser) throws IOException,
                XmlPullParserException
        {
            parser.require(XmlPullParser.START_TAG, null, "VideoClicks");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if (tagName.equalsIgnoreCase("ClickThrough")) {
                        setClickThrough(XmlParsingUtils.readTextTag(parser, tagName));
                    } else if (tagName.equalsIgnoreCase("ClickTracking")) {
                        addClickTracking(XmlParsingUtils.readTextTag(parser, tagName));
                    } else if (tagName.equalsIgnoreCase("CustomClick")) {
                        addCustomClick(XmlParsingUtils.readTextTag(parser, tagName));
                    } else {
                        XmlParsingUtils.skipTag(parser);
                    }
                }
            }
        }

        /**
         * Normalises emptiness to null: an empty click-through string and empty lists become null.
         * For example, a single ClickTracking and nothing else gives clickThrough null,
         * clickTrackings of length 1 and customClicks null; with no clicks at all the result is
         * null.
         */
        public VideoClickTracking build()
        {
            VideoClickTracking result = null;
            String clickThroughLine = clickThrough;
            String[] clickTrackingArr = new String[clickTrackings.size()];
            String[] customClickArr = new String[customClicks.size()];
            clickTrackingArr = clickTrackings.toArray(clickTrackingArr);
            customClickArr = customClicks.toArray(customClickArr);

            if (TextUtils.isEmpty(clickThroughLine)) {
                clickThroughLine = null;
            }
            if (clickTrackingArr.length == 0) {
                clickTrackingArr = null;
            }
            if (customClickArr.length == 0) {
                customClickArr = null;
            }

            // The object is created only when at least one part has content, so
            // VideoData.clickTracking is null for a Linear without usable clicks.
            if (clickThroughLine != null || clickTrackingArr != null || customClickArr != null) {
                result = new VideoClickTracking(clickThroughLine, clickTrackingArr, customClickArr);
            }
            return result;
        }
    }
}
