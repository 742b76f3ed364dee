/*
 * Formats a second count as zero-padded HH:MM:SS; for example, 3725 gives 01:02:05.
 */
package com.mivolix.timer;

public class TimerUtil {
    public static String SecondToHMS(int sec) {
        String resStr;
        int h = sec / 3600;
        int m = (sec % 3600) / 60;
        int s = sec % 60;
        // Hours of 100 or more print with all their digits.
        resStr = h > 0 ? (h < 10 ? "0" + h : h) + ":" : "00:";
        resStr = (resStr + (m > 0 ? (m < 10 ? "0" + m : m) + ":" : "00:"))
                + (s > 0 ? (s < 10 ? "0" + s : s) + "" : "00");
        return resStr;
    }
}
