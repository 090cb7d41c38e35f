/*
 * Checks how ConfigureLoader reads an INI text and what it then reports: the [main] options, the
 * [mongodb] map from application to data context, the [register] site deploy handler and the
 * nearest image size from a size matrix. Each test starts the host through PlatformTestSupport,
 * loads its own INI into the shared ConfigureLoader.INSTANCE and reads every value back from that
 * instance.
 */
package com.inet.xportal.web.deployer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.deployer.impl.DefaultSiteDeployHandler;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ConfigureLoaderTest {

    /**
     * Starts the host first, then feeds the INI text to the loader as UTF-8 bytes; each test's
     * text ends with a [register] section.
     */
    private static void load(String ini) {
        PlatformTestSupport.host();
        ConfigureLoader.INSTANCE.ini().load(new ByteArrayInputStream(ini.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void mainSectionNormalisesTheExtensionAndDefaultsMissingKeys() {
        // The extension is written without a dot and is expected back as .cpx, so the loader adds
        // the leading dot.
        load("[main]\nextension = cpx\ncompressor = false\n[register]\n");

        assertEquals(".cpx", ConfigureLoader.INSTANCE.getExtension());
        assertFalse(ConfigureLoader.INSTANCE.compressor());
        // keys the section leaves out take their defaults
        assertTrue(ConfigureLoader.INSTANCE.ini().isAccountPrefix());
        assertFalse(ConfigureLoader.INSTANCE.cluster());
        assertTrue(ConfigureLoader.INSTANCE.production());
    }

    @Test
    public void mongodbSectionMapsApplicationsToDataContexts() {
        load("[mongodb]\nprovider.config = mongodb.properties\ncalendar = CalContext\n[register]\n");

        assertEquals("CalContext", ConfigureLoader.INSTANCE.nosqlCtxMap("calendar"));
        // an application without a mapping is its own context
        assertEquals("social", ConfigureLoader.INSTANCE.nosqlCtxMap("social"));
    }

    @Test
    public void registerSectionGivesTheSiteDeployHandler() {
        load("[register]\nsite = com.inet.xportal.web.deployer.impl.DefaultSiteDeployHandler\n");

        assertTrue(ConfigureLoader.INSTANCE.ini().getSiteHandler() instanceof DefaultSiteDeployHandler);
    }

    @Test
    public void imageSizeBelowOrBetweenTheMatrixSizesGetsTheNearestSize() {
        load("[register]\n");
        // The matrix is set directly after loading because this INI holds no sizes; the sizes are
        // 100 and 200.
        ConfigureLoader.INSTANCE.ini().setFilesMatrix(new int[] {100, 200});

        // 50 lies below the smallest size and gets 100; 180 lies between the sizes and gets 200,
        // which is 20 away, against 80 for 100.
        assertEquals("100", ConfigureLoader.INSTANCE.filesMatrix("50"));
        assertEquals("200", ConfigureLoader.INSTANCE.filesMatrix("180"));
    }
}
