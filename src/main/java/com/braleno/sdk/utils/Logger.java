/*
 * Logging front end in which the tagged log methods discard everything and only debug and error
 * reach Logcat, under the tag "<AM>".
 */
package com.braleno.sdk.utils;

import android.support.annotation.NonNull;
import android.util.Log;

public final class Logger {

    // No-op.
    public static void logDebug(String tag, String message) {
    }

    // No-op.
    public static void logWarning(String tag, String warning) {
    }

    // No-op.
    public static void logError(String tag, String error, Throwable throwable) {
    }

    public static void debug(String msg) {
        Log.d("<AM>", msg);
    }

    public static void error(String msg) {
        Log.e("<AM>", msg);
    }

    @NonNull
    public static String formatThrowable(Throwable throwable) {
        // Yields the simple class name, then ": message" if there is one, a newline and the top
        // stack frame; an empty stack trace throws ArrayIndexOutOfBoundsException.
        return throwable.getClass().getSimpleName() +
                (throwable.getMessage() == null ? "" : ": " + throwable.getMessage()) +
                "\n" + throwable.getStackTrace()[0].toString();
    }

}
