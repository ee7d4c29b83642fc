/*
 * Parses a VAST XML string into a VastTagData with final fields for versions, ad systems, ids,
 * texts, impressions, errors, the linear video and an end card, and carries it across Parcels.
 * parse creates an XmlPullParser and a VastTagBuilder. parseVast walks the VAST root and hands the
 * Ad's InLine or Wrapper to parseAd, which fills the builder and passes Linear and companion
 * elements to the video and end card builders. When a VASTAdTagURI is found, parseVast runs again
 * on that text with the same parser and builder, so list fields accumulate across the chain and
 * single values are overwritten.
 */
package com.braleno.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Xml;

import com.braleno.sdk.utils.XmlParsingUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastTagData implements Parcelable
{

    public final String[] versions;
    public final String[] adSystems;
    public final String[] adIds;
    public final String adTitle;
    public final String description;
    public final String advertiser;
    public final String[] impressions;
    public final String[] errors;

    public final VideoData video;
    public final EndCardData endCard;


    public VastTagData(String[] versions, String[] adSystems, String[] adIds, String adTitle,
                       String description, String advertiser, String[] impressions, String[]
                               errors, VideoData video, EndCardData endCard)
    {
        this.versions = versions;
        this.adSystems = adSystems;
        this.adIds = adIds;
        this.adTitle = adTitle;
        this.description = description;
        this.advertiser = advertiser;
        this.impressions = impressions;
        this.errors = errors;
        this.video = video;
        this.endCard = endCard;
    }

    /**
     * Entry point. A null input throws NullPointerException at trim, and malformed XML or a root
     * that is not VAST throws XmlPullParserException.
     */
    public static VastTagData parse(String input) throws XmlPullParserException, IOException
    {
        return parseVast(input, null, null);
    }

    private static VastTagData parseVast(String input,
                                         XmlPullParser parser,
                                         VastTagBuilder builder) throws XmlPullParserException,
            IOException
    {
        // The first call creates the parser; recursive calls pass the existing one, and setInput
        // below resets it for the new text while namespace processing stays off.
        if (parser == null) {
            parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        }

        // Trimmed because XML allows nothing, not even whitespace, before an XML declaration.
        input = input.trim();
        parser.setInput(new StringReader(input));
        // nextTag skips whitespace and prolog content to the first start tag, which require then
        // insists is exactly VAST.
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "VAST");
        if (builder == null) {
            builder = new VastTagBuilder();
        }
        // Every document in a wrapper chain adds its version, so versions holds one entry per VAST
        // document parsed.
        builder.addVersion(XmlParsingUtils.readAttribute(parser, "version"));
        // Stays null unless parseAd found a VASTAdTagURI.
        String uri = null;
        // Walks the direct children of VAST; Error and Ad are used, everything else is skipped
        // whole. The walk ends at the first Ad's end tag, so only that Ad is read.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                // Root-level Error URLs are collected in the same list as those inside the ad.
                // Matching here is case-insensitive, unlike the require checks.
                if (tagName.equalsIgnoreCase("Error")) {
                    builder.addError(XmlParsingUtils.readTextTag(parser, tagName));
                } else if (tagName.equalsIgnoreCase("Ad")) {
                    // The id is read while the parser is still on the Ad start tag. nextTag then
                    // moves to the first child, which parseAd requires to be InLine or Wrapper, so
                    // any other first child causes an exception.
                    builder.addAdId(XmlParsingUtils.readAttribute(parser, "id"));
                    parser.nextTag();
                    // parseAd stops on the InLine or Wrapper end tag; the loop's next() then
                    // reaches the Ad end tag.
                    uri = builder.parseAd(parser);
                } else {
                    XmlParsingUtils.skipTag(parser);
                }
            }
        }
        // Recurses with the VASTAdTagURI text as the next input document. Its returned object is
        // dropped because the shared builder already holds its data, and the build below produces
        // the final result.
        if (uri != null) {
            parseVast(uri, parser, builder);
        }

        // Throws IllegalStateException unless some Linear in the chain supplied media files and a
        // duration above 1 ms.
        return builder.build();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order must match the Parcel constructor. The nested video and endCard are written
        // as Parcelables together with their class names.
        dest.writeStringArray(this.versions);
        dest.writeStringArray(this.adSystems);
        dest.writeStringArray(this.adIds);
        dest.writeString(this.adTitle);
        dest.writeString(this.description);
        dest.writeString(this.advertiser);
        dest.writeStringArray(this.impressions);
        dest.writeStringArray(this.errors);
        dest.writeParcelable(this.video, flags);
        dest.writeParcelable(this.endCard, flags);
    }

    protected VastTagData(Parcel in)
    {
        this.versions = in.createStringArray();
        this.adSystems = in.createStringArray();
        this.adIds = in.createStringArray();
        this.adTitle = in.readString();
        this.description = in.readString();
        this.advertiser = in.readString();
        this.impressions = in.createStringArray();
        this.errors = in.createStringArray();
        // The model classes' class loaders are passed so the nested Parcelables can be resolved
        // when they are read back.
        this.video = in.readParcelable(VideoData.class.getClassLoader());
        this.endCard = in.readParcelable(EndCardData.class.getClassLoader());
    }

    public static final Parcelable.Creator<VastTagData> CREATOR
            = new Parcelable.Creator<VastTagData>() {
        @Override
        public VastTagData createFromParcel(Parcel source)
        {
            return new VastTagData(source);
        }

        @Override
        public VastTagData[] newArray(int size)
        {
            return new VastTagData[size];
        }
    };

    /**
     * Converts H:M:S or H:M:S:ms to milliseconds: "00:01:30" gives 60000 + 30000 = 90000, and
     * "00:00:05:250" gives 5000 + 250 = 5250. Fewer than three or more than four parts throws
     * IllegalStateException. Each part must be a plain integer, so "00:00:30.500" throws
     * NumberFormatException on the seconds.
     */
    public static int parseDuration(String durationStr)
    {
        String[] split = durationStr.split(":");
        if (split == null || split.length < 3 || split.length > 4) {
            throw new IllegalStateException("Wrong number of arguments - expecting 3-4 numbers " +
                    "separated with ':'");
        }
        int result = 0;
        result += Integer.parseInt(split[0]) * 60 * 60 * 1000;
        result += Integer.parseInt(split[1]) * 60 * 1000;
        result += Integer.parseInt(split[2]) * 1000;
        if (split.length > 3) {
            result += Integer.parseInt(split[3]);
        }

        return result;
    }

    /**
     * Mutable accumulator shared by every level of a wrapper chain. List fields grow with each
     * document and ad, single strings keep the last value seen, and the nested video and end card
     * builders receive every Linear and companion element.
     */
    public static class VastTagBuilder
    {

        private List<String> versions;
        private List<String> adSystems;
        private List<String> adIds;
        private String adTitle;
        private String description;
        private String advertiser;
        private List<String> impressions;
        private List<String> errors;

        private VideoData.VideoDataBuilder videoBuilder;
        private EndCardData.EndCardDataBuilder endCardBuilder;

        public VastTagBuilder()
        {
            versions = new ArrayList<>();
            adSystems = new ArrayList<>();
            adIds = new ArrayList<>();
            impressions = new ArrayList<>();
            errors = new ArrayList<>();
            videoBuilder = new VideoData.VideoDataBuilder();
            endCardBuilder = new EndCardData.EndCardDataBuilder();
        }

        public void addVersion(String version)
        {
            versions.add(version);
        }

        public void addAdId(String id)
        {
            adIds.add(id);
        }

        /**
         * Used for root-level Error tags; errors inside the ad are added directly by parseAd.
         */
        public void addError(String error)
        {
            errors.add(error);
        }

        /**
         * Parses Wrapper/InLine tag
         *
         * @return VASTAdTagURI value from Wrapper tag if ad body isn't complete.
         */
        public String parseAd(XmlPullParser parser) throws XmlPullParserException, IOException
        {
            String vastAdTagUri = null;
            // The start tag must be exactly Wrapper or InLine (case-sensitive), otherwise
            // XmlPullParserException is thrown; "inline" is rejected here even though the child
            // tags below match case-insensitively.
            boolean isValidStart = parser.getEventType() == XmlPullParser.START_TAG;
            String tagName = parser.getName();
            if (!isValidStart || tagName == null || (!tagName.equals("Wrapper") && !tagName.equals
                    ("InLine"))) {
                throw new XmlPullParserException("expected START_TAG of 'Wrapper' or 'InLine'");
            }

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    tagName = parser.getName();

                    if (tagName.equalsIgnoreCase("AdSystem")) {
                        adSystems.add(XmlParsingUtils.readTextTag(parser, tagName));
                    } else if (tagName.equalsIgnoreCase("AdTitle")) {
                        // AdTitle, Description and Advertiser overwrite earlier values, so in a
                        // wrapper chain the innermost ad's value wins when it is present.
                        adTitle = XmlParsingUtils.readTextTag(parser, tagName);
                    } else if (tagName.equalsIgnoreCase("Description")) {
                        description = XmlParsingUtils.readTextTag(parser, tagName);
                    } else if (tagName.equalsIgnoreCase("Advertiser")) {
                        advertiser = XmlParsingUtils.readTextTag(parser, tagName);
                    } else if (tagName.equalsIgnoreCase("Error")) {
                        errors.add(XmlParsingUtils.readTextTag(parser, tagName));
                    } else if (tagName.equalsIgnoreCase("Impression")) {
                        impressions.add(XmlParsingUtils.readTextTag(parser, tagName));
                    } else if (tagName.equalsIgnoreCase("VASTAdTagURI")) {
                        // A later VASTAdTagURI replaces an earlier one. Null or empty text throws
                        // IllegalStateException through TextUtils.isEmpty.
                        vastAdTagUri = XmlParsingUtils.readTextTag(parser, tagName);
                        if (TextUtils.isEmpty(vastAdTagUri)) {
                            throw new IllegalStateException("Empty " + tagName);
                        }
                    } else if (tagName.equalsIgnoreCase("Creatives")) {
                        parseCreatives(parser);
                    } else if (tagName.equalsIgnoreCase("Extensions")) {
                        parseExtensions(parser);
                    } else {
                        XmlParsingUtils.skipTag(parser);
                    }
                }
            }
            return vastAdTagUri;
        }

        private void parseCreatives(XmlPullParser parser) throws IOException,
                XmlPullParserException
        {
            // Reads each Creative in turn, e.g. the Linear in one and the CompanionAds in the next.
            parser.require(XmlPullParser.START_TAG, null, "Creatives");
            // Moves to the first Creative, or straight to the Creatives end tag when there is
            // none, in which case the loop never runs.
            parser.nextTag(); //Creative tag
            while (parser.getEventType() != XmlPullParser.END_TAG) {
                // Every child of Creatives must be exactly Creative, or require throws
                // XmlPullParserException.
                parser.require(XmlPullParser.START_TAG, null, "Creative");

                XmlParsingUtils.readAttribute(parser, "id");

                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        String tagName = parser.getName();

                        // Every Linear, in any Creative and at any wrapper level, goes to the same
                        // video builder.
                        if (tagName.equalsIgnoreCase("Linear")) {
                            videoBuilder.parseLinear(parser);
                        } else if (tagName.equalsIgnoreCase("CompanionAds")) {
                            // Each Companion element inside CompanionAds goes to the end card
                            // builder.
                            while (parser.nextTag() != XmlPullParser.END_TAG) {
                                endCardBuilder.parse(parser);
                            }
                            // endCardBuilder.parse must return with the parser on the end tag of
                            // the element it was given; otherwise nextTag would not arrive at this
                            // end tag.
                            parser.require(XmlPullParser.END_TAG, null, "CompanionAds");
                        } else {
                            XmlParsingUtils.skipTag(parser);
                        }
                    }
                }
                // Confirms the inner loop stopped on the Creative's own end tag before moving on.
                parser.require(XmlPullParser.END_TAG, null, "Creative");
                parser.nextTag(); // next Creative or Creatives end tag
            }
            parser.require(XmlPullParser.END_TAG, null, "Creatives");
        }

        private void parseExtensions(XmlPullParser parser) throws IOException,
                XmlPullParserException
        {
            parser.require(XmlPullParser.START_TAG, null, "Extensions");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    parser.getName();

                    // Every child of Extensions must be an Extension start tag, or require throws.
                    // Its content is skipped whole, so nothing from extensions reaches the result.
                    parser.require(XmlPullParser.START_TAG, null, "Extension");

                    XmlParsingUtils.readAttribute(parser, "name");

                    XmlParsingUtils.skipTag(parser);
                }
            }
        }

        public VastTagData build()
        {
            // Empty lists become zero-length arrays rather than null, so these fields are non-null
            // after build.
            String[] versionsArr = versions.toArray(new String[versions.size()]);
            String[] adSystemsArr = adSystems.toArray(new String[adSystems.size()]);
            String[] adIdsArr = adIds.toArray(new String[adIds.size()]);

            String[] impressionsArr = impressions.toArray(new String[impressions.size()]);
            String[] errorsArr = errors.toArray(new String[errors.size()]);

            // videoBuilder.build already throws IllegalStateException when the duration or media
            // files are missing, as happens for a VAST with no Linear at all.
            VideoData video = videoBuilder.build();
            EndCardData endCard = endCardBuilder.build();
            if (video == null || video.mediaFiles == null) {
                throw new IllegalStateException("Empty video file information");
            }

            return new VastTagData(versionsArr, adSystemsArr, adIdsArr, adTitle, description,
                    advertiser, impressionsArr, errorsArr, video, endCard);
        }

    }


}
