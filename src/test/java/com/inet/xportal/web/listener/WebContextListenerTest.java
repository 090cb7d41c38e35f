/*
 * Starts WebContextListener on a mock servlet context and checks what startup leaves behind. The
 * settings from WEB-INF/icloud.properties are loaded and a site handler is set. Without a licence
 * the platform stays undeployed and the site prefix is smartcloud.
 */
package com.inet.xportal.web.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;

import javax.servlet.ServletContextEvent;

import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

public class WebContextListenerTest {

    @Test
    public void startReadsTheSettingsAndStopsAtTheExpiredLicence() {
        MockServletContext context = PlatformTestSupport.servletContext();
        // Obtained through PlatformTestSupport.managed rather than with new.
        WebContextListener listener = PlatformTestSupport.managed(WebContextListener.class);

        listener.contextInitialized(new ServletContextEvent(context));

        // the shipped WEB-INF/icloud.properties was read
        assertEquals(".iws", ConfigureLoader.INSTANCE.getExtension());
        assertNotNull(ConfigureLoader.INSTANCE.ini().getSiteHandler());
        // no licence: the platform stays undeployed and nothing behind the check ran
        assertFalse(WebContext.INSTANCE.cache().isWebdeploy());
        assertEquals("smartcloud", WebContext.INSTANCE.cache().getSitePrefix());
    }
}
