/*
 * Holds a linear video's duration and skip offset in milliseconds, its media files sorted by their
 * natural order, its tracking events and its click tracking, and moves them through Parcels.
 * VideoDataBuilder is fed by parseLinear for every Linear element and keeps the duration and skip
 * offset as raw strings. It converts and checks them only in build, so format errors surface at
 * build time rather than while parsing.
 */
package com.braleno.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.braleno.sdk.utils.XmlParsingUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VideoData implements Parcelable
{

    /**
     * Milliseconds; always greater than 1 for objects made by the builder.
     */
    public final int duration;
    /**
     * Milliseconds, or -1 when no skip offset string was recorded.
     */
    public final int skipOffset;
    public final MediaSourceData[] mediaFiles;
    public final TrackingEvent[] trackingEvents;
    public final VideoClickTracking clickTracking;

    public VideoData(int duration, int skipOffset, MediaSourceData[] mediaFiles, TrackingEvent[]
            trackingEvents, VideoClickTracking clickTracking)
    {
        this.duration = duration;
        this.skipOffset = skipOffset;
        this.mediaFiles = mediaFiles;
        this.trackingEvents = trackingEvents;
        this.clickTracking = clickTracking;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Order must match the Parcel constructor; typed arrays are rebuilt with each element
        // type's CREATOR.
        dest.writeInt(this.duration);
        dest.writeInt(this.skipOffset);
        dest.writeTypedArray(this.mediaFiles, flags);
        dest.writeTypedArray(this.trackingEvents, flags);
        dest.writeParcelable(this.clickTracking, flags);
    }

    protected VideoData(Parcel in)
    {
        this.duration = in.readInt();
        this.skipOffset = in.readInt();
        this.mediaFiles = in.createTypedArray(MediaSourceData.CREATOR);
        this.trackingEvents = in.createTypedArray(TrackingEvent.CREATOR);
        this.clickTracking = in.readParcelable(VideoClickTracking.class.getClassLoader());
    }

    public static final Parcelable.Creator<VideoData> CREATOR = new Parcelable.Creator<VideoData>() {
        @Override
        public VideoData createFromParcel(Parcel source)
        {
            return new VideoData(source);
        }

        @Override
        public VideoData[] newArray(int size)
        {
            return new VideoData[size];
        }
    };

    public static class VideoDataBuilder
    {

        private String duration;
        private String skipOffset;

        private List<MediaSourceData> mediaFiles;
        private List<TrackingEvent> trackingEvents;
        private VideoClickTracking.VideoClickTrackingBuilder clickTrackingBuilder;

        public VideoDataBuilder()
        {
            mediaFiles = new ArrayList<>();
            trackingEvents = new ArrayList<>();
            clickTrackingBuilder = new VideoClickTracking.VideoClickTrackingBuilder();
        }

        public void parseLinear(XmlPullParser parser) throws IOException, XmlPullParserException
        {
            parser.require(XmlPullParser.START_TAG, null, "Linear");
            // Overwritten by every Linear, including with whatever readAttribute gives when the
            // attribute is absent, so the last Linear parsed decides the skip offset.
            skipOffset = XmlParsingUtils.readAttribute(parser, "skipoffset");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();

                    if (tagName.equalsIgnoreCase("Duration")) {
                        // Kept as text and converted to milliseconds only in build.
                        duration = XmlParsingUtils.readTextTag(parser, tagName);
                    } else if (tagName.equalsIgnoreCase("TrackingEvents")) {
                        // Tracking events accumulate across all Linear elements; a null list is
                        // ignored.
                        List<TrackingEvent> trackingEventList = XmlParsingUtils.readList(parser,
                                "Tracking", TrackingEvent.class);
                        if (trackingEventList != null) {
                            trackingEvents.addAll(trackingEventList);
                        }
                    } else if (tagName.equalsIgnoreCase("MediaFiles")) {
                        // Replaces rather than appends, so the last MediaFiles element parsed
                        // supplies every media file.
                        mediaFiles = XmlParsingUtils.readList(parser, "MediaFile", MediaSourceData
                                .class);
                    } else if (tagName.equalsIgnoreCase("VideoClicks")) {
                        // Click data from all VideoClicks elements merges into one builder.
                        clickTrackingBuilder.parseClicks(parser);
                    } else {
                        XmlParsingUtils.skipTag(parser);
                    }
                }
            }
        }

        public VideoData build()
        {
            // -1 marks an absent value; for the duration it also fails the check below.
            int durationInt = -1;
            int skipOffsetInt = -1;

            MediaSourceData[] mediaFilesArr;
            TrackingEvent[] trackingEventsArr;
            VideoClickTracking clickTracking;

            // Throws if the stored string is malformed: "00:00:15" gives 15000, while "0:15"
            // throws IllegalStateException because it has only two parts.
            if (duration != null) {
                durationInt = VastTagData.parseDuration(duration);
            }
            if (skipOffset != null) {
                skipOffsetInt = VastTagData.parseDuration(skipOffset);
            }
            mediaFilesArr = new MediaSourceData[mediaFiles.size()];
            trackingEventsArr = new TrackingEvent[trackingEvents.size()];
            mediaFilesArr = mediaFiles.toArray(mediaFilesArr);
            trackingEventsArr = trackingEvents.toArray(trackingEventsArr);
            clickTracking = clickTrackingBuilder.build();

            // An empty media list becomes null so that one condition below covers missing media.
            if (mediaFilesArr != null && mediaFilesArr.length == 0) {
                mediaFilesArr = null;
            }

            // Rejects a Linear with no Duration (-1), a duration of 0 or 1 ms, or no media files;
            // for example, Duration "00:00:00" parses to 0 and throws.
            if (durationInt <= 1 || mediaFilesArr == null) {
                throw new IllegalStateException("Error parsing Linear tag: all companion ad info " +
                        "is empty");
            }
            // Sorts in place using MediaSourceData's natural ordering, so the resulting order
            // depends on its compareTo.
            Arrays.sort(mediaFilesArr);
            return new VideoData(durationInt, skipOffsetInt, mediaFilesArr, trackingEventsArr,
                    clickTracking);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

}
