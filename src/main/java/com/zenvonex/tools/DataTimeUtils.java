/*
 * Turns epoch-millisecond timestamps into display strings for a Chinese-language UI, using the
 * default Calendar, locale and time zone throughout. The plain helpers wrap SimpleDateFormat with
 * the pattern constants below. getTimeOfCustomFormat splits both the given moment and the current
 * moment into year, month, day, hour and minute. It then walks a tree of comparisons from year
 * down to minute to pick one of six display styles, calling getWeekOfDate for weekday labels. It
 * returns a TimeOfCustomResult whose type tells the caller which optional fields were filled. No
 * state is kept between calls.
 */
package com.zenvonex.tools;

import android.text.format.Time;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 常用的时间工具类
 */
public class DataTimeUtils {

	/**
	 * 默认的时间格式
	 */
	public static final String TIME_FROMATE_DEF = "yyyy-MM-dd HH:mm:ss";
	/**
	 * 只显示年月日
	 */
	public static final String TIME_FROMATE_YMD = "yyyy-MM-dd";
	/**
	 * 只显示时分
	 */
	public static final String TIME_FROMATE_HM = "HH:mm";
	/**
	 * 只显示月日
	 */
	public static final String TIME_FROMATE_MD = "MM-dd";
	/**
	 * 只显示月日时分
	 */
	public static final String TIME_FROMATE_MD_HM = "MM-dd HH:mm";
	
