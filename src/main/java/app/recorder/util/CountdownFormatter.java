package app.recorder.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Time texts: the recording timer, the SMS-code countdown and the time stamp in recording file names.
 */
public class CountdownFormatter {

    /** File-name time stamp, to the second, with no characters a file system rejects. */
    public static DateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);

    /**
     * Recording timer text: "mm:ss", or "hh:mm:ss" from one hour on. 75000 gives "01:15".
     */
    public static String format(long millis) {
        long seconds = millis / 1000;
        if (seconds < 3600) {
            return formatTime(millis);
        }
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Countdown text "mm:ss". 59000 gives "00:59".
     */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
