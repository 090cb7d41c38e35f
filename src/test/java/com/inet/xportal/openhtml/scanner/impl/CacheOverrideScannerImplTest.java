package com.inet.xportal.openhtml.scanner.impl;

import static org.junit.Assert.assertEquals;

import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.annotation.XPortalCache;
import com.inet.xportal.web.annotation.XPortalOverride;
import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.scanner.ScannerFactory;

import java.net.URL;

import org.junit.Test;

/**
 * The cache override scanner: the start's scan hands it each class that carries XPortalCache, and it registers an
 * instance for the class's override region.
 */
public class CacheOverrideScannerImplTest {

    @XPortalCache
    @XPortalOverride(region = "t003-cached-region")
    public static class CachedService {
    }

    @Test
    public void classCarryingTheCacheAnnotationIsFoundByTheScanAndRegisteredForItsRegion() throws Exception {
        PlatformTestSupport.platform();
        // the scan of the start, over the test classes, for the annotations the scanner declares
        URL[] urls = { CachedService.class.getProtectionDomain().getCodeSource().getLocation() };
        new ScannerFactory() {
            {
                execution(new CacheOverrideScannerImpl(), urls,
                        CacheOverrideScannerImpl.class.getAnnotation(XPortalAnnotationScanner.class).annotations());
            }
        };
        assertEquals(CachedService.class, OverrideFactory.INSTANCE.override("t003-cached-region").getClass());
    }
}
