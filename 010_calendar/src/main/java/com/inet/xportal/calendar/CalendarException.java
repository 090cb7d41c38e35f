/*
 * Checked exception for calendar errors, with constructors for no detail, a cause, a message, or a
 * message with a cause, each passed straight to Exception.
 */
package com.inet.xportal.calendar;

public class CalendarException extends Exception {

  /**
   * Generated serial id.
   */
  private static final long serialVersionUID = -3445270297074618119L;

  public CalendarException() {
    super();
  }

  public CalendarException(final Throwable t) {
    super(t);
  }

  public CalendarException(final String message) {
    super(message);
  }

  public CalendarException(final String message, final Throwable t) {
    super(message, t);
  }

}
