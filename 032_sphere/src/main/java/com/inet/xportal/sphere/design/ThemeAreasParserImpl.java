/*
 * Scans a theme archive for page templates and gathers the area names they declare into the
 * caller's list. Each entry path is checked in turn: entries that ZipModule.macosxZipContent flags
 * are skipped, and only ".html" paths containing "/page/" are read and passed to
 * CMSLayoutParserImpl.
 */
package com.inet.xportal.sphere.design;

import com.inet.xportal.common.sphere.ThemeAreasParser;
import com.inet.xportal.sphere.utils.ZipModule;
import com.inet.xportal.web.archive.ResourceArchive;

import java.io.File;
import java.io.StringWriter;
import java.util.List;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThemeAreasParserImpl implements ThemeAreasParser {

    protected static final Logger logger = LoggerFactory.getLogger(ThemeAreasParserImpl.class);

    @Override
    public void parser(List<String> assets, File source) {
        try {
            List<String> pages = ResourceArchive.resourceList(source, "/**");
            if (CollectionUtils.isEmpty(pages)) {
                return;
            }
            for (String page : pages) {
                if (ZipModule.macosxZipContent(page)) {
                    continue;
                }
                if (page.endsWith(".html")) {
                    if (page.contains("/page/")) {
                        StringWriter writer = new StringWriter();
                        // A page that cannot be read or parsed is logged and skipped so the
                        // remaining pages are still scanned, while a failure to list the archive
                        // ends the scan at the outer catch.
                        try {
                            ResourceArchive.resourceReader(writer, source, page);
                            new CMSLayoutParserImpl().parser(assets, page, writer.toString());
                            writer.close();
                        } catch (Throwable e) {
                            logger.warn("Theme {} is bad format: {}", page, e);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            logger.warn("Theme is bad format: {}", e);
        }
    }

}
