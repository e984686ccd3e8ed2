package ops.hungerbox.com.hungerboxops.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats server times (epoch seconds) in the device's time zone.
 */
public class DateTimeUtil {

    /**
     * Time and date, e.g. "9:30 AM, 05 Mar 2024". Callers keep the part before the comma.
     */
    public static String getTimeStringFor(long epochSeconds) {
        return format("h:mm a, dd MMM yyyy", epochSeconds);
    }

    /**
     * 24-hour time, e.g. "21:30".
     */
    public static String getTimeStringFor24(long epochSeconds) {
        return format("HH:mm", epochSeconds);
    }

    /**
     * The date, e.g. "05 Mar 2024".
     */
    public static String getDateStringFor(long epochSeconds) {
        return format("dd MMM yyyy", epochSeconds);
    }

    private static String format(String pattern, long epochSeconds) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(epochSeconds * 1000));
    }
}
