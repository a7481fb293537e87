// Stand-in for the maker's r_one DateUtils: not its code; written from this app's callers.
package zalrono.r_one.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Timestamps are in seconds, dates in the default time zone. */
public class DateUtils {
    public String timeStamp2Date(int seconds, String pattern) {
        return formatTimeStamp(pattern, seconds);
    }

    /**
     * Seconds as text. Parsing is lenient: fields need not be zero-padded and trailing text is
     * ignored. Input that does not parse (such as a value that is already seconds) is returned as is.
     */
    public String date2TimeStamp(String date, String pattern) {
        try {
            return String.valueOf(new SimpleDateFormat(pattern, Locale.US).parse(date).getTime() / 1000);
        } catch (Exception e) {
            return date;
        }
    }

    public static String formatTimeStamp(String pattern, int seconds) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(seconds * 1000L));
    }
}
