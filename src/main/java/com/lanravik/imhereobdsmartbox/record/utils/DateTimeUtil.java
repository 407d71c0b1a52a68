/*
 * Converts between "yyyy-MM-dd HH:mm:ss" strings, epoch seconds and the day labels used as list
 * section headers. Every method builds its own SimpleDateFormat, which is not thread-safe, so
 * callers on different threads never share one; all of them use the device's default time zone.
 */
package com.lanravik.imhereobdsmartbox.record.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time conversions for the recorder lists.
 */
public class DateTimeUtil {

	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	/** Section headers group files per day; the pattern also sorts as plain text. */
	public static final String CHINESE_DATE_PATTERN = "yyyy年MM月dd日";

	/**
	 * Current time as yyyy-MM-dd HH:mm:ss.
	 */
	public static String getCurrentDateTime() {
		return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA).format(new Date());
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" to seconds since the epoch; 0 when it does not parse.
	 */
	public static long strToLong(String dateTime) {
		if (dateTime == null) {
			return 0;
		}
		try {
			// The text is trimmed first. parse reads a leading match and ignores trailing text,
			// and the default lenient mode rolls an out-of-range field such as month 13 into the
			// next year. Dividing the milliseconds by 1000 gives whole seconds.
			return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA).parse(dateTime.trim())
					.getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Seconds since the epoch as a Chinese date, e.g. 2015年03月05日 (MediaStore DATE_ADDED).
	 */
	public static String parseSecondsToChineseDate(long seconds) {
		return new SimpleDateFormat(CHINESE_DATE_PATTERN, Locale.CHINA).format(new Date(seconds * 1000));
	}

	/**
	 * Seconds from strToLong as a Chinese date, e.g. 2015年03月05日 (recorder file lists).
	 */
	public static String parseSecondsToChineseDate1(long seconds) {
		return parseSecondsToChineseDate(seconds);
	}
}
