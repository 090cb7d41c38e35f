/*
 * Caches ical4j timezones in a static synchronized map that every instance shares, and loads a
 * missing zone definition through TimeZoneUtils on its first lookup. An ID that cannot be loaded
 * is looked up in an alias table, read once from the timezone.alias resource, and resolved again
 * under the aliased ID.
 */
package com.inet.xportal.calendar;

import com.inet.xportal.calendar.utils.TimeZoneUtils;
import com.inet.xportal.web.util.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.fortuna.ical4j.model.TimeZone;
import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.model.component.VTimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ICUTimeZoneRegistry implements TimeZoneRegistry {

  private static Logger logger = LoggerFactory.getLogger(ICUTimeZoneRegistry.class);

  /**
   * Static, so zones registered or loaded through any instance are visible to all of them, and
   * clear empties the cache for all.
   */
  private static final Map<String, TimeZone> DEFAULT_TIMEZONES = Collections.synchronizedMap(new HashMap<>());
  private static final Properties ALIASES = new Properties();
  
  static {
    try (InputStream in = ResourceUtil.getResourceAsInputStream("timezone.alias")) {
      ALIASES.load(in);
    } catch (final IOException ex) {
      // A load failure is only logged and leaves the alias table empty, so only direct IDs
      // resolve.
      logger.error("Error loading timezone aliases: " + ex.getMessage());
    }
  }
  
  public Map<String, TimeZone> getCustomTimezones() {
    return DEFAULT_TIMEZONES;
  }
  
  @Override
  public final void register(final TimeZone timezone) {
    DEFAULT_TIMEZONES.put(timezone.getID(), timezone);
  }

  /**
   * The overwrite flag has no effect; an entry with the same ID is always replaced.
   */
  public void register(final TimeZone timezone, final boolean overwrite) {
    register(timezone);
  }

  public final void clear() {
    DEFAULT_TIMEZONES.clear();
  }

  @Override
  public final TimeZone getTimeZone(final String id) {
    TimeZone timezone = DEFAULT_TIMEZONES.get(id);

    // load the timezone definition and cache it
    if (timezone == null) {
      // Loading and caching happen under the map's lock, and the zone is stored under its own ID
      // as the cache key.
      synchronized (DEFAULT_TIMEZONES) {
        try {
          final VTimeZone vTimeZone = TimeZoneUtils.getVTimeZone(id);
          if (vTimeZone != null) {
            timezone = new TimeZone(vTimeZone);
            DEFAULT_TIMEZONES.put(timezone.getID(), timezone);
          }
        } catch (final Exception e) {
          logger.warn("Error occurred loading VTimeZone", e);
        }
      }
    }

    // Alias resolution recurses, so an alias may point at another alias; null comes back when
    // neither loading nor an alias succeeds.
    if (timezone == null) {
      final String alias = ALIASES.getProperty(id);
      if (alias != null) {
        // resolve the alias instead
        return getTimeZone(alias);
      }
    }
    
    return timezone;
  }
  
}
