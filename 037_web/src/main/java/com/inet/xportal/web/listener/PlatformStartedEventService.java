/*
 * On the platform-started event, logs each line of the icloud-platform-license.txt introduction at
 * info level, one log call per line.
 */
package com.inet.xportal.web.listener;

import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.event.EventProvider;
import com.inet.xportal.web.message.PlatformStartedMessage;
import com.inet.xportal.web.util.ResourceUtil;

import java.util.List;

import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("PlatformStartedEventService")
@XPortalEvent
public class PlatformStartedEventService
  implements EventProvider<PlatformStartedMessage>
{
  public void delivery(PlatformStartedMessage msg)
  {
    List<String> contents = ResourceUtil.LicenseIntroduction("icloud-platform-license.txt");
    // A null result logs nothing.
    if (contents != null) {
      // Uses a logger named by an empty string instead of this class's logger.
      Logger logger = LoggerFactory.getLogger("");
      for (String line : contents)
        logger.info(line);
    }
  }
}
