/*
 * Parses the JSON returned at initialization into an app key, one PartnerConfig per network and a
 * GDPR flag. Each PartnerConfig holds its network's credentials and an array of PlacementConfig
 * entries, one per ad format entry. All keys read with getString, getInt or getJSONArray are
 * required. A missing key throws JSONException and aborts the whole object. Unlike AdResponse,
 * this class is not Parcelable.
 */
package com.braleno.sdk.models;

import android.support.annotation.Keep;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitResponse extends Integration {

    @Keep
    public InitResponse(String json) throws JSONException, ClassNotFoundException, NoSuchMethodException,
                                          InvocationTargetException, InstantiationException, IllegalAccessException {
        final JSONObject object = new JSONObject(json);
        final JSONArray jsonArray = object.getJSONArray("network");
        this.appKey = object.getString("app_key");
        this.networks = new PartnerConfig[jsonArray.length()];
        for (int i = 0; i < networks.length; i++) {
            networks[i] = new PartnerConfig(jsonArray.getJSONObject(i));
        }
        // GDPR defaults to true: a missing key gives true, "GDPR": false gives false, and "GDPR":
        // true gives true.
        this.gdpr = !object.has("GDPR") || object.getBoolean("GDPR");
    }

    public static class PartnerConfig {

        /**
         * "n_name", "e_app_id", "key", "int_type" and the "format" array are all required. An
         * empty "format" array gives a zero-length formats array.
         */
        public PartnerConfig(JSONObject object) throws JSONException {

            this.networkName = object.getString("n_name");
            this.appId = object.getString("e_app_id");
            this.key = object.getString("key");
            this.intType = Integration.Type.fromValue(object.getString("int_type"));
            final JSONArray jsonArray = object.getJSONArray("format");
            this.formats = new PlacementConfig[jsonArray.length()];
            for (int i = 0; i < formats.length; i++) {
                    formats[i] = new PlacementConfig(jsonArray.getJSONObject(i));
            }

        }

        public final String networkName;
        public final String appId;
        public final String key;
        public final Integration.Type intType;
        public final PlacementConfig[] formats;

        /**
         * Builds a log label. For example, "netA" with type value "sdk", key "k1" and app ID "a1"
         * gives "[netA/sdk => k1 / a1]".
         */
        public String describe() {
            return String.format("[%s/%s => %s / %s]", networkName == null? "null" : networkName,
                                 intType == null? "null" : intType.value,
                                 key,
                                 appId);
        }
    }

    public static class PlacementConfig {

        /**
         * Every field is required here, including "p_id", which is optional in the ad response.
         */
        public PlacementConfig(JSONObject jsonObject) throws JSONException {
            this.adType = com.braleno.sdk.models.AdFormat.fromType(jsonObject.getString("ad_type"));
            this.placementId = jsonObject.getString("p_id");
            this.width = jsonObject.getInt("ad_w");
            this.height = jsonObject.getInt("ad_h");
        }

        public final com.braleno.sdk.models.AdFormat adType;
        public final String placementId;
        public final int width;
        public final int height;
    }

    public final String appKey;
    public final PartnerConfig[] networks;
    public final boolean gdpr;
}
