package com.inet.xportal.calbuilder.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting for the DOCX report templates (handed to them as "_dateUtil").
 */
public class DateUtils implements java.io.Serializable {

	/**
	 * The date in the given SimpleDateFormat pattern, e.g. "dd/MM/yyyy HH:mm"; "" for a null date.
	 */
	public String format(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}
}
