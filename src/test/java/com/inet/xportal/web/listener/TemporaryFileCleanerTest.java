package com.inet.xportal.web.listener;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.message.CleanerFileMessage;

import java.io.File;

import org.junit.Test;

/** The event bus delivers the temporary-file clean-up to its event service, as the daily scheduler and the start send it. */
public class TemporaryFileCleanerTest {

    @Test
    public void oldTemporaryFilesAreCleanedAndAllAtStart() throws Exception {
        PlatformTestSupport.platform();
        File old = File.createTempFile("t037old", ".tmp");
        File recent = File.createTempFile("t037new", ".tmp");
        old.setLastModified(System.currentTimeMillis() - 2 * 86400000L);
        PushEventBO events = WebContext.INSTANCE.cache().getBean(PushEventBO.class);

        // the daily clean-up: files older than a day
        events.message(new CleanerFileMessage(WebContext.INSTANCE.tmpSystemPath()));
        assertFalse(old.exists());
        assertTrue(recent.exists());

        // the clean-up at start: every file
        CleanerFileMessage all = new CleanerFileMessage(WebContext.INSTANCE.tmpSystemPath());
        all.setCleanAll(true);
        events.message(all);
        assertFalse(recent.exists());
    }
}
