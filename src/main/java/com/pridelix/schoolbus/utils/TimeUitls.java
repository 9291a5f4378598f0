package com.pridelix.schoolbus.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUitls {

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Whether a time "yyyy-MM-dd[ HH:mm:ss]" falls on today's date; throws ParseException (or
     * NullPointerException for null) when it is not such a time.
     */
    public static boolean IsToday(String time) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(time);
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A time as "yyyy-MM-dd HH:mm:ss": a number is read as a Unix time (seconds up to ten digits,
     * milliseconds above); any other text is taken to be such a date already and is returned as it
     * is.
     */
    public static String getDateToString(String time) {
        if (TextUtils.isEmpty(time) || !TextUtils.isDigitsOnly(time)) {
            return time;
        }
        long value = Long.parseLong(time);
        long millis = time.length() <= 10 ? value * 1000 : value;
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault()).format(new Date(millis));
    }
}
