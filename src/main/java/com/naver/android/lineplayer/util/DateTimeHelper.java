package com.naver.android.lineplayer.util;

import android.text.TextUtils;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Formats and parses with Joda-Time using fixed patterns. The formatters are per instance because
 * the pattern fields are instance fields.
 */
public class DateTimeHelper {

    public DateTimeHelper() {
    }

    // DateTime format
    public final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    // Date format
    public final String DATE_FORMAT = "yyyy-MM-dd";
    // Time format
    public final String TIME_FORMAT = "HH:mm:ss";

    /**
     * Date time formatter
     */
    private final DateTimeFormatter mDateTimeFormatter = DateTimeFormat.forPattern(DATE_TIME_FORMAT);
    /**
     * Date formatter
     */
    private final DateTimeFormatter mDateFormatter = DateTimeFormat.forPattern(DATE_FORMAT);
    /**
     * Time formatter
     */
    private final DateTimeFormatter mTimeFormatter = DateTimeFormat.forPattern(TIME_FORMAT);

    /**
     * Joda-Time's Interval throws IllegalArgumentException when endTime is before startTime.
     */
    public Period getPeriod(DateTime startTime, DateTime endTime) {
        return new Interval(startTime, endTime).toPeriod();
    }

    /**
     * millisecond(ms)를 colon(:)으로 구분되는 시간 string으로 반환한다.
     * @param mills 밀리초
     * @return 문자열
     */
    public String getColonSeperatedTimeString(final long mills) {
    	// Milliseconds are truncated to whole seconds first, e.g. 61999 ms becomes 61 s, "01:01".
    	return getColonSeperatedTimeString((int)(mills/1000L));
    }

    /**
     * 초(sec)를 colon(:)으로 구분되는 시간 문자열로 반환한다.
     * @param seconds 초
     * @return 문자열
     */
    public String getColonSeperatedTimeString(final int seconds) {
    	// The hours field appears only when non-zero: 3725 s gives "01:02:05", while 125 s gives
    	// "02:05".
    	int hours = (int) (seconds / SECONDS_PER_HOUR);
        int minutes =(int) (seconds / SECONDS_PER_MINUTE % MINUTES_PER_HOUR);
        int secs = (int) (seconds % SECONDS_PER_MINUTE);

        String timeStr;

        if (hours>0) {
            timeStr = String.format("%02d:%02d:%02d", hours, minutes, secs).trim();
        } else {
            timeStr = String.format("%02d:%02d", minutes, secs).trim();
        }

        return timeStr;
    }

    /**
     * millisecond(ms)를 colon(:)으로 구분되는 시간 string으로 반환한다.
     * @param mills 밀리초
     * @return 문자열
     */
    public String getColonSeperatedTimeStringMMSS(final long mills) {
    	// The output is minutes and seconds, with minutes not wrapped at 60, e.g. 3725000 ms gives
    	// "62:05".
    	return getColonSeperatedTimeStringMMSS((int)(mills/1000L));
    }

    /**
     * 초(sec)를 colon(:)으로 구분되는 시간 문자열(MM:SS)로 반환한다.
     * @param seconds 초
     * @return 문자열
     */
    public String getColonSeperatedTimeStringMMSS(final int seconds) {
    	// Minutes keep counting past the hour, so 3725 s gives "62:05".
    	int minutes =(int) (seconds / SECONDS_PER_MINUTE);
        int secs = (int) (seconds % SECONDS_PER_MINUTE);

        return String.format("%02d:%02d", minutes, secs);
    }

    /**
     * DateTime 값 string으로 반환
     *
     * @param date 날짜값
     * @return "yyyy-MM-dd HH:mm:ss" 형식값
     */
    public String getDateTimeString(DateTime date) {
        // A null date gives an empty string instead of throwing. The two methods below do the
        // same.
        if (date == null) {
            return "";
        }

        return mDateTimeFormatter.print(date);
    }

    /**
     * DateTime 값 String으로 반환
     *
     * @param date 날짜값
     * @return "yyyy-MM-dd" 형식값
     */
    public String getDateString(DateTime date) {
        if (date == null) {
            return "";
        }

        return mDateFormatter.print(date);
    }

    /**
     * DateTime 값 String으로 반환
     *
     * @param time 시간값
     * @return "HH:mm:ss" 형식값
     */
    public String getTimeString(DateTime time) {
        if (time == null) {
            return "";
        }

        return mTimeFormatter.print(time);
    }

    /**
     * String을 DateTime으로 반환
     *
     * @param value "yyyy-MM-dd HH:mm:ss" 형식값
     * @return DataTime
     */
    public DateTime getDateTime(String value) {
        // Null or empty input returns null. Text not matching "yyyy-MM-dd HH:mm:ss" makes
        // parseDateTime throw IllegalArgumentException.
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        return mDateTimeFormatter.parseDateTime(value);
    }

    /**
     * Millisecond(㎳) 수
     */
    public static final long MILLISECONDS_PER_SECOND = 1000L;
    /**
     * Millisecond(㎳) 수
     */
    public static final long MILLISECONDS_PER_MINUTE = 1000L * 60L;
    /**
     * Millisecond(㎳) 수
     */
    public static final long MILLISECONDS_PER_HOUR   = 1000L * 60 * 60;
    /**
     * Millisecond(㎳) 수
     */
    public static final long MILLISECONDS_PER_DAY    = 1000L * 60 * 60 * 24;
    /**
     * Millisecond(㎳) 수
     */
    public static final long MILLISECONDS_PER_YEAR   = 1000L * 60 * 60 * 24 * 365;

    /**
     * Second(sec) 수
     */
    public static final long SECONDS_PER_MINUTE  = 60L;
    /**
     * Second(sec) 수
     */
    public static final long SECONDS_PER_HOUR    = 60L * 60;
    /**
     * Second(sec) 수
     */
    public static final long SECONDS_PER_DAY     = 60L * 60 * 24;
    /**
     * Second(sec) 수
     */
    public static final long SECONDS_PER_YEAR    = 60L * 60 * 24 * 365;

    /**
     * Minute(min) 수
     */
    public static final long MINUTES_PER_HOUR    = 60L;
    /**
     * Minute(min) 수
     */
    public static final long MINUTES_PER_DAY     = 60L * 24;
    /**
     * Minute(min) 수
     */
    public static final long MINUTES_PER_YEAR    = 60L * 24 * 365;

    /**
     * Hour(hr) 수
     */
    public static final long HOURS_PER_DAY       = 24L;

    /**
     * day(dy) 수
     */
    public static final long DAYS_PER_YEAR       = 365L;

}
