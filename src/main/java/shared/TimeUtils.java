package shared;

import java.util.Locale;

/** The player's time texts and seek bar values. */
public final class TimeUtils {
    /** The time as "m:ss", or as "h:mm:ss" from one hour on. */
    public static String millisToTimer(long millis) {
        // Integer division drops the milliseconds: 3,725,999 ms gives 3725 s, shown as 1:02:05.
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }

    /** How far current is into total, from 0 to 100; 0 when there is no duration. */
    public static int getProgressPercentage(long current, long total) {
        // Multiplied before dividing, in long: 30,000 of 120,000 ms gives 25.
        return total <= 0 ? 0 : (int) (current * 100 / total);
    }

    /** The position in ms for a seek bar value from 0 to 100. */
    public static int progressToTimer(int progress, int total) {
        // The long product avoids int overflow, which would start above a total of about
        // 21,474,836 ms. 50 of 7,200,000 gives 3,600,000.
        return (int) ((long) progress * total / 100);
    }
}
