/*
 * Helpers for millisecond timestamps, built on System.currentTimeMillis and SimpleDateFormat in
 * the default time zone; parse failures fall back to the current time rather than throwing.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class TimeUtils {
    public static long minutesFromNow(int minutes) {
        return System.currentTimeMillis() + minutes * 60 * 1000;
    }

    public static int daysSince(long timestamp) {
        // Whole elapsed days plus one, so the same day counts as 1 and 36 hours ago counts as 2.
        return (int) ((System.currentTimeMillis() - timestamp) / (24 * 60 * 60 * 1000)) + 1;
    }

    public static int daysSinceString(String timestampStr) {
        long timestamp=System.currentTimeMillis();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // On a parse failure timestamp stays at now, so the result is 1.
            timestamp=sdf.parse(timestampStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return daysSince(timestamp);
    }

    public static String formatRange(long timestamp1, long timestamp2) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

        // Both ends share the minute pattern, joined by "~".
        return sdf.format(timestamp1) + "~" + sdf.format(timestamp2);
    }

    public static long toTimestamp(List<Integer> time) {
        long ret = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        // Each value below 10 gets a leading zero, so the list must run year, month, day, hour,
        // minute, second to fit the yyyyMMddHHmmss pattern; for example, month 5 becomes "05".
        for (Integer t : time) {
            if (t < 10)
                sb.append("0");
            sb.append(t);
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            ret = sdf.parse(sb.toString()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /* 时效是否过期 */
    public static boolean isExpired(long expired) {
        // True only when now is strictly later than the deadline; the same millisecond still
        // counts as valid.
        return System.currentTimeMillis() > expired;
    }

    public static long parseMinuteTimestamp(String str) {
        long ret = System.currentTimeMillis();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
            ret = sdf.parse(str).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String formatMinute(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        return sdf.format(timestamp);
    }
}
