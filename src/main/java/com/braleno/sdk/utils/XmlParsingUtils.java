/*
 * Helpers over an XmlPullParser that skip whole elements, read attributes and text, and collect
 * repeated child elements into typed lists. readList walks the children of the current element,
 * passes each matching element to a model constructor that takes the parser, and skips the others
 * with skipTag.
 */
package com.braleno.sdk.utils;

import android.text.TextUtils;

import com.braleno.sdk.models.MediaSourceData;
import com.braleno.sdk.models.TrackingEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParsingUtils {

    public static void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG)
            throw new IllegalStateException("Failed to skip " + parser.getName() + " tag: not a START_TAG");

        // The depth count starts at 1 for the current start tag; nested starts raise it, ends
        // lower it, and the loop stops on the matching end tag, so for <a><b/></a> it ends after
        // </a>.
        for (int level = 1; level != 0; ) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    ++level;
                    break;
                case XmlPullParser.END_TAG:
                    --level;
                    break;
            }
        }
    }

    public static int readIntAttribute(XmlPullParser parser, String attrName) {
        String value = parser.getAttributeValue(null, attrName);
        // A missing or empty attribute gives -1, and a non-numeric value throws
        // NumberFormatException.
        return (!TextUtils.isEmpty(value)) ? Integer.valueOf(value) : -1;
    }

    public static String readAttribute(XmlPullParser parser, String attrName) throws IOException, XmlPullParserException {
        return parser.getAttributeValue(null, attrName);
    }

    public static String readTextTag(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, tag);
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, tag);
        return text;
    }

    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = null;
        // For an empty element the next event is the END_TAG itself, so null is returned and the
        // parser already sits where readTextTag's end check expects; with text, nextTag moves on
        // to the end tag.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText().trim();
            parser.nextTag();
        }
        return result;
    }

    public static <T> List<T> readList(XmlPullParser parser, String tag, Class<T> type) throws IOException, XmlPullParserException {
        List<T> list = new ArrayList<>();
        T item;
        // Loops until the parser reports an END_TAG; text and other events that are not start tags
        // are passed over.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            if (tagName.equalsIgnoreCase(tag)) {
                // Types are compared by class name, so only TrackingEvent and MediaSourceData are
                // supported, and any other type ends the read with null.
                if (type.getName().equals(TrackingEvent.class.getName())) {
                    item = (T) new TrackingEvent(parser);
                } else if (type.getName().equals(MediaSourceData.class.getName())) {
                    item = (T) new MediaSourceData(parser);
                } else {
                    Logger.logDebug(XmlParsingUtils.class.getSimpleName(), "Unknown array type: " + tagName);
                    return null;
                }
                if (item != null) {
                    list.add(item);
                } else {
                    Logger.logDebug(XmlParsingUtils.class.getSimpleName(), "Empty array object: " + tagName + " (" + list.size() + ")");
                }
            } else {
                skipTag(parser);
            }
        }
        // An empty result is returned as null, not as an empty list.
        return (list.size() != 0) ? list : null;
    }

}