	/**
	 * The comparisons against now in isCurYear, isToday and getTimeOfCustomFormat all read the
	 * clock through this method.
	 */
	public static long getCurTimeMillis() {
		return System.currentTimeMillis();
	}
	public static long getTimeMillis(Time time) {
		// Passing true makes Time.toMillis ignore the object's isDst flag when converting.
		return time.toMillis(true);
	}
	/**
	 * 将毫秒数创建成formate格式时间
	 * @param formate "yyyy-MM-dd HH:mm:ss"
	 * @param timeMillis
	 * @return 格式化后的时间字符串
	 */
	public static String getTimeString(long timeMillis, String formate) {
		// A new formatter is built on each call with the default locale and time zone; a malformed
		// pattern makes this constructor throw IllegalArgumentException.
		SimpleDateFormat formatter = new SimpleDateFormat(formate);
		// java.sql.Date extends java.util.Date, so the formatter still sees the full instant,
		// including the time of day.
		Date data = new Date(timeMillis);
		return formatter.format(data);
	}
	public static String getTimeStringDef(long timeMillis) {
		return getTimeString(timeMillis, TIME_FROMATE_DEF);
	}
	public static String getCurTimeString(String formate) {
		return getTimeString(getCurTimeMillis(), formate);
	}
	public static String getCurTimeStringDef() {
		return getTimeStringDef(getCurTimeMillis()); 
	}
	/**
	 * 是否是今年
	 * @param timeMillis 
	 * @return
	 */
	public static boolean isCurYear(long timeMillis) {
		// getYear returns years since 1900 on both sides, so the equality is a plain calendar-year
		// match in the default time zone.
		Date date = new Date(timeMillis);
		Date currenDate = new Date(getCurTimeMillis());
		return currenDate.getYear() == date.getYear();
	}
	/**
	 * 是否是今天
	 * @param timeMillis
	 * @return
	 */
	public static boolean isToday(long timeMillis) {
		// Both moments are reduced to yyyy-MM-dd text, so this tests for the same calendar day
		// rather than "within 24 hours": 23:59 and 00:01 on the next day compare unequal.
		String curTime = getTimeString(timeMillis, TIME_FROMATE_YMD);
		String currenTime = getCurTimeString(TIME_FROMATE_YMD);
		if(curTime.equals(currenTime)) {
			return true;
		}
		return false;
	}
	/***
	 * 获取当月第一天
	 */
	public static String getMonthFirstDay() {
		Calendar cale= Calendar.getInstance();  
		// Only the day field moves to the month's first day; the current hour, minute and second
		// are kept. At 13:23:05 on the 28th, the result shows day 01 with 13:23:05, using the same
		// pattern text as TIME_FROMATE_DEF.
		cale.set(Calendar.DAY_OF_MONTH,cale.getActualMinimum(Calendar.DAY_OF_MONTH));
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(cale.getTime());
	}
	/**
	 * 根据毫秒值创建 "年-月-日 时段时:分"格式
	 * @param millis
	 * @return
	 */
	public static String getTimeQuantum(long millis) {
		// The result is year-month-day with no zero padding, a space, a period-of-day word, then
		// hour:minute. For example, 9:05 on the 1st of month 10 ends in "-10-1 上午9:05".
		Date dateArgument = new Date(millis);
		int[] dateArgumentArray = new int[5];
		Calendar calendarArg = Calendar.getInstance();
		calendarArg.setTime(dateArgument);
		dateArgumentArray[0] = calendarArg.get(Calendar.YEAR);//年
		// Calendar.MONTH is zero-based, so one is added to print January as 1.
		dateArgumentArray[1] = (calendarArg.get(Calendar.MONTH)+1);//月
		dateArgumentArray[2] = calendarArg.get(Calendar.DAY_OF_MONTH);//日
		dateArgumentArray[3] = calendarArg.get(Calendar.HOUR_OF_DAY);//小时
		dateArgumentArray[4] = calendarArg.get(Calendar.MINUTE);	//分钟
		String yearMonthDate = (String.valueOf(dateArgumentArray[0]))+"-"+(String.valueOf(dateArgumentArray[1])+"-"+String.valueOf(dateArgumentArray[2]));	//年月日
		String timeSegment = "";
		// The hour buckets are 0-5 凌晨, 6-7 早上, 8-11 上午, 12-13 中午, 14-17 下午 and 18-23 晚上. The hour
		// itself stays on the 24-hour clock, so 15:05 shows as 下午15:05.
		if(dateArgumentArray[3]>=0&&dateArgumentArray[3]<6){
			timeSegment="凌晨";
		}
		if(dateArgumentArray[3]>=6&&dateArgumentArray[3]<8){
			timeSegment="早上";
		}
		if(dateArgumentArray[3]>=8&&dateArgumentArray[3]<12){
			timeSegment="上午";
		}
		if(dateArgumentArray[3]>=12&&dateArgumentArray[3]<14){
			timeSegment="中午";
		}
		if(dateArgumentArray[3]>=14&&dateArgumentArray[3]<18){
			timeSegment="下午";
		}
		if(dateArgumentArray[3]>=18){
			timeSegment="晚上";
		}
		String hourMinute = "";
		// Only the minute gets a leading zero; the hour is printed as it is, giving 9:05 rather
		// than 09:05.
		if(dateArgumentArray[4]>=0&&dateArgumentArray[4]<=9){
			hourMinute = "0"+ String.valueOf(dateArgumentArray[4]);
		}else{
			hourMinute = String.valueOf(dateArgumentArray[4]);
		}
		hourMinute = String.valueOf(dateArgumentArray[3])+":"+hourMinute;	//时分
		
		return yearMonthDate+" "+timeSegment+hourMinute;
	}
	
