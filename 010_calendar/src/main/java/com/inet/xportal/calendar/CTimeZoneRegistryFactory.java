/*
 * Makes ical4j create ICUTimeZoneRegistry instances, which all share one static timezone cache.
 */
package com.inet.xportal.calendar;

import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.model.TimeZoneRegistryFactory;

public class CTimeZoneRegistryFactory extends TimeZoneRegistryFactory {
  
  @Override
  public TimeZoneRegistry createRegistry() {
    return new ICUTimeZoneRegistry();
  }
}
