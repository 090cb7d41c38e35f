/*
 * Converts between a Date and a long whose decimal digits read yyyyMMddHHmmss in the default time
 * zone. The number orders like the time it stands for, but it is not epoch milliseconds.
 */
package com.inet.xportal.xdb.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
	
	public final static SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public static long getTime(Date date) {
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		
		StringBuffer time = new StringBuffer();
		
		time.append(calendar.get(Calendar.YEAR));
		
		// Calendar counts months from zero, hence the +1. Each field after the year is padded to
		// two digits, giving a 14-digit number for a four-digit year.
		int tempTime = calendar.get(Calendar.MONTH) + 1;
		if (tempTime < 10) time.append("0");
		time.append(tempTime);
		
		tempTime = calendar.get(Calendar.DAY_OF_MONTH);
		if (tempTime < 10) time.append("0");
		time.append(tempTime);
		
		tempTime = calendar.get(Calendar.HOUR_OF_DAY);
		if (tempTime < 10) time.append("0");
		time.append(tempTime);
		
		tempTime = calendar.get(Calendar.MINUTE);
		if (tempTime < 10) time.append("0");
		time.append(tempTime);
		
		tempTime = calendar.get(Calendar.SECOND);
		if (tempTime < 10) time.append("0");
		time.append(tempTime);
		
		return Long.parseLong(time.toString());
	}
	
	public static Date getDate (long testtime) {
		
		String fs = testtime + "";
		
		String date = "";
		String g = "";
		int end = fs.length();
		
		// rebuild "yyyy-MM-dd HH:mm:ss" from the digits, right to left
		while (end > 3) {
			// Two digits are taken from the right on each step; once four or fewer remain, they
			// are taken whole as the year.
			if (end <= 4) {
				date = fs.substring(0, end) + g + date;
				end = 0;
			} else {
				date = fs.substring(end - 2, end) + g + date;
				end = end - 2;
			}
			
			
			// The separator depends on how much has been rebuilt: ':' up to mm:ss, a space before
			// the day and '-' inside the date, so a 14-digit value becomes yyyy-MM-dd HH:mm:ss.
			if(date.length() < 6) {
				g = ":";
			} else if (date.length() < 9) {
				g = " ";
			} else {
				g = "-";
			}
		}
		
		// Three or fewer digits leave the string empty, which fails to parse; that and any other
		// parse failure give null.
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
		} catch (ParseException e) {
		}
		
		return null;
	}
}
