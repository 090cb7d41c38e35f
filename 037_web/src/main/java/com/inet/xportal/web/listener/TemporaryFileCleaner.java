/*
 * On a CleanerFileMessage, deletes the direct children of the given directory: all of them when
 * cleanAll is set, otherwise only those last modified more than a day ago.
 */
package com.inet.xportal.web.listener;

import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.event.EventProvider;
import com.inet.xportal.web.message.CleanerFileMessage;

import java.io.File;

import javax.inject.Named;

@Named("TemporaryFileCleaner")
@XPortalEvent
public class TemporaryFileCleaner
  implements EventProvider<CleanerFileMessage>
{
  public void delivery(CleanerFileMessage msg)
  {
    File file = new File(msg.getPath());
    if (file.exists()) {
      File[] files = file.listFiles();
      // null when the path is not a directory
      if (files == null)
        return;
      // 86400000 ms is 24 hours: a file changed 25 hours ago is deleted, one changed 23 hours ago
      // is kept.
      long oneDayBefore = System.currentTimeMillis() - 86400000L;
      // Only direct children are visited, and the result of each delete is ignored.
      for (File child : files)
        if (msg.isCleanAll()) {
          child.delete();
        }
        else if (child.lastModified() < oneDayBefore)
          child.delete();
    }
  }
}
