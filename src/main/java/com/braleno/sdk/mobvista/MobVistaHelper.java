/*
 * Sets the MobVista data-collection permission from one consent flag, once before the SDK is
 * initialised and again whenever consent changes.
 */
package com.braleno.sdk.mobvista;

import android.content.Context;

import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MobVistaSDKFactory;

public class MobVistaHelper {
    public static void init(Context context, String appKey, String appId, boolean canCollectData) {
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        applyPrivacyInfo(context, sdk, canCollectData);
        // Privacy info is applied before init, so the SDK starts with the current consent setting.
        sdk.init(sdk.getMVConfigurationMap(appId, appKey), context);
    }

    private static void applyPrivacyInfo(Context context, MobVistaSDK sdk, boolean canCollectData) {
        if (sdk != null) {
            // The flag maps true to 1 and false to 0; a null SDK instance is skipped.
            sdk.setUserPrivateInfoType(context, "authority_all_info", canCollectData ? 1 : 0);
        }
    }

    public static void updatePrivacy(Context context, boolean canCollectData) {
        applyPrivacyInfo(context, MobVistaSDKFactory.getMobVistaSDK(), canCollectData);
    }
}
