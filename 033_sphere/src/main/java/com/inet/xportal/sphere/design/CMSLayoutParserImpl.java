/*
 * Renders page templates through the shared cloud parser engine with a DesignParserContext and
 * reads back what the render recorded in the context. It collects page areas, keywords, body
 * styles and navigator settings. From these it fills a CMSTemplate or an area locator map, or it
 * returns the rendered HTML. Errors are logged rather than thrown, so callers see failure only as
 * a false result, an unsaved template or unchanged output maps.
 */
package com.inet.xportal.sphere.design;

import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.sphere.model.CMSTemplate;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.web.velocity.CloudParserEngine;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMSLayoutParserImpl {

	private final Logger logger = LoggerFactory.getLogger(CMSLayoutParserImpl.class);

	/**
	 * Renders only to collect areas: the output is discarded, and the area entries recorded under
	 * "cmsArea" for pageName are copied into locator. Nothing is copied unless the render marked
	 * the context as area-supporting. An exception leaves locator untouched, because putAll runs
	 * last.
	 */
	public void parser(Map<String, String> locator, String pageName, String content) {
		StringWriter writer = new StringWriter();
		try {
			DesignParserContext context = new DesignParserContext(pageName);
			parser(context, writer, content);
			if (!CollectionUtils.isEmpty(context.getValues()) && context.isAreaSuported()) {
				if (context.getValues().containsKey("cmsArea")) {
					logger.debug("page areas attached.");
					Map<String, Map<String, Object>> areas = (Map) context.getValues().get("cmsArea");
					if (!CollectionUtils.isEmpty(areas) && areas.containsKey(pageName)) {
						Map<String, Object> pageAreas = (Map) areas.get(pageName);
						if (!CollectionUtils.isEmpty(pageAreas)) {
							locator.putAll((Map) pageAreas);
						}
					}
				}
			}
		} catch (Throwable t) {
			logger.warn("Exception: {}", t);
		} finally {
			IOUtils.closeQuietly(writer);
		}
	}

	/**
	 * Fills template from one render. The content keeps the raw source, the title is the context
	 * description, and layout starts as the context's layout mode. It returns false on any error,
	 * and by then the template may be only partly filled.
	 */
	public boolean parser(CMSTemplate template, Writer writer, String content) {
		try {
			DesignParserContext context = new DesignParserContext(template.getName());
			CloudParserEngine.INSTANCE.cache().parser(context, context.getContext(), content, writer);
			template.setContent(content);
			template.setTitle(context.getDescription());
			template.setModified(System.currentTimeMillis());
			// The name-only constructor leaves compile off, so this is the layout flag the render
			// set, not a forced false.
			template.setLayout(context.pageLayoutMode());
			if (!CollectionUtils.isEmpty(context.getValues())) {
				// Areas, keywords and body styles are read only when the render enabled area
				// support; each found map forces layout to true.
				if (context.isAreaSuported()) {
					if (context.getValues().containsKey("cmsArea")) {
						logger.debug("page areas attached.");
						Map<String, Map<String, Object>> areas = (Map) context.getValues().get("cmsArea");
						if (!CollectionUtils.isEmpty(areas) && areas.containsKey(template.getName())) {
							Map<String, Object> pageAreas = (Map) areas.get(template.getName());
							if (!CollectionUtils.isEmpty(pageAreas)) {
								template.setAreas(new ArrayList(pageAreas.keySet()));
								template.setAreax((Map) pageAreas);
								// area page need be compiled..
								template.setLayout(true);
							}
						}
					}
					if (context.getValues().containsKey("cmsKeyword")) {
						logger.debug("page keyword attached.");
						Map<String, Object> keywords = (Map) context.getValues().get("cmsKeyword");
						if (!CollectionUtils.isEmpty(keywords)) {
							Iterator<String> keyIter = keywords.keySet().iterator();
							while (keyIter.hasNext()) {
								String key = (String) keyIter.next();
								template.getAttributes().put(key, (String) keywords.get(key));
							}
							// page keyword need be compiled..
							template.setLayout(true);
						}
					}
					if (context.getValues().containsKey("cmsBodyStyle")) {
						logger.debug("page body style attached.");
						Map<String, Object> styles = (Map) context.getValues().get("cmsBodyStyle");
						if (!CollectionUtils.isEmpty(styles)) {
							Iterator<String> keyIter = styles.keySet().iterator();
							while (keyIter.hasNext()) {
								String key = (String) keyIter.next();
								template.getStyles().put(key, (String) styles.get(key));
							}
							// page style need be compiled..
							template.setLayout(true);
						}
					}
				}
				// navigator for site.
				if (context.getValues().containsKey("cmsNav")) {
					logger.debug("page navigator attached.");
					Map<String, Map<String, Object>> nav = (Map) context.getValues().get("cmsNav");
					// Each navigator key overwrites treenav and resourceKey, so with several keys
					// the one iterated last wins, and HashMap order is not fixed.
					if (!CollectionUtils.isEmpty(nav)) {
						Iterator<String> keyIter = nav.keySet().iterator();
						while (keyIter.hasNext()) {
							String key = (String) keyIter.next();
							template.setTreenav(key);
							boolean actionMode = XParamUtils.getBoolean(nav.get(key), Boolean.valueOf(false));
							template.setResourceKey(actionMode);
						}
					}
				}
			}
			// default navigator from description.
			if (!StringUtils.hasLength(template.getTreenav())) {
				if (StringUtils.hasLength(context.getDescription())) {
					template.setTreenav(context.getDescription());
				}
			}
			return true;
		} catch (Throwable t) {
			logger.warn("Exception: {}", t);
			return false;
		}
	}

	/**
	 * Builds a "page" template named by path and saves it through bo.add only if parsing
	 * succeeded. A failed parse returns the template unsaved, without a uuid.
	 */
	public CMSTemplate parser(CMSTemplateBO bo, String theme, String path, String content, boolean onlyParser) {
		CMSTemplate template = new CMSTemplate();
		template.setName(path);
		template.setTheme(theme);
		template.setType("page");
		StringWriter writer = new StringWriter();
		try {
			if (parser(template, (Writer) writer, content)) {
				// With onlyParser the stored content becomes the rendered output instead of the
				// raw source that the inner call set.
				if (onlyParser) {
					template.setContent(writer.toString());
				}
				template.setModified(System.currentTimeMillis());
				String uuid = bo.add(template);
				template.setUuid(uuid);
			}
		} finally {
			IOUtils.closeQuietly(writer);
		}
		return template;
	}

	/**
	 * Low-level render shared by the other overloads; exceptions are logged and swallowed, so
	 * writer may hold partial output and callers cannot detect failure here.
	 */
	public void parser(DesignParserContext context, Writer writer, String content) {
		try {
			CloudParserEngine.INSTANCE.cache().parser(context, context.getContext(), content, writer);
		} catch (Throwable t) {
			logger.warn("Exception:", t);
		}
	}

	/**
	 * Renders in compile mode with caller-supplied areas, styles and descriptions, and empty theme
	 * and page id. If an exception reaches this method's catch block, the source template comes
	 * back unchanged. Rendering errors are swallowed inside the four-argument overload and never
	 * reach it.
	 */
	public String parser(String template, Map<String, String> locator, Map<String, String> styles,
			Map<String, String> desc) {
		StringWriter writer = new StringWriter();
		try {
			DesignParserContext context = new DesignParserContext(locator, styles, desc, "", "");
			parser(context, (Writer) writer, template);
			return writer.toString();
		} catch (Throwable t) {
			logger.warn("Exception:", t);
			return template;
		} finally {
			IOUtils.closeQuietly(writer);
		}
	}

}
