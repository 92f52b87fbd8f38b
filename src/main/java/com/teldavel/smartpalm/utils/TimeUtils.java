/*
 * Converts between millisecond timestamps and the date strings the app sends and shows: the
 * /Date(ms+zone)/ JSON form, several SimpleDateFormat patterns, and a relative display form for
 * recent times. Every formatter is a shared static instance that uses the default locale and time
 * zone. The parse helpers differ on failure: some return 0, stringToTime returns the current time
 * and timeToDate returns an empty string.
 */
package com.teldavel.smartpalm.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeUtils {

	/**
	 * format ASP.NET JSON date to java timestamp <br>
	 * 时间格式转换
	 */
	private static final String JSON_DATE_TO_MILLISECONDS = "\\/(Date\\((.*?)(\\+.*)?\\))\\/";

	/**
	 * format java timestamp to ASP.NET JSON date
	 */
	private static final String JSON_FORMATER = "/Date(%1$s+0800)/";
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat TIME_FORMAT_DISPLAY= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmm");
	private static final SimpleDateFormat DATE_FORMAT_2 = new SimpleDateFormat("yyyy年MM月dd日");
	private static final SimpleDateFormat TIME_FORMAT_2 = new SimpleDateFormat("yyyy年M月d日 HH:mm");

	/**
	 * format Json time to millisecond
	 * 
	 * @param time
	 * @return
	 */
	public static long parseTime(String time) {
		long mTime = 0;
		if (!TextUtils.isEmpty(time)) {
			// For /Date(1400000000000+0800)/, group 2 is 1400000000000 and group 3 is +0800; input
			// that does not match makes group(3) throw IllegalStateException, and a minus offset
			// stays in group 2 and then fails Long.valueOf.
			Pattern pattern = Pattern.compile(JSON_DATE_TO_MILLISECONDS);
			Matcher matcher = pattern.matcher(time);
			matcher.matches();
			String tzone = matcher.group(3);
			// replaceAll rewrites the whole match to group 2, leaving just the digits; with no
			// zone, group 3 is null, the id becomes GMTnull, and getTimeZone maps that to GMT.
			String result = matcher.replaceAll("$2");
			Calendar calendar = new GregorianCalendar();
			calendar.setTimeZone(TimeZone.getTimeZone("GMT" + tzone));
			// The returned value equals the parsed milliseconds; the zone changes only the
			// calendar's field view, not getTimeInMillis.
			calendar.setTimeInMillis(Long.valueOf(result));
			mTime = calendar.getTimeInMillis();
		}
		return mTime;
	}

	/**
	 * 毫秒转成时间字符串
	 * 
	 * @param time
	 * @return
	 */
	public static String formatTime(long time) {
		// 1400000000000 becomes /Date(1400000000000+0800)/; the +0800 suffix is the same whatever
		// the device's zone.
		return String.format(JSON_FORMATER, time);
	}

	/**
	 * 将long型的time转成需要的日期格式
	 * 
	 * @param time
	 * @param detailTime
	 *            是否同时显示具体时间
	 * @return
	 */
	public static String formatDateTime(long time, boolean detailTime) {
		String resultTime = "";
		// A time of 0 yields an empty string; any other time is split on the space, so 2014年4月20日
		// 12:00 gives 2014年4月20日 and 12:00.
		if (time != 0) {
			String formatTimeStr = TIME_FORMAT_2.format(time);
			String[] times = formatTimeStr.split(" ");
			String dateStr = times[0];
			String timeStr = times[1];
			Calendar current = Calendar.getInstance();
			Calendar today = Calendar.getInstance();    //今天
			today.set(Calendar.YEAR, current.get(Calendar.YEAR));
			today.set(Calendar.MONTH,current.get(Calendar.MONTH));
			today.set(Calendar.DAY_OF_MONTH,current.get(Calendar.DAY_OF_MONTH));
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			long todayTime = today.getTimeInMillis();
			
			// Going back one day from today's midnight gives yesterday's midnight, the lower bound
			// of the 昨天 range.
			today.add(Calendar.DAY_OF_YEAR, -1);
			long yesterdayTime = today.getTimeInMillis();
			
			// Any time at or after today's midnight, future times included, shows only HH:mm.
			if (time >= todayTime) {
				resultTime = timeStr;
			} else if (time < todayTime && time >= yesterdayTime) {
				resultTime = "昨天 " + timeStr;
			} else {
				Calendar thisYear = Calendar.getInstance();    //今年
				thisYear.set(Calendar.YEAR, current.get(Calendar.YEAR));
				thisYear.set(Calendar.MONTH,Calendar.JANUARY);
				thisYear.set(Calendar.DAY_OF_MONTH,1);
				thisYear.set(Calendar.HOUR_OF_DAY, 0);
				thisYear.set(Calendar.MINUTE, 0);
				thisYear.set(Calendar.SECOND, 0);
				thisYear.set(Calendar.MILLISECOND, 0);
				// 今年的日期不显示年份
				if (time >= thisYear.getTimeInMillis()) {
					if (detailTime) {
						// Keeping the part after 年 drops the year, so 2014年4月20日 becomes 4月20日.
						resultTime = dateStr.split("年")[1] + " " + timeStr;
					} else {
						resultTime = dateStr.split("年")[1];
					}
				} else {
					if (detailTime) {
						resultTime = formatTimeStr;
					} else {
						// Earlier years keep the full date, with or without the time.
						resultTime = formatTimeStr.split(" ")[0];
					}
				}
			}
		}
		return resultTime;
	}
	
	/**
	 * 毫秒转成日期(yyyy-MM-dd)
	 * 
	 * @param mTime
	 * @return
	 */
	public static String timeToDateString(long mTime) {
		Date date = new Date();
		date.setTime(mTime);
		return timeToDateStrings(date);
	}
	
	public static String timeToDateStrings(Date date){
		return DATE_FORMAT.format(date);
	}

	/**
	 * 毫秒转成时间(yyyy-MM-dd HH:mm:ss)
	 * 
	 * @param mTime
	 * @return
	 */
	public static String timeToString(long mTime) {
		Date date = new Date();
		date.setTime(mTime);
		return timeToStrings(date);
	}

	
	public static String dateToString(long mTime) {
		// Zero or negative input gives an empty string rather than the 1970 date.
		return (mTime <= 0) ? "" :DATE_FORMAT.format(mTime);
	}
	
	/*
	 * 将2011-11-11 11:11:11转换成毫秒
	 */
	public static long timeToMillion(String _date){
		long million = 0;
		try {
			Date date = TIME_FORMAT_DISPLAY.parse(_date);
			million  = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Unparsable input returns 0 after the stack trace is printed; null input throws
		// NullPointerException, which is not caught.
		return million;
		
	}

	public static String timeToStrings(Date date) {
		return TIME_FORMAT_DISPLAY.format(date);
	}
	
	public static String millionToStrings(long millon){
		return (millon<=0) ? "" : TIME_FORMAT_DISPLAY.format(millon);
	}

	/**
	 * 2007-8-23--(yyyy-MM-dd) 转成时间
	 * 
	 * @param timestr
	 * @return
	 */
	public static long stringToTime(String timestr) {
		long times = 0;
		try {
			times = DATE_FORMAT.parse(timestr).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			// Unlike dateToMillion, a parse failure here returns the current time instead of 0.
			times = new Date().getTime();
		}
		return times;
	}
	
	/*
	 * time 2014-04-20 12:00:00
	 * DATE 2014年04月20日
	 */
	public static String timeToDate(String time){
		String DATE="";
		try {
			long millon = TIME_FORMAT_DISPLAY.parse(time).getTime();
			DATE=DATE_FORMAT_2.format(millon);
		} catch (ParseException e) {
			e.printStackTrace();
			DATE="";
		}
		return DATE;
	}
	
	
	public static String millonToDate(long millon){
		// There is no guard for zero: 0 formats as the epoch date in the default zone.
		String date = DATE_FORMAT_2.format(millon);
		return date;
	}

	/**
	 * 2007-8-23 转成时间
	 * 
	 * @param timestr
	 * @return
	 */
	public static long dateToMillion(String timestr) {
		long times = 0;
		try {
			Date d =  DATE_FORMAT.parse(timestr);
			times = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return times;
	}
	
	
}
