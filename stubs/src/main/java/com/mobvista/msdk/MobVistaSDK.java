/* Stand-in, not the real MobVista SDK: only the members the Braleno SDK calls. */
package com.mobvista.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDK {
    private static String appId;
    private static String appKey;
    private static final Map<String, Integer> privateInfo = new HashMap<>();

    public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
        Map<String, String> config = new HashMap<>();
        config.put("app_id", appId);
        config.put("app_key", appKey);
        return config;
    }

    public void init(Map<String, String> config, Context context) {
        appId = config.get("app_id");
        appKey = config.get("app_key");
    }

    public void setUserPrivateInfoType(Context context, String type, int value) {
        privateInfo.put(type, value);
    }

    /** Nothing is fetched ahead in the stand-in. */
    public void preload(Map<String, Object> properties) {
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    /** The value set for a privacy type ("authority_all_info": 1 may collect, 0 may not), or null. */
    public static Integer getUserPrivateInfo(String type) {
        return privateInfo.get(type);
    }
}