	/**
	 * 时间格式化,格式如下:几个小时前,时分,昨天,星期几,月日,年月日
	 * @param createtime 时间毫秒数
	 * @return
	 */
	public static TimeOfCustomResult getTimeOfCustomFormat(long createtime){
		// A zero timestamp is treated as now, which lands in the same-hour branch and yields type
		// 1.
		if(createtime == 0)createtime = getCurTimeMillis();	//0则用当前时间
		TimeOfCustomResult resulty = new TimeOfCustomResult();
		Date dateArgument = new Date(createtime);
		int[] dateArgumentArray = new int[5];
		Calendar calendarArg = Calendar.getInstance();
		calendarArg.setTime(dateArgument);
		dateArgumentArray[0] = calendarArg.get(Calendar.YEAR);//年
		dateArgumentArray[1] = (calendarArg.get(Calendar.MONTH)+1);//月
		dateArgumentArray[2] = calendarArg.get(Calendar.DAY_OF_MONTH);//日
		dateArgumentArray[3] = calendarArg.get(Calendar.HOUR_OF_DAY);//小时
		dateArgumentArray[4] = calendarArg.get(Calendar.MINUTE);	//分钟
		
		// Now is split into the same five fields, so each level below compares like with like.
		Date currentDate = new Date(getCurTimeMillis());
		int[] currentDateArray = new int[5];
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTime(currentDate);
		currentDateArray[0] = currentCalendar.get(Calendar.YEAR);//年
		currentDateArray[1] = (currentCalendar.get(Calendar.MONTH)+1);//月
		currentDateArray[2] = currentCalendar.get(Calendar.DAY_OF_MONTH);//日
		currentDateArray[3] = currentCalendar.get(Calendar.HOUR_OF_DAY);//小时
		currentDateArray[4] = currentCalendar.get(Calendar.MINUTE);	//分钟
		
		// Any differing year, earlier or later, goes straight to the full-date style (type 6),
		// even for a moment a few minutes before midnight at the turn of the year.
		if(dateArgumentArray[0]<currentDateArray[0]){
			//年月日(年<当前年)
			String yearMonthDate = (String.valueOf(dateArgumentArray[0])+"年"+String.valueOf(dateArgumentArray[1])+"月"+String.valueOf(dateArgumentArray[2])+"日");	//年月日
			String timeSegment = "";
			if(dateArgumentArray[3]>=0&&dateArgumentArray[3]<6){
				timeSegment="凌晨";
			}
			if(dateArgumentArray[3]>=6&&dateArgumentArray[3]<8){
				timeSegment="早上";
			}
			if(dateArgumentArray[3]>=8&&dateArgumentArray[3]<12){
				timeSegment="上午";
			}
			if(dateArgumentArray[3]>=12&&dateArgumentArray[3]<14){
				timeSegment="中午";
			}
			if(dateArgumentArray[3]>=14&&dateArgumentArray[3]<18){
				timeSegment="下午";
			}
			if(dateArgumentArray[3]>=18){
				timeSegment="晚上";
			}
			String hourMinute = "";	//时分
			if(dateArgumentArray[4]>=0&&dateArgumentArray[4]<=9){
				hourMinute = "0"+ String.valueOf(dateArgumentArray[4]);
			}else{
				hourMinute = String.valueOf(dateArgumentArray[4]);
			}
			hourMinute = String.valueOf(dateArgumentArray[3])+":"+hourMinute;
			
			resulty.type = 6;
			// yyyyMMdd stops at the period word, and time appends hour:minute to it.
			resulty.yyyyMMdd = yearMonthDate+" "+timeSegment;
			resulty.time = yearMonthDate+" "+timeSegment+hourMinute;
		}else if(dateArgumentArray[0]>currentDateArray[0]){
			//年月日(当前年<年)
			String yearMonthDate = (String.valueOf(dateArgumentArray[0])+"年"+String.valueOf(dateArgumentArray[1])+"月"+String.valueOf(dateArgumentArray[2])+"日");	//年月日
			String timeSegment = "";
			if(dateArgumentArray[3]>=0&&dateArgumentArray[3]<6){
				timeSegment="凌晨";
			}
			if(dateArgumentArray[3]>=6&&dateArgumentArray[3]<8){
				timeSegment="早上";
			}
			if(dateArgumentArray[3]>=8&&dateArgumentArray[3]<12){
				timeSegment="上午";
			}
			if(dateArgumentArray[3]>=12&&dateArgumentArray[3]<14){
				timeSegment="中午";
			}
			if(dateArgumentArray[3]>=14&&dateArgumentArray[3]<18){
				timeSegment="下午";
			}
			if(dateArgumentArray[3]>=18){
				timeSegment="晚上";
			}
			String hourMinute = "";	//串
			if(dateArgumentArray[4]>=0&&dateArgumentArray[4]<=9){
				hourMinute = "0"+ String.valueOf(dateArgumentArray[4]);
			}else{
				hourMinute = String.valueOf(dateArgumentArray[4]);
			}
			hourMinute = String.valueOf(dateArgumentArray[3])+":"+hourMinute;//时分
			
			resulty.type = 6;
			resulty.yyyyMMdd = yearMonthDate+" "+timeSegment;
			resulty.time = yearMonthDate+" "+timeSegment+hourMinute;
		}else if(dateArgumentArray[0]==currentDateArray[0]){
			//即年相等
			if(dateArgumentArray[1]<currentDateArray[1]){
				//月日(月<当月)
				if(currentDateArray[1]-dateArgumentArray[1]==1){
					//前一个月
					if(dateArgumentArray[2]<=currentDateArray[2]){
						//月日
						String MonthDate = (String.valueOf(dateArgumentArray[1])+"月"+String.valueOf(dateArgumentArray[2])+"日");
						// This branch is reached when the moment falls in the month directly
						// before the current one and its day number is not above today's, so it
						// shows month-day plus time (type 5). Months two or more back set nothing
						// in this block and end in the fallback below.
						String hourMinute = "";	//串
						if(dateArgumentArray[4]>=0&&dateArgumentArray[4]<=9){
							hourMinute = "0"+ String.valueOf(dateArgumentArray[4]);
						}else{
							hourMinute = String.valueOf(dateArgumentArray[4]);
						}
						hourMinute = String.valueOf(dateArgumentArray[3])+":"+hourMinute;//时分
						resulty.type = 5;
						resulty.MMdd = MonthDate;
						resulty.time = MonthDate+" "+hourMinute;//12月19日 13:23
					}else if(dateArgumentArray[2]>currentDateArray[2]){
						//上个月且日>当前日,按跨月天数计算
						int allDay = calendarArg.getActualMaximum(Calendar.DAY_OF_MONTH);
						// The gap counts the whole days strictly between the two dates across the
						// month boundary. It adds the days left after the given day in its own
						// month (allDay comes from calendarArg) to the days before today. For
						// example, the 30th of a 31-day month seen on the 2nd gives (31-30)+(2-1)
						// = 2.
						if((allDay-dateArgumentArray[2])+(currentDateArray[2]-1)<=7){
							//距当前日7天内
							if((allDay-dateArgumentArray[2])+(currentDateArray[2]-1)>=2){
								//calendarTime距今超过2天(周几)
								String week = getWeekOfDate(dateArgument);
								// Gaps of 2 to 7 whole days show the weekday name (type 4), for
								// example 星期五 13:23.
								String hourMinute = "";	//串
								if(dateArgumentArray[4]>=0&&dateArgumentArray[4]<=9){
									hourMinute = "0"+ String.valueOf(dateArgumentArray[4]);
								}else{
									hourMinute = String.valueOf(dateArgumentArray[4]);
								}
								hourMinute = String.valueOf(dateArgumentArray[3])+":"+hourMinute;	//时分
								resulty.type = 4;
								resulty.week = week;
								resulty.time = week+" "+hourMinute;//星期五 13:23
							}else{
								// A gap of exactly 1, such as the 31st seen on the 2nd, also uses
								// the weekday form.
								if((allDay-dateArgumentArray[2])+(currentDateArray[2]-1)>=1){
									//calendarTime距今2天(周几)
									String week = getWeekOfDate(dateArgument);
									String hourMinute = "";	//串
									if(dateArgumentArray[4]>=0&&dateArgumentArray[4]<=9){
										hourMinute = "0"+ String.valueOf(dateArgumentArray[4]);
									}else{
										hourMinute = String.valueOf(dateArgumentArray[4]);
									}
									hourMinute = String.valueOf(dateArgumentArray[3])+":"+hourMinute;//时分
									
									resulty.type = 4;
									resulty.week = week;
									resulty.time = week+" "+hourMinute;//星期五 13:23
								}else{
									// A gap of 0 means the given day is the last of its month and
									// today is the 1st, so it is labelled 昨天 (type 3).
									if((allDay-dateArgumentArray[2])+(currentDateArray[2]-1)<1){
										//calendarTime距今1天(昨天)
										String hourMinute = "";	//串
										if(dateArgumentArray[4]>=0&&dateArgumentArray[4]<=9){
											hourMinute = "0"+ String.valueOf(dateArgumentArray[4]);
										}else{
											hourMinute = String.valueOf(dateArgumentArray[4]);
										}
										hourMinute = String.valueOf(dateArgumentArray[3])+":"+hourMinute;//时分
										resulty.type = 3;
										resulty.time = "昨天"+" "+hourMinute;//昨天 13:23
									}
								}
							}
						}else{
							// A gap above 7 falls back to month-day (type 5). For example, the
							// 20th of a 31-day month seen on the 2nd gives 11+1 = 12.
							if((allDay-dateArgumentArray[2])+(currentDateArray[2]-1)>7){
								//超过7天，月日
								String MonthDate = (String.valueOf(dateArgumentArray[1])+"月"+String.valueOf(dateArgumentArray[2])+"日");
								String hourMinute = "";	//串
								if(dateArgumentArray[4]>=0&&dateArgumentArray[4]<=9){
									hourMinute = "0"+ String.valueOf(dateArgumentArray[4]);
								}else{
									hourMinute = String.valueOf(dateArgumentArray[4]);
								}
								//时分
								hourMinute = String.valueOf(dateArgumentArray[3])+":"+hourMinute;
								//12月19日 13:23
								resulty.type = 5;
								resulty.MMdd = MonthDate;
								resulty.time = MonthDate+" "+hourMinute;
							}
						}
					}
				}
			}else if(dateArgumentArray[1]>currentDateArray[1]){
				//年月日(当月<月)
				String yearMonthDate = (String.valueOf(dateArgumentArray[0])+"年"+String.valueOf(dateArgumentArray[1])+"月"+String.valueOf(dateArgumentArray[2])+"日");	//年月日
				// A later month of this year is a future moment and gets the full-date style.
				String timeSegment = "";
				if(dateArgumentArray[3]>=0&&dateArgumentArray[3]<6){
					timeSegment="凌晨";
				}
				if(dateArgumentArray[3]>=6&&dateArgumentArray[3]<8){
					timeSegment="早上";
				}
				if(dateArgumentArray[3]>=8&&dateArgumentArray[3]<12){
					timeSegment="上午";
				}
				if(dateArgumentArray[3]>=12&&dateArgumentArray[3]<14){
					timeSegment="中午";
				}
				if(dateArgumentArray[3]>=14&&dateArgumentArray[3]<18){
					timeSegment="下午";
				}
				if(dateArgumentArray[3]>=18){
					timeSegment="晚上";
				}
				String hourMinute = "";	//时分
				if(dateArgumentArray[4]>=0&&dateArgumentArray[4]<=9){
					hourMinute = "0"+ String.valueOf(dateArgumentArray[4]);
				}else{
					hourMinute = String.valueOf(dateArgumentArray[4]);
				}
				hourMinute = String.valueOf(dateArgumentArray[3])+":"+hourMinute;	//时分
				resulty.type = 6;
				resulty.yyyyMMdd = yearMonthDate+" "+timeSegment;
				resulty.time = yearMonthDate+" "+timeSegment+hourMinute;
			}else if(dateArgumentArray[1]==currentDateArray[1]){
				//即月相等
				if(dateArgumentArray[2]<currentDateArray[2]){
					//日(日<当前日)
					if((currentDateArray[2]-dateArgumentArray[2]-1)>=7){
						//超过7天，月日
						String MonthDate = (String.valueOf(dateArgumentArray[1])+"月"+String.valueOf(dateArgumentArray[2])+"日");
						// Within one month, the gap is again the count of whole days strictly
						// between. The 10th seen on the 18th gives 18-10-1 = 7, which already
						// counts as over a week and shows month-day (type 5).
						String hourMinute = "";	//串
						if(dateArgumentArray[4]>=0&&dateArgumentArray[4]<=9){
							hourMinute = "0"+ String.valueOf(dateArgumentArray[4]);
						}else{
							hourMinute = String.valueOf(dateArgumentArray[4]);
						}
						hourMinute = String.valueOf(dateArgumentArray[3])+":"+hourMinute;//时分
						resulty.type = 5;
						resulty.MMdd = MonthDate;
						resulty.time = MonthDate+" "+hourMinute;//12月19日 13:23
					}else{
						//7天内的
						if((currentDateArray[2]-dateArgumentArray[2]-1)<7){
							//7天内
							if((currentDateArray[2]-dateArgumentArray[2]-1)>=2){
								//calendarTime距今超过2天(周几)
								String week = getWeekOfDate(dateArgument);
								// Gaps of 2 to 6 show the weekday name; the 10th seen on the 14th
								// gives 3. Gaps are measured in calendar days, not elapsed hours.
								String hourMinute = "";	//串
								if(dateArgumentArray[4]>=0&&dateArgumentArray[4]<=9){
									hourMinute = "0"+ String.valueOf(dateArgumentArray[4]);
								}else{
									hourMinute = String.valueOf(dateArgumentArray[4]);
								}
								hourMinute = String.valueOf(dateArgumentArray[3])+":"+hourMinute;	//时分
								resulty.type = 4;
								resulty.week = week;
								resulty.time = week+" "+hourMinute;//星期五 13:23
							}else{
								// A gap of 1, the day before yesterday, uses the same weekday form
								// as larger gaps.
								if((currentDateArray[2]-dateArgumentArray[2]-1)>=1){
									//calendarTime距今2天(周几)
									String week = getWeekOfDate(dateArgument);
									String hourMinute = "";	//串
									if(dateArgumentArray[4]>=0&&dateArgumentArray[4]<=9){
										hourMinute = "0"+ String.valueOf(dateArgumentArray[4]);
									}else{
										hourMinute = String.valueOf(dateArgumentArray[4]);
									}
									hourMinute = String.valueOf(dateArgumentArray[3])+":"+hourMinute;	//时分
									
									resulty.type = 4;
									resulty.week = week;
									resulty.time = week+" "+hourMinute;//星期五 13:23
								}else{
									// A gap of 0 is the previous calendar day, so even 23:59 seen
									// at 00:01 reads 昨天.
									if((currentDateArray[2]-dateArgumentArray[2]-1)<1){
										//calendarTime距今1天(昨天)
										String hourMinute = "";	//串
										if(dateArgumentArray[4]>=0&&dateArgumentArray[4]<=9){
											hourMinute = "0"+ String.valueOf(dateArgumentArray[4]);
										}else{
											hourMinute = String.valueOf(dateArgumentArray[4]);
										}
										hourMinute = String.valueOf(dateArgumentArray[3])+":"+hourMinute;//时分
										resulty.type = 3;
										resulty.time = "昨天"+" "+hourMinute;//昨天 13:23
									}
								}
							}
						}
					}
				}else if(dateArgumentArray[2]>currentDateArray[2]){
					//年月日(当前日<日)
					String yearMonthDate = (String.valueOf(dateArgumentArray[0])+"年"+String.valueOf(dateArgumentArray[1])+"月"+String.valueOf(dateArgumentArray[2])+"日");	//年月日
					// A later day this month is in the future and gets the full date (type 6).
					String timeSegment = "";
					if(dateArgumentArray[3]>=0&&dateArgumentArray[3]<6){
						timeSegment="凌晨";
					}
					if(dateArgumentArray[3]>=6&&dateArgumentArray[3]<8){
						timeSegment="早上";
					}
					if(dateArgumentArray[3]>=8&&dateArgumentArray[3]<12){
						timeSegment="上午";
					}
					if(dateArgumentArray[3]>=12&&dateArgumentArray[3]<14){
						timeSegment="中午";
					}
					if(dateArgumentArray[3]>=14&&dateArgumentArray[3]<18){
						timeSegment="下午";
					}
					if(dateArgumentArray[3]>=18){
						timeSegment="晚上";
					}
					String hourMinute = "";	//时分
					if(dateArgumentArray[4]>=0&&dateArgumentArray[4]<=9){
						hourMinute = "0"+ String.valueOf(dateArgumentArray[4]);
					}else{
						hourMinute = String.valueOf(dateArgumentArray[4]);
					}
					hourMinute = String.valueOf(dateArgumentArray[3])+":"+hourMinute;	//时分
					resulty.type = 6;
						resulty.yyyyMMdd = yearMonthDate+" "+timeSegment;
						resulty.time = yearMonthDate+" "+timeSegment+hourMinute;
					
				}else if(dateArgumentArray[2]==currentDateArray[2]){
					//时分
					if(dateArgumentArray[3]<currentDateArray[3]){
						//时分(时<当前时)
						if((currentDateArray[3]-dateArgumentArray[3])>1){
							//相差超过一个小时
							int hotur = currentDateArray[3]-dateArgumentArray[3];
							// The count is the difference in hour numbers, reduced by one when the
							// current minute has not yet reached the given one. For example, 9:40
							// seen at 12:20 gives 3-1 = 2 个小时前, while seen at 12:50 it gives 3.
							if(currentDateArray[4]>=dateArgumentArray[4]){
								//当前分>=参考分
								resulty.type = 2;
								resulty.hour = hotur ;
								resulty.time = hotur+"个小时前";
							}else if(currentDateArray[4]<dateArgumentArray[4]){
								//当前分<参考分,少算一个小时
								resulty.type = 2;
								resulty.hour = hotur-1 ;
								resulty.time = (hotur-1)+"个小时前";
							}
						}else if((currentDateArray[3]-dateArgumentArray[3])==1){
							//隔着一个小时
							if(currentDateArray[4]>dateArgumentArray[4]){
								//当前分>参考分
								resulty.type = 2;
								// One hour number apart with the current minute past the given
								// one, such as 9:15 seen at 10:30, counts as one hour ago.
								resulty.hour = 1 ;
								resulty.time = "1个小时前";
							}else if(currentDateArray[4]<=dateArgumentArray[4]){
								//当前分<=参考分
								int minute = (currentDateArray[4]-dateArgumentArray[4])+60;
								// Here minute is the elapsed minutes and is at most 60. It reaches
								// 60 only when the minutes match, as with 9:40 seen at 10:40.
								// Anything shorter, such as 9:40 seen at 10:20 (40 minutes), shows
								// the clock time instead (type 1).
								if(minute>=60){
									//1个小时前
									resulty.type = 2;
									resulty.hour = 1 ;
									resulty.time = "1个小时前";
								}else{
									//不足一个小时,只显示时分
									String hourMinute = "";	//串
									if(dateArgumentArray[4]>=0&&dateArgumentArray[4]<=9){
										hourMinute = "0"+ String.valueOf(dateArgumentArray[4]);
									}else{
										hourMinute = String.valueOf(dateArgumentArray[4]);
									}
									hourMinute = String.valueOf(dateArgumentArray[3])+":"+hourMinute;//时分
									resulty.type = 1;
									resulty.time = hourMinute;
								}
							}
						}
					}else if(dateArgumentArray[3]>currentDateArray[3]){
						//年月日(当时<时)
						String yearMonthDate = (String.valueOf(dateArgumentArray[0])+"年"+String.valueOf(dateArgumentArray[1])+"月"+String.valueOf(dateArgumentArray[2])+"日");	//年月日
						// A later hour today is in the future and gets the full date (type 6).
						String timeSegment = "";
						if(dateArgumentArray[3]>=0&&dateArgumentArray[3]<6){
							timeSegment="凌晨";
						}
						if(dateArgumentArray[3]>=6&&dateArgumentArray[3]<8){
							timeSegment="早上";
						}
						if(dateArgumentArray[3]>=8&&dateArgumentArray[3]<12){
							timeSegment="上午";
						}
						if(dateArgumentArray[3]>=12&&dateArgumentArray[3]<14){
							timeSegment="中午";
						}
						if(dateArgumentArray[3]>=14&&dateArgumentArray[3]<18){
							timeSegment="下午";
						}
						if(dateArgumentArray[3]>=18){
							timeSegment="晚上";
						}
						String hourMinute = "";	//时分
						if(dateArgumentArray[4]>=0&&dateArgumentArray[4]<=9){
							hourMinute = "0"+ String.valueOf(dateArgumentArray[4]);
						}else{
							hourMinute = String.valueOf(dateArgumentArray[4]);
						}
						hourMinute = String.valueOf(dateArgumentArray[3])+":"+hourMinute;	//时分
						resulty.type = 6;
						resulty.yyyyMMdd = yearMonthDate+" "+timeSegment;
						resulty.time = yearMonthDate+" "+timeSegment+hourMinute;
					}else if(dateArgumentArray[3]==currentDateArray[3]){
						//相等,只分
						String hourMinute = "";	//串
						// The same hour of the same day shows only the clock time, for example
						// 13:05.
						if(dateArgumentArray[4]>=0&&dateArgumentArray[4]<=9){
							hourMinute = "0"+ String.valueOf(dateArgumentArray[4]);
						}else{
							hourMinute = String.valueOf(dateArgumentArray[4]);
						}
						hourMinute = String.valueOf(dateArgumentArray[3])+":"+hourMinute;//时分
						resulty.type = 1;
						resulty.time = hourMinute;
					}
				}
			}
		}
		// Any path above that set nothing, such as a moment two or more months earlier this year,
		// ends here as a full date. As a result, time is never null on return.
		if(resulty.time==null){
			//其余情况显示年月日
			String yearMonthDate = (String.valueOf(dateArgumentArray[0])+"年"+String.valueOf(dateArgumentArray[1])+"月"+String.valueOf(dateArgumentArray[2])+"日");	//年月日
			String timeSegment = "";
			if(dateArgumentArray[3]>=0&&dateArgumentArray[3]<6){
				timeSegment="凌晨";
			}
			if(dateArgumentArray[3]>=6&&dateArgumentArray[3]<8){
				timeSegment="早上";
			}
			if(dateArgumentArray[3]>=8&&dateArgumentArray[3]<12){
				timeSegment="上午";
			}
			if(dateArgumentArray[3]>=12&&dateArgumentArray[3]<14){
				timeSegment="中午";
			}
			if(dateArgumentArray[3]>=14&&dateArgumentArray[3]<18){
				timeSegment="下午";
			}
			if(dateArgumentArray[3]>=18){
				timeSegment="晚上";
			}
			String hourMinute = "";	//时分
			if(dateArgumentArray[4]>=0&&dateArgumentArray[4]<=9){
				hourMinute = "0"+ String.valueOf(dateArgumentArray[4]);
			}else{
				hourMinute = String.valueOf(dateArgumentArray[4]);
			}
			hourMinute = String.valueOf(dateArgumentArray[3])+":"+hourMinute;	//时分
			resulty.type = 6;
			resulty.yyyyMMdd = yearMonthDate+" "+timeSegment;
			resulty.time = yearMonthDate+" "+timeSegment+hourMinute;
		}
		return resulty;
	}
	/**
	 * 获取日期周几
	 * @param dt
	 * @return
	 */
	public static String getWeekOfDate(Date dt) {
        String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
        // The default time zone is used here too, so the weekday agrees with the day fields
        // computed in getTimeOfCustomFormat.
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and subtracting one gives indexes 0 to
        // 6 into weekDays. For example, Friday, 6, maps to 星期五.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
        	w = 0;

        return weekDays[w];
    }
	/**
	 * 自定义格式化时间的结果
	 * type 1时分 2距几个小时 3昨天 4星期几 5月日 6年月日
	 * time 多种格式（如：6个小时前、17:10、星期六 13:23、昨天 13:23、10月28日 13:23、2014年10月1日 上午9:05）
	 */
	public static class TimeOfCustomResult{
		/**
		 * The type tells which optional field holds data: yyyyMMdd is set only for type 6, MMdd
		 * only for 5, week only for 4 and hour only for 2. Types 1 and 3 fill time alone, and
		 * unused fields stay null or 0.
		 */
		public int type;
		public String time;	//多种格式（如：6个小时前、17:10、星期六 13:23、昨天 13:23、10月28日 13:23、2014年10月1日 上午9:05）
		public String yyyyMMdd;
		public String MMdd;
		public String week;
		/**
		 * When type is 2, this is always at least 1, because the minute adjustment subtracts only
		 * from hour differences of 2 or more.
		 */
		public int hour;
	}
}
