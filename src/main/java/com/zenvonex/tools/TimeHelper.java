/*
 * Date helpers built on SimpleDateFormat and Calendar. They parse and format with a given pattern,
 * shift a date by whole days, test leap years and list consecutive days as short month-day labels.
 * Parse failures are printed and become null, and the later steps pass a null date along as a null
 * result instead of throwing.
 */
package com.zenvonex.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @Description 时间相关处理操作的类
 *
 */
public class TimeHelper {
	//年月日格式的时间格式化字符串
	public static String mDatePattern = "yyyy年MM月dd日" ;
	//年月日格式的时间格式化字符串
	public static String mDatePatternEN = "yyyy-MM-dd" ;
	//月日格式的时间格式化字符串
	public static String mDatePatternShort = "M月d日" ;
	
	public TimeHelper() {
		super();
	}
	
	/**
	 * @Description 获取该时间的Date格式
	 * @param year 年
	 * @param month 月
	 * @param day 日
	 */
	public static Date getDate(int year, int month, int day) {
		Calendar calender = Calendar.getInstance();
		// month is 1-based and is shifted for Calendar's 0-based months, so month 1 is January.
		// The time of day keeps the current clock time. The default lenient Calendar rolls
		// out-of-range days over, so day 32 of month 1 becomes the first of February.
		calender.set(year, month -1, day);
		return calender.getTime();
	}
	
	/**
	 * @Description 判断指定年份是不是闰年 
	 *
	 *四年一闰；百年不闰，四百年再闰：公历年份是4的倍数的，一般是闰年，否则是平年；但公历年份是整百数的，必须是400的倍数才是闰年，不是400的倍数的，就是平年。
	 *
	 *@param year 时间年份
	 */
	public static boolean isLeapYear(int year){
		// 1900 is divisible by 4 and 100 but not by 400, so it is false. 2000 passes through the
		// second test.
		return (year%4 == 0  && year%100 != 0) || (year%400 == 0);
	}
	
	/**
	 * @Description 根据指定的时间格式获取当前时间
	 * @param datePattern 时间格式，例如：“yyyy-MM-dd”
	 */
	public static String getCurDate(String datePattern) {
		// Formats with the default locale and time zone. An invalid pattern throws
		// IllegalArgumentException.
		SimpleDateFormat resultFormat = new SimpleDateFormat(datePattern);
		
		return resultFormat.format(getCurDate());
	}
	
	/**
	 * @Description 获取当前时间
	 */
	public static Date getCurDate() {
		Date date = new Date();
		return date;
	}
	
	/**
	 * @Description 根据指定的时间格式把字符串转化化日期
	 * @param strDate 时间字符串
	 * @param datePattern 时间格式，例如：“yyyy-MM-dd”
	 */
	public static Date formatDate(String strDate, String datePattern){
		SimpleDateFormat baseFormat = new SimpleDateFormat(datePattern);
		Date baseDate = null;
		
		try {
			// parse reads from the start of the string, so text after a full match is ignored. A
			// failure is printed and leaves null.
			baseDate = baseFormat.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return baseDate;
	}
	
	/**
	 * @Description 根据指定的时间计算并按照指定格式输出时间字符串
	 *@param strDate 时间字符串
	 *@param day 时间增量
	 *@param datePattern 时间格式，例如：“yyyy-MM-dd”
	 */
	public static String addTime(String strDate, int day, String datePattern){
		SimpleDateFormat baseFormat = new SimpleDateFormat(datePattern);
		Date baseDate = null;
		
		try {
			baseDate = baseFormat.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// A failed parse leaves baseDate null, and the Date overload then returns null.
		String resultDate = addTime(baseDate, day, datePattern);
		
		return resultDate;
	}
	
	/**
	 * @Description 根据指定的时间计算新的时间并按照指定格式输出时间字符串
	 *@param baseDate 基本时间
	 *@param day 时间增量
	 *@param datePattern 时间格式，例如：“yyyy-MM-dd”
	 */
	public static String addTime(Date baseDate, int day, String datePattern){
		String resultDate = null;
		if(baseDate != null){
			Date reDate = addTime(baseDate, day);
			resultDate = formatDate(reDate, datePattern);
		}
		
		return resultDate;
	}
	
	/**
	 * @Description 根据指定的时间计算新的时间
	 *@param baseDate 基本时间
	 *@param day 时间增量
	 */
	public static Date addTime(Date baseDate, int day){
		Date resultDate = null;
		if(baseDate != null){
			// Adds day × 86,400,000 ms. The 24L keeps the product in long arithmetic: 30 days is
			// 2,592,000,000 ms, which is beyond int range.
			resultDate = new Date(baseDate.getTime() + (day*24L*60*60*1000));
		}
		
		return resultDate;
	}
	
	/**
	 * @Description 按照指定格式输出指定时间字符串
	 *@param date 基本时间
	 *@param datePattern 时间格式，例如：“yyyy-MM-dd”
	 */
	public static String formatDate(Date date, String datePattern){
		String result = null;
		if(date != null){
			SimpleDateFormat resultFormat = new SimpleDateFormat(datePattern);
			result = resultFormat.format(date);
		}
		
		return result;
	}
	
	/**
	 * @Description 按照指定格式输出指定时间随后几天的时间字符数组，并返回其数组
	 *@param strDate 基本时间字符串
	 *@param datePattern 基本时间的时间格式，例如：“yyyy-MM-dd”
	 *@param pageDay 指定随后时间天数
	 */
	public static String[] getDateArray(String strDate, String datePattern, int pageDay){
		// An unparseable strDate gives a null date and so a null array.
		Date date = formatDate(strDate, datePattern);
		return getDateArray(date, pageDay);
	}
	
	/**
	 * @Description 按照指定格式输出指定时间随后几天的时间字符数组，并返回其数组
	 *@param date 基本时间
	 *@param pageDay 指定随后时间天数
	 */
	public static String[] getDateArray(Date date, int pageDay){
		String[] datearray = null;
		if(date != null){
			// Holds pageDay + 1 labels, from offset 0 through pageDay. pageDay 2 gives the base
			// day and the next two. -1 gives an empty array, and lower values throw.
			datearray = new String[pageDay + 1];
			TimeHelper dateTemp = new TimeHelper();
			for (int i = 0; i <= pageDay; i++){
				Date curDate = dateTemp.addTime(date, i);
				// Labels always use mDatePatternShort, read at call time, whatever pattern parsed
				// the input.
				String timeDate = dateTemp.formatDate(curDate, TimeHelper.mDatePatternShort);
				datearray[i] = timeDate.toString(); 
			}
		}
		
		return datearray;
	}
}
