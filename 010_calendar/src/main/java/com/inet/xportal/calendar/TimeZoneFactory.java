/*
 * Exposes one TimeZoneManagers through the enum singleton, and it answers timezone lookups from
 * its own ICUTimeZoneRegistry. Because that registry's cache is static, zones registered here are
 * shared with every other such registry. It also lists zones for display and registers zones
 * parsed from VTIMEZONE text.
 */
package com.inet.xportal.calendar;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.TimeZone;
import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.model.component.VTimeZone;

public enum TimeZoneFactory {
  INSTANCE;

  private final TimeZoneManagers instance = new TimeZoneManagers();

  public TimeZoneManagers factory() {
    return this.instance;
  }
  
  public class TimeZoneManagers {

    private final ICUTimeZoneRegistry registry = new ICUTimeZoneRegistry();

    private TimeZoneManagers() {
    }

    /**
     * Return timezone id to display name list
     */
    public Map<String, String> timeZoneList() {
      // Covers each ID from TimeZone.getAvailableIDs that resolves, loading it into the shared
      // cache as a side effect. It then covers each cached zone, which adds registered custom
      // zones and replaces entries with the same key. Each value reads display name followed by
      // the ID in parentheses.
      final Map<String, String> timeZones = new HashMap<>();
      
      if (this.getAvailableIDs() != null) {
        for (final String id: this.getAvailableIDs()) {
          final TimeZone tZone = this.getTimeZone(id);
          if (tZone != null) {
            timeZones.put(id, tZone.getDisplayName() + " (" + tZone.getID() + ")");
          }
        }
      }
      
      if (this.registry.getCustomTimezones() != null) {
        for (final String id: this.registry.getCustomTimezones().keySet()) {
          final TimeZone tZone = this.registry.getCustomTimezones().get(id);
          if (tZone != null) {
            timeZones.put(id, tZone.getDisplayName() + " (" + tZone.getID() + ")");
          }
        }
      }
      return timeZones;
    }

    public TimeZoneRegistry getTimeZoneRegistry() {
      return this.registry;
    }

    /**
     * Returns null if the registry can resolve neither this ID nor an alias for it.
     */
    public TimeZone getDefaultTimeZone() {
      return getTimeZone("Asia/Ho_Chi_Minh");
    }

    public TimeZone getZeroTz() {
      return getTimeZone("Etc/GMT");
    }

    public String[] getAvailableIDs () {
      return TimeZone.getAvailableIDs();
    }

    public TimeZone getTimeZone(final String id) {
      return this.registry.getTimeZone(id);
    }

    /**
     * Returns the zone already resolvable under tzId without parsing. Otherwise it parses
     * vTimeZone as iCalendar text and registers every VTIMEZONE component under that component's
     * own ID, returning the last one, or null if there is none. Read and parse errors propagate.
     * For text with two VTIMEZONE blocks, both are registered and the second is returned.
     */
    public TimeZone timeZoneRegister(final String tzId, final String vTimeZone) throws IOException, ParserException {
      TimeZone timeZone = this.getTimeZone(tzId);

      if (timeZone == null) {
        final Calendar calendar = new CalendarBuilder().build(new StringReader(vTimeZone));
        for (final Iterator<?> i = calendar.getComponents().iterator(); i.hasNext();) {
          final Component component = (Component) i.next();
          if (component instanceof VTimeZone) {
            timeZone = new TimeZone((VTimeZone) component);
            getTimeZoneRegistry().register(timeZone);
          }
        }
      }

      return timeZone;
    }
  }
}
