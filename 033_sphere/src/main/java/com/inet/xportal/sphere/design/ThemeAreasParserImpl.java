/*
 * Scans a theme archive for page templates and gathers the area names they declare. Every ".html"
 * resource under a "/page/" path is rendered with CMSLayoutParserImpl, using the resource key as
 * the page name. The area keys found are appended to the caller's list. A page that fails is
 * logged and skipped, and the other pages are still read.
 */
package com.inet.xportal.sphere.design;

import com.inet.xportal.common.sphere.ThemeAreasParser;
import com.inet.xportal.sphere.utils.ZipModule;
import com.inet.xportal.web.archive.ResourceArchive;

import java.io.File;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThemeAreasParserImpl implements ThemeAreasParser {
	protected static final Logger logger = LoggerFactory.getLogger(ThemeAreasParserImpl.class);

	/**
	 * Appends to pages without checking for duplicates, so an area name used by two pages appears
	 * twice.
	 */
	public void parser(List<String> pages, File theme) {
		try {
			List<String> list = ResourceArchive.resourceList(theme, "/**");
			if (CollectionUtils.isEmpty(list)) {
				return;
			}
			for (String key : list) {
				// Entries that ZipModule flags as macOS zip content are skipped before the path
				// filter.
				if (ZipModule.macosxZipContent(key)) {
					continue;
				}
				if (!key.endsWith(".html") || !key.contains("/page/")) {
					continue;
				}
				StringWriter writer = new StringWriter();
				try {
					ResourceArchive.resourceReader(writer, theme, key);
					Map<String, String> descs = new HashMap<String, String>();
					CMSLayoutParserImpl layout = new CMSLayoutParserImpl();
					layout.parser(descs, key, writer.toString());
					if (descs.size() > 0) {
						pages.addAll(descs.keySet());
					}
				} catch (Throwable t) {
					logger.warn("Theme {} is bad format: {}", key, t);
				} finally {
					IOUtils.closeQuietly(writer);
				}
			}
		} catch (Throwable t) {
			logger.warn("Theme is bad format: {}", t);
		}
	}

}
