/*
 * Formats a millisecond duration as hours:minutes:seconds.millis, so 3723004 becomes "1:02:03.004"
 * and -1500 becomes "-0:00:01.500".
 */
package com.braleno.sdk.utils;

public class TimeFormatter {

    public static String formatDuration(long milli) {
        StringBuilder sb = new StringBuilder(20);
        String sign = "";
        if (milli < 0) {
            sign = "-";
            milli = Math.abs(milli);
        }
        appendPadded(sb, sign, 0, milli / 3600000);
        appendPadded(sb, ":", 2, (milli % 3600000) / 60000);
        appendPadded(sb, ":", 2, (milli % 60000) / 1000);
        appendPadded(sb, ".", 3, (milli % 1000));
        return sb.toString();
    }

    private static void appendPadded(StringBuilder sb, String sep, int fieldLen, long value) {
        sb.append(sep);
        if (fieldLen > 1) {
            int fill = fieldLen - 1;
            // Each digit beyond the first uses up one pad zero: 45 in a 3-wide field has one extra
            // digit, which leaves one zero and gives "045". Hours use width 0 and are never
            // padded.
            for (long v = value; v > 9 && fill > 0; fill--) {
                v /= 10;
            }
            for (int f = 0; f < fill; f++) {
                sb.append('0');
            }
        }
        sb.append(value);
    }

}
