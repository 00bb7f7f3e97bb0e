package com.wellarix.epubreader.utils;

import com.wellarix.epubreader.model.AudioItem;

import java.util.Locale;

public class StringUtils {

    /**
     * Formats milliseconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String getTimeString(long millis) {
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * Reads "mm:ss" or "hh:mm:ss" as milliseconds, as AudioItem.timeFromString does; null or "" gives 0.
     */
    public static int timeFromString(String timeString) {
        if (timeString == null)
            return 0;
        return AudioItem.timeFromString(timeString);
    }
}
