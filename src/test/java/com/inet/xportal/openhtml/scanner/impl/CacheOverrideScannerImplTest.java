package com.inet.xportal.openhtml.scanner.impl;

import static org.junit.Assert.assertEquals;

import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.annotation.XPortalOverride;
import com.inet.xportal.web.cache.factory.OverrideFactory;

import org.junit.Test;

/**
 * The cache override scanner. The annotation it is registered for (web.annotation.XPortalCache) is not in the
 * tree, so no class can carry it and the start-up scan hands it nothing; a class given to it registers an
 * instance for its override region.
 */
public class CacheOverrideScannerImplTest {

    @XPortalOverride(region = "t003-cached-region")
    public static class CachedService {
    }

    @Test
    public void classWithARegionIsRegisteredAsThatRegionsOverride() {
        PlatformTestSupport.platform();
        CacheOverrideScannerImpl scanner = new CacheOverrideScannerImpl();
        scanner.analysis(CachedService.class.getName());
        assertEquals(CachedService.class, OverrideFactory.INSTANCE.override("t003-cached-region").getClass());
    }
}
