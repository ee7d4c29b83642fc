/* Stand-in, not the real myTarget SDK: only the members the Braleno SDK calls. */
package com.my.target.common;

public class CustomParams {
    /** Custom parameters only go to the real ad server; the stand-in has none to send them to. */
    public void setCustomParam(String key, String value) {
    }
}
