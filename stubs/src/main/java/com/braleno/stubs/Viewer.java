/*
 * Stand-in, not a real SDK: the one class the partner-SDK stand-ins in stubs/ share. A stand-in ad that
 * goes on screen registers itself here; a test or the example then plays the viewer through it (click,
 * close, watch to the end); the full-screen ad shown last, else the banner shown last, is the one on screen
 * until it goes: a banner that loads again under a full-screen ad stays under it. Loads and events are
 * delivered on the main looper, as the real SDKs do.
 */
package com.braleno.stubs;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;

public final class Viewer {

    /** What a viewer can do with the stand-in ad on screen. */
    public interface Ad {
        void click();

        void close();

        /** Watch the ad to its end (a video's completion / reward). */
        void finish();
    }

    /** The full-screen ads and the banners on screen with their network names, the one on top last. */
    private static final LinkedHashMap<Ad, String> fullScreen = new LinkedHashMap<>(), banners = new LinkedHashMap<>();

    private Viewer() {
    }

    /** Runs the task on the main looper, after the current call has returned. */
    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** A placement id a stand-in SDK accepts: present, and letters, digits, '_', '-', '.' or ':' only. */
    public static boolean isValidPlacement(String id) {
        return id != null && id.matches("[A-Za-z0-9_.:-]+");
    }

    /** Called by a stand-in when its full-screen ad goes on screen. */
    public static synchronized void show(String networkName, Ad ad) {
        fullScreen.remove(ad);
        fullScreen.put(ad, networkName);
    }

    /** Called by a stand-in when its banner goes on screen, under any full-screen ad. */
    public static synchronized void showBanner(String networkName, Ad ad) {
        banners.remove(ad);
        banners.put(ad, networkName);
    }

    /** Called by a stand-in when its ad leaves the screen (closed or destroyed). */
    public static synchronized void gone(Ad ad) {
        fullScreen.remove(ad);
        banners.remove(ad);
    }

    /** The name of the network whose stand-in ad is on screen, or null. */
    public static synchronized String onScreen() {
        Ad top = top();
        return top == null ? null : layer().get(top);
    }

    public static void click() {
        current().click();
    }

    public static void watchToEnd() {
        current().finish();
    }

    public static void close() {
        Ad ad = current();
        gone(ad);
        ad.close();
    }

    private static synchronized Ad current() {
        Ad top = top();
        if (top == null) {
            throw new IllegalStateException("no stand-in ad on screen");
        }
        return top;
    }

    /** The full-screen ads while there are any, else the banners. */
    private static LinkedHashMap<Ad, String> layer() {
        return fullScreen.isEmpty() ? banners : fullScreen;
    }

    private static Ad top() {
        Ad top = null;
        for (Ad ad : layer().keySet()) {
            top = ad;
        }
        return top;
    }
}
