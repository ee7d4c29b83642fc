package com.braleno.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.braleno.sdk.utils.XmlParsingUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A VAST MediaFile: its size and bitrate attributes (-1 when absent) and its URL text. Ordered
 * from smallest to largest picture, then by bitrate, so the last one after sorting is the largest.
 */
public class MediaSourceData implements Parcelable, Comparable<MediaSourceData>
{

    public final int width;
    public final int height;
    public final int bitrate;
    public final String url;

    /**
     * Expects the parser on the MediaFile start tag; the attributes are read before the text.
     */
    public MediaSourceData(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // Throws XmlPullParserException unless the parser is on a MediaFile start tag.
        parser.require(XmlPullParser.START_TAG, null, "MediaFile");
        width = XmlParsingUtils.readIntAttribute(parser, "width");
        height = XmlParsingUtils.readIntAttribute(parser, "height");
        bitrate = XmlParsingUtils.readIntAttribute(parser, "bitrate");
        url = XmlParsingUtils.readTextTag(parser, "MediaFile");
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: width, height, bitrate, url.
     */
    protected MediaSourceData(Parcel in)
    {
        this.width = in.readInt();
        this.height = in.readInt();
        this.bitrate = in.readInt();
        this.url = in.readString();
    }

    /**
     * A missing or non-positive side gives area 0, so such files sort before any sized one.
     */
    private long area()
    {
        // Multiplied as long so large sizes cannot overflow; 50000 x 50000 = 2,500,000,000 is
        // above Integer.MAX_VALUE.
        return width > 0 && height > 0 ? (long) width * height : 0;
    }

    @Override
    public int compareTo(MediaSourceData other)
    {
        if (area() != other.area()) {
            return area() < other.area() ? -1 : 1;
        }
        // Equal areas fall back to bitrate. The value is compared rather than subtracted, so -1
        // against a large bitrate cannot overflow.
        return bitrate < other.bitrate ? -1 : (bitrate == other.bitrate ? 0 : 1);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Keep this order in step with the Parcel constructor.
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.bitrate);
        dest.writeString(this.url);
    }

    public static final Creator<MediaSourceData> CREATOR = new Creator<MediaSourceData>() {
        @Override
        public MediaSourceData createFromParcel(Parcel source)
        {
            return new MediaSourceData(source);
        }

        @Override
        public MediaSourceData[] newArray(int size)
        {
            return new MediaSourceData[size];
        }
    };
}
