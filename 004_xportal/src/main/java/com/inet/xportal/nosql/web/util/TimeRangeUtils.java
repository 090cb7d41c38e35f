/*
 * Maps epoch milliseconds to calendar fields in the default time zone: the year of one instant, or
 * the day of year, week of year or month of a start and an end instant as a two-element array,
 * null unless both are positive.
 */
package com.inet.xportal.nosql.web.util;

import java.util.Calendar;

public class TimeRangeUtils {
	
	public static int yearConstraint(long targetTime){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(targetTime);
		return calendar.get(Calendar.YEAR);
	}
	
	public static int[] dayRange(long start, long end){
		if(start >0l && end>0l){
			Calendar cal1 = Calendar.getInstance();
			cal1.setTimeInMillis(start);
			Calendar cal2 = Calendar.getInstance();
			cal2.setTimeInMillis(end);
			// Each value is taken within its own year, so a range from 30 December to 2 January in
			// a non-leap year gives [364, 2].
			return new int[]{cal1.get(Calendar.DAY_OF_YEAR), cal2.get( Calendar.DAY_OF_YEAR)};
		}
		return null;
	}
	
	public static int[] weekRange(long start, long end){
		if(start >0l && end>0l){
			Calendar cal1 = Calendar.getInstance();
			cal1.setTimeInMillis(start);
			Calendar cal2 = Calendar.getInstance();
			cal2.setTimeInMillis(end);
			return new int[]{cal1.get(Calendar.WEEK_OF_YEAR), cal2.get( Calendar.WEEK_OF_YEAR)};
		}
		return null;
	}
	
	public static int[] monthRange(long start, long end){
		if(start >0l && end>0l){
			Calendar cal1 = Calendar.getInstance();
			cal1.setTimeInMillis(start);
			Calendar cal2 = Calendar.getInstance();
			cal2.setTimeInMillis(end);
			// Calendar months count from 0, so adding 1 makes January 1 and December 12.
			return new int[]{cal1.get(Calendar.MONTH)+1, cal2.get( Calendar.MONTH)+1};
		}
		return null;
	}
	
}
