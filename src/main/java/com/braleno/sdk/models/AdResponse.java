/*
 * Turns the server's JSON ad response into an app key and an ordered array of mediation network
 * entries. Each entry carries its own ad body, parsed from that entry's "response" object. The
 * response, each network entry and each body can be written to and rebuilt from an Android Parcel.
 * The parcel constructors must read fields in exactly the order that writeToParcel writes them. A
 * missing required key makes the whole JSON constructor fail, so no partial response is ever
 * produced.
 */
package com.braleno.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdResponse extends Integration implements Parcelable {

    /**
     * Requires "app_key" and a "network" array. A JSONException from any entry aborts the whole
     * response.
     */
    @Keep
    public AdResponse(String json) throws JSONException, ClassNotFoundException, NoSuchMethodException,
                                          InvocationTargetException, InstantiationException, IllegalAccessException {
        final JSONObject object = new JSONObject(json);
        final JSONArray jsonArray = object.getJSONArray("network");
        this.appKey = object.getString("app_key");
        // The array keeps the server's order and has the same length. An empty "network" array
        // gives a zero-length array rather than null.
        this.mediationNetworks = new MediationNetwork[jsonArray.length()];
        for (int i = 0; i < mediationNetworks.length; i++) {
            mediationNetworks[i] = new MediationNetwork(jsonArray.getJSONObject(i));
        }
    }

    /**
     * Reads in the same order that writeToParcel writes: the key first, then the typed network
     * array.
     */
    protected AdResponse(Parcel in) {
        appKey = in.readString();
        mediationNetworks = in.createTypedArray(MediationNetwork.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appKey);
        dest.writeTypedArray(mediationNetworks, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild instances, and arrays of them, when unparcelling.
     */
    public static final Creator<AdResponse> CREATOR = new Creator<AdResponse>() {
        @Override
        public AdResponse createFromParcel(Parcel in) {
            return new AdResponse(in);
        }

        @Override
        public AdResponse[] newArray(int size) {
            return new AdResponse[size];
        }
    };

    public static class AdBody implements Parcelable {

        public final String requestType;
        public final String requestBody;
        public final String requestUrl;

        public final String imageUrl;
        public final String clickUrl;
        public final String impressionUrl;
        public final String markup;
        public final String startUrl;
        public final String completeUrl;

        /**
         * Only "im_url" and "cl_url" are required, and getString throws JSONException without
         * them. Every other field is null when its key is absent.
         */
        public AdBody (JSONObject object) throws JSONException {
            this.requestType = object.has("r_type") ? object.getString("r_type") : null;
            this.requestBody = object.has("r_body") ? object.getString("r_body") : null;
            this.requestUrl = object.has("rq_url") ? object.getString("rq_url") : null;
            this.imageUrl = object.getString("im_url");
            this.clickUrl = object.getString("cl_url");
            this.impressionUrl = object.has("imps_url") ? object.getString("imps_url") : null;
            this.markup = object.has("markup") ? object.getString("markup") : null;
            this.startUrl = object.has("st_url") ? object.getString("st_url") : null;
            this.completeUrl = object.has("cm_url") ? object.getString("cm_url") : null;
        }

        /**
         * The nine strings are read in the same order writeToParcel writes them. Swapping any pair
         * would silently put values in the wrong fields.
         */
        protected AdBody(Parcel in) {
            requestType = in.readString();
            requestBody = in.readString();
            requestUrl = in.readString();

            imageUrl = in.readString();
            clickUrl = in.readString();
            impressionUrl = in.readString();
            markup = in.readString();
            startUrl = in.readString();
            completeUrl = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(requestType);
            dest.writeString(requestBody);
            dest.writeString(requestUrl);

            dest.writeString(imageUrl);
            dest.writeString(clickUrl);
            dest.writeString(impressionUrl);
            dest.writeString(markup);
            dest.writeString(startUrl);
            dest.writeString(completeUrl);
        }

        public static final Creator<AdBody> CREATOR = new Creator<AdBody>() {
            @Override
            public AdBody createFromParcel(Parcel in) {
                return new AdBody(in);
            }

            @Override
            public AdBody[] newArray(int size) {
                return new AdBody[size];
            }
        };
    }

    public static class MediationNetwork implements Parcelable {
        public final String networkName;

        /**
         * ID of app as provided by network
         */
        public final String externalAppId;
        public final Integration.Type intType;

        /**
         * priority of this network's ad
         */
        public final int priority;
        public final AdFormat adType;
        public final int width;
        public final int height;

        public final String placementId;

        public final String currency;
        public final String rewardAmount;
        public final String s2sUrl;

        public final AdBody body;

        /**
         * "n_name", "int_type", "p", "ad_type", "ad_w", "ad_h" and the "response" object are
         * required. "e_app_id", "p_id", "v_curr", "r_amount" and "r_s2s_url" become null when
         * absent.
         */
        public MediationNetwork(JSONObject object) throws JSONException {
            this.networkName = object.getString("n_name");
            this.externalAppId = object.has("e_app_id") ? object.getString("e_app_id") : null;
            this.intType = Integration.Type.fromValue(object.getString("int_type"));
            this.priority = object.getInt("p");
            this.adType = com.braleno.sdk.models.AdFormat.fromType(object.getString("ad_type"));
            this.width = object.getInt("ad_w");
            this.height = object.getInt("ad_h");
            this.placementId = object.has("p_id") ? object.getString("p_id") : null;
            this.currency = object.has("v_curr") ? object.getString("v_curr") : null;
            this.rewardAmount = object.has("r_amount") ? object.getString("r_amount") : null;
            this.s2sUrl = object.has("r_s2s_url") ? object.getString("r_s2s_url") : null;
            // A body missing "im_url" or "cl_url" throws here, failing this entry and the
            // enclosing AdResponse.
            this.body = new AdBody(object.getJSONObject("response"));
        }

        protected MediationNetwork(Parcel in) {
            networkName = in.readString();
            externalAppId = in.readString();
            // The two enum fields travel as Serializable and are cast back, so their position in
            // the read order must match the two writeSerializable calls.
            intType = (Integration.Type) in.readSerializable();
            priority = in.readInt();
            adType = (com.braleno.sdk.models.AdFormat) in.readSerializable();
            width = in.readInt();
            height = in.readInt();
            placementId = in.readString();

            currency = in.readString();
            rewardAmount = in.readString();
            s2sUrl = in.readString();
            // The AdBody class loader is passed so that the nested Parcelable can be found when it
            // is recreated.
            body = in.readParcelable(AdBody.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(networkName);
            dest.writeString(externalAppId);
            dest.writeSerializable(intType);
            dest.writeInt(priority);
            dest.writeSerializable(adType);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeString(placementId);

            dest.writeString(currency);
            dest.writeString(rewardAmount);
            dest.writeString(s2sUrl);

            dest.writeParcelable(body, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MediationNetwork> CREATOR = new Creator<MediationNetwork>() {
            @Override
            public MediationNetwork createFromParcel(Parcel in) {
                return new MediationNetwork(in);
            }

            @Override
            public MediationNetwork[] newArray(int size) {
                return new MediationNetwork[size];
            }
        };

        /**
         * Builds a log label. For example, name "netA", ad type "banner", a null app ID and
         * placement "123" give "[netA/banner => null/123]". Null app or placement IDs print as
         * "null" through %s.
         */
        public String describe() {
            return String.format("[%s/%s => %s/%s]", networkName == null? "null" : networkName,
                    adType == null ? "null" : adType.type,
                    externalAppId,
                    placementId);
        }
    }

    public final String appKey;
    public final MediationNetwork[] mediationNetworks;
}
