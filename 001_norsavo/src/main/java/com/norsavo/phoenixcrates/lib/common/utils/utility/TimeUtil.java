/*
 * Formats durations as text in four styles: a spelled-out long form, a compact h/m/s form, a
 * clock-style m:ss form, and a single largest-unit form built from caller-supplied templates.
 */
package com.norsavo.phoenixcrates.lib.common.utils.utility;

import java.util.concurrent.TimeUnit;

public class TimeUtil {

    /**
     * Peels off whole days, then hours, then minutes, leaving seconds, and omits zero parts. 90061
     * gives "1 day, 1 hour, 1 minute 1 second", while 86400 gives "1 day, " with its trailing
     * separator.
     */
    public static String formatSecondsLong(long secondsIn) {
        long daycount = TimeUnit.SECONDS.toDays(secondsIn);
        long secondsCount = secondsIn - TimeUnit.DAYS.toSeconds(daycount);
        long hourCount = TimeUnit.SECONDS.toHours(secondsCount);
        secondsCount -= TimeUnit.HOURS.toSeconds(hourCount);
        long minutesCount = TimeUnit.SECONDS.toMinutes(secondsCount);
        secondsCount -= TimeUnit.MINUTES.toSeconds(minutesCount);

        StringBuilder sb = new StringBuilder();
        if (daycount != 0) {sb.append(String.format("%d %s, ", daycount, daycount == 1 ? "day" : "days"));}
        if (hourCount != 0) {sb.append(String.format("%d %s, ", hourCount, hourCount == 1 ? "hour" : "hours"));}
        if (minutesCount != 0) {sb.append(String.format("%d %s ", minutesCount, minutesCount == 1 ? "minute" : "minutes"));}
        if (secondsCount != 0) {sb.append(String.format("%d %s", secondsCount, secondsCount == 1 ? "second" : "seconds"));}
        // Without this branch, zero would produce an empty string.
        if (secondsIn == 0) {sb.append(String.format("%s", "0 seconds"));}

        return sb.toString();
    }

    /**
     * For 3725, the remainder 3725 % 3600 = 125 yields 5 seconds and 2 minutes, plus 1 hour,
     * giving "1h 2m 5s". Under a minute, only seconds are shown, such as "45s".
     */
    public static String formatSecondsShort(int timeInSeconds) {
        int secondsLeft = timeInSeconds % 3600 % 60;
        int minutes = (int) Math.floor(timeInSeconds % 3600 / 60);
        int hours = (int) Math.floor(timeInSeconds / 3600);

        if(minutes == 0 && hours == 0) return secondsLeft + "s";

        return hours == 0 ? minutes + "m " + secondsLeft + "s" : hours + "h " + minutes + "m " + secondsLeft + "s";
    }

    /**
     * Minutes are not wrapped into hours: 125 gives "2:05" and 3600 gives "60:00". Seconds under
     * 10 get a leading zero, and any negative input gives "-:--".
     */
    public static String formatSeconds(int seconds) {
        if(seconds == 0) return "0:00";
        if(seconds < 0) return "-:--";

        int minutes = seconds / 60;
        int remainingSeconds = seconds % 60;


        StringBuilder sb = new StringBuilder();
        sb.append(minutes).append(':');

        if(remainingSeconds < 10) sb.append('0');
        return sb.append(remainingSeconds).toString();
    }

    /**
     * The time in its largest whole unit, written with that unit's format ("%value%" is the
     * number): 90,000,000 ms with "%value%D" gives "1D". Under a second counts as 1 second, and
     * a negative time as 0 seconds.
     */
    public static String formatLargestUnit(long millis, String daysFormat, String hoursFormat, String minutesFormat, String secondsFormat) {
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        if (days > 0) return daysFormat.replace("%value%", String.valueOf(days));
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        if (hours > 0) return hoursFormat.replace("%value%", String.valueOf(hours));
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        if (minutes > 0) return minutesFormat.replace("%value%", String.valueOf(minutes));
        long seconds = millis <= 0 ? 0 : Math.max(1, TimeUnit.MILLISECONDS.toSeconds(millis));
        return secondsFormat.replace("%value%", String.valueOf(seconds));
    }

}
