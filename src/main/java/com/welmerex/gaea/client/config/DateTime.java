package com.welmerex.gaea.client.config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * A point in time (now, unless parsed from a date) with the forms the caches store: seconds
 * since 1970, a yyyyMMddHHmmss string, and a day number for comparing dates.
 */
public class DateTime {
    private final long millis;

    public DateTime() {
        this(System.currentTimeMillis());
    }

    public DateTime(long millis) {
        this.millis = millis;
    }

    public static DateTime getInstance() {
        return new DateTime();
    }

    /**
     * Seconds since 1970.
     */
    public long getCurrentTime() {
        return millis / 1000L;
    }

    /**
     * Seconds since 1970, as an int.
     */
    public int getSeconds() {
        return (int) (millis / 1000L);
    }

    /**
     * The time as yyyyMMddHHmmss, the form the other update times are stored in.
     */
    public String getTimeString() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(millis));
    }

    /**
     * The local day number (days since 1970-01-01), so that dates compare and subtract as days.
     */
    public int getValue() {
        long offset = TimeZone.getDefault().getOffset(millis);
        return (int) ((millis + offset) / (24L * 3600 * 1000));
    }

    /**
     * The start (00:00:00) of the day a date text names, e.g. "2014-05-01" or "20140501"; text
     * without a full date gives the start of 1970.
     */
    public static DateTime parseStart(String text) {
        Calendar c = parseDay(text);
        if (c == null) {
            return new DateTime(0);
        }
        return new DateTime(c.getTimeInMillis());
    }

    /**
     * The end (23:59:59) of the day a date text names; text without a full date gives the end
     * of the current day.
     */
    public static DateTime parseEnd(String text) {
        Calendar c = parseDay(text);
        if (c == null) {
            c = Calendar.getInstance();
        }
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return new DateTime(c.getTimeInMillis());
    }

    // The first eight digits of the text are taken as year, month and day.
    private static Calendar parseDay(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer digits = new StringBuffer();
        for (int i = 0; i < text.length() && digits.length() < 8; i++) {
            char ch = text.charAt(i);
            if (ch >= '0' && ch <= '9') {
                digits.append(ch);
            }
        }
        if (digits.length() < 8) {
            return null;
        }
        String d = digits.toString();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(d.substring(0, 4)), Integer.parseInt(d.substring(4, 6)) - 1,
                Integer.parseInt(d.substring(6, 8)), 0, 0, 0);
        return c;
    }
}
