package com.inet.xportal.web.license;

import static org.junit.Assert.assertTrue;

import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;

import java.io.File;

import org.junit.Test;

public class ExpiredRegistrationTest {

    @Test
    public void noReadableLicenceMeansExpired() {
        PlatformTestSupport.host();
        ExpiredRegistration registration = (ExpiredRegistration) WebContext.INSTANCE.cache().getBean(ExpiredRegistration.class);
        File licence = new File(PlatformTestSupport.configurationFolder(), ExpiredRegistration.LICENSE_FILE_REGISTERED);

        // no licence file in the server's configuration folder
        assertTrue(!licence.exists());
        assertTrue(registration.expired());

        // a licence path that cannot be read as a file
        assertTrue(licence.mkdir());
        try {
            assertTrue(registration.expired());
        } finally {
            licence.delete();
        }
    }
}
