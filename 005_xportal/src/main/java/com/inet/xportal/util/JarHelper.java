/*
 * Packages a map of entry names to bytes with ZipHelper.ziper and returns its bytes, first making
 * sure a META-INF/MANIFEST.MF entry exists.
 */
package com.inet.xportal.util;

import java.io.IOException;
import java.util.HashMap;

public class JarHelper {
    
    private static final String MANIFEST = "Manifest-Version: 1.0\r\nClass-Path: \r\nImplementation-Vendor: Example Vendor Inc.\r\nImplementation-Vendor-Id: http://www.vendor.example/\r\nSpecification-Vendor: Example Vendor (http://www.vendor.example/)\r\nSpecification-Title: Example Vendor\r\nImplementation-URL: (http://www.vendor.example";
    
    public static byte[] jarper(HashMap<String, byte[]> pluginPackage) throws IOException {
        // A null map becomes a new map holding only the default manifest. A supplied map is
        // changed in place and gets the default manifest only when it has none of its own.
        if (pluginPackage == null) {
            pluginPackage = new HashMap<String, byte[]>();
            pluginPackage.put("META-INF/MANIFEST.MF", MANIFEST.getBytes());
        } else {
            if (!(pluginPackage.containsKey("META-INF/MANIFEST.MF")
                || pluginPackage.containsKey("META-INF/MANIFEST.MF"))) {
                pluginPackage.put("META-INF/MANIFEST.MF", MANIFEST.getBytes());
            } 
        }
        return ZipHelper.ziper(pluginPackage);
    }
}
