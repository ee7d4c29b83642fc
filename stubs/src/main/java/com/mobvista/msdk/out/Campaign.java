/* Stand-in, not the real MobVista SDK: only the members the Braleno SDK calls. */
package com.mobvista.msdk.out;

/**
 * Only four fields here; MobVista's Campaign also has others, like rating.
 */
public class Campaign {
    private final String iconUrl;
    private final String appName;
    private final String appDesc;
    private final String adCall;

    Campaign(String iconUrl, String appName, String appDesc, String adCall) {
        this.iconUrl = iconUrl;
        this.appName = appName;
        this.appDesc = appDesc;
        this.adCall = adCall;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getAdCall() {
        return adCall;
    }
}
