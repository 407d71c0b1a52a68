/*
 * Sends each message to logcat and, once saveLogToFile has set mLogFile, appends a timestamped
 * line to that file. All file access synchronizes on the class, so switching files never races a
 * write and lines from different threads never interleave.
 */
package com.lanravik.imhereobdsmartbox.record.utils;

import android.content.Context;
import android.util.Log;

import com.lanravik.imhereobdsmartbox.record.constant.KeyConstants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log wrapper. Every message goes to logcat; after saveLogToFile it is also appended to a daily
 * file under <external storage>/mesadarecord/log.
 */
public class LogTool {

	/**
	 * Null until saveLogToFile succeeds, and write skips the file while it is null.
	 */
	private static File mLogFile;

	/**
	 * Starts copying the messages to the log file of the day.
	 */
	public static synchronized void saveLogToFile(Context context) {
		File dir = new File(KeyConstants.STORAGE_LOCATION_SDCARD + File.separator + "log");
		if (!dir.exists() && !dir.mkdirs()) {
			Log.w("LogTool", "cannot create " + dir);
			return;
		}
		// The day is fixed here: the process keeps appending to this file past midnight until
		// saveLogToFile runs again. Package "pkg" gives pkg_<yyyyMMdd>.log.
		String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
		mLogFile = new File(dir, context.getPackageName() + "_" + day + ".log");
	}

	public static void d(String tag, String msg) {
		// String.valueOf lets a null message reach logcat as "null".
		Log.d(tag, String.valueOf(msg));
		write("D", tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
		write("I", tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
		write("W", tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
		write("E", tag, msg);
	}

	private static synchronized void write(String level, String tag, String msg) {
		if (mLogFile == null) {
			return;
		}
		FileWriter writer = null;
		try {
			// Opened in append mode and closed after every line, so no line waits in a buffer.
			writer = new FileWriter(mLogFile, true);
			writer.write(DateTimeUtil.getCurrentDateTime() + " " + level + "/" + tag + ": " + msg + "\n");
		} catch (IOException e) {
			Log.w("LogTool", "write log failed: " + e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
