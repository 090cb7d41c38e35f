package com.inet.xportal.calendar;

/**
 * Path segment names and formats for the calendar tree. For example,
 * "/<context>/users/calendars/reports/<uuid>.ics" and
 * "/<context>/users/vcard/addressbook/<name>.vcf". With String.format, CALENDAR_DURATION_NDAY and
 * 3 give "P3D".
 */
public interface CalendarConstant {

  /**
   * default root for resource, by default will used for calendar report for events
   */
  public static final String CALENDAR_PATH_PREFIX1 = "users";

  /**
   * default root for resource, by default will used for calendar list
   */
  public static final String CALENDAR_PATH_PREFIX2 = "calendars";

  /**
   * default root for resource, by default will used for calendar report
   */
  public static final String CALENDAR_PATH_PREFIX3 = "reports";

  /**
   * vCard resource structure, used to divide from resource calendar
   */
  public static final String VCARD_PATH_PREFIX2 = "vcard";

  /**
   * default root for resource, by default will used for address book report
   */
  public static final String VCARD_PATH_PREFIX3 = "addressbook";

  /**
   * default calendar extension
   */
  public static final String CALENDAR_EXTENSION = ".ics";

  /**
   * default vCard extension
   */
  public static final String VCARD_EXTENSION = ".vcf";


  /**
   * calendar meeting duration : default 1 hour
   */
  public static final String CALENDAR_DURATION_DEFAULT = "PT1H";

  /**
   * calendar meeting duration : period n * day
   */
  public static final String CALENDAR_DURATION_NDAY = "P%dD";

  /**
   * Application identifier
   */
  public static final String CALENDAR_APPLICATION = "iCalendar";

  public static final String CALENDAR_REDIRECT_VIEW = "CALENDAR_ACTIVITY_VIEW";

  public static final String CALENDAR_REDIRECT_LOAD = "CALENDAR_ACTIVITY_LOAD";

  /**
   * Reference template identifier
   */
  public static final String LETTER_MEETING_TEMPLATE = "CALENDAR-MEETING-LETTER";

  /**
   * Reference notify template for meeting
   */
  public static final String NOTIFY_MEETING_TEMPLATE = "CALENDAR-MEETING-NOTIFY";

}
