/*
 * Small helpers for web-service values: date formatting, null-to-default strings, and 'Y'/'N'
 * flags converted to and from booleans.
 */
package com.inet.xportal.web.ws;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class WebServiceUtils
{
  public static final char YES = 'Y';
  public static final char NO = 'N';

  public static String format(Date date, String pattern)
  {
    // A new formatter is built on each call, since SimpleDateFormat instances are not thread-safe.
    SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
    dateFormat.setLenient(true);
    return dateFormat.format(date);
  }

  public static boolean hasLength(String value) {
    return (value != null) && (!value.isEmpty());
  }

  public static boolean isTrue(char answer) {
    // Only uppercase 'Y' counts as true; 'y' or any other character gives false.
    return answer == 'Y';
  }

  public static char getAnswer(boolean answer) {
    return answer ? 'Y' : 'N';
  }

  public static String getValue(String value) {
    return getValue(value, "");
  }

  public static String getValue(String value, String def) {
    return value == null ? def : value;
  }

  private WebServiceUtils()
  {
  }
}
