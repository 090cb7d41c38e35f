/*
 * Runs page HTML through the shared CloudParserEngine with a DesignParserContext, then reads back
 * the values the template recorded in that context. Area names, keywords, body styles and a
 * navigator entry come from the context's "cmsArea", "cmsKeyword", "cmsBodyStyle" and "cmsNav"
 * maps and are copied onto a CMSTemplate or into an area list. The four-argument parser is the
 * single call into the engine; the other overloads wrap it, catch its failures and decide what to
 * keep. One overload also stores the built template through CMSTemplateBO.
 */
package com.inet.xportal.sphere.design;

import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.sphere.model.CMSTemplate;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.web.velocity.CloudParserEngine;

import java.io.StringWriter;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMSLayoutParserImpl {

    private final Logger logger = LoggerFactory.getLogger(CMSLayoutParserImpl.class);

    /**
     * Collects the area names a page declares into the caller's list, adding only names not
     * already present, so repeated calls across pages build a set in first-seen order. Areas are
     * read only from the "cmsArea" entry keyed by this page's name, and only when the template set
     * area support; the rendered output is thrown away. Any failure, including the runtime
     * exception from the engine wrapper, is logged rather than thrown.
     */
    public void parser(List<String> areas, String name, String html) {
        try {
            DesignParserContext parserContext = new DesignParserContext(name);
            parser(parserContext, new StringWriter(), html);
            if (!CollectionUtils.isEmpty(parserContext.getValues()) && parserContext.isAreaSuported()) {
                if (parserContext.getValues().containsKey("cmsArea")) {
                    logger.debug("page areas attached.");
                    Map<String, Object> values = parserContext.getValues().get("cmsArea");
                    if (!CollectionUtils.isEmpty(values) && values.containsKey(name)) {
                        List<String> data = (List) values.get(name);
                        if (!CollectionUtils.isEmpty(data)) {
                            for (String area : data) {
                                if (!areas.contains(area)) {
                                    areas.add(area);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            logger.warn("Exception: {}", e);
        }
    }

    /**
     * Fills the page from a parse of the html and returns false if anything throws, in which case
     * the page may already be partly updated. The stored content is the raw input html, not the
     * rendered output. The layout flag starts from the context and is forced to true whenever
     * areas, keywords or body styles are found.
     */
    public boolean parser(CMSTemplate page, Writer writer, String html) {
        try {
            DesignParserContext parserContext = new DesignParserContext(page.getName());
            parser(parserContext, writer, html);

            page.setContent(html);
            page.setLayout(parserContext.pageLayoutMode());

            if (!CollectionUtils.isEmpty(parserContext.getValues())) {
                // Areas, keywords and body styles are applied only when the template marked area
                // support, while the navigator below applies either way.
                if (parserContext.isAreaSuported()) {
                    if (parserContext.getValues().containsKey("cmsArea")) {
                        logger.debug("page areas attached.");
                        Map<String, Object> values = parserContext.getValues()
                                .get("cmsArea");
                        if (!CollectionUtils.isEmpty(values) && values.containsKey(page.getName())) {
                            List<String> data = (List) values.get(page.getName());
                            if (!CollectionUtils.isEmpty(data)) {
                                page.setAreas(data);
                                page.setLayout(true);
                            }
                        }
                    }
                    if (parserContext.getValues().containsKey("cmsKeyword")) {
                        logger.debug("page keyword attached.");
                        Map<String, Object> values = parserContext.getValues()
                                .get("cmsKeyword");
                        if (!CollectionUtils.isEmpty(values)) {
                            for (String id : values.keySet()) {
                                page.getAttributes().put(id, (String) values.get(id));
                            }
                            page.setLayout(true);
                        }
                    }

                    if (parserContext.getValues().containsKey("cmsBodyStyle")) {
                        logger.debug("page body style attached.");
                        Map<String, Object> values = parserContext.getValues()
                                .get("cmsBodyStyle");
                        if (!CollectionUtils.isEmpty(values)) {
                            for (String id : values.keySet()) {
                                page.getStyles().put(id, (String) values.get(id));
                            }
                            page.setLayout(true);
                        }
                    }
                }

                if (parserContext.getValues().containsKey("cmsNav")) {
                    logger.debug("page navigator attached.");
                    Map<String, Object> values = parserContext.getValues().get("cmsNav");
                    if (!CollectionUtils.isEmpty(values)) {
                        // Each key in "cmsNav" becomes the tree navigator, with its value read as
                        // a boolean that defaults to false; when there are several keys, the last
                        // one in HashMap iteration order wins.
                        for (String name : values.keySet()) {
                            page.setTreenav(name);
                            page.setResourceKey(XParamUtils.getBoolean(values.get(name), false));
                        }
                    }
                }
            }

            // When no navigator was set, the description recorded during parsing is used in its
            // place.
            if (!StringUtils.hasLength(page.getTreenav()) && StringUtils.hasLength(parserContext.getDescription())) {
                page.setTreenav(parserContext.getDescription());
            }
            return true;
        } catch (Throwable e) {
            logger.warn("Exception: {}", e);
        }
        return false;
    }

    /**
     * Builds a new "page" template for a theme and adds it through pageBO only if parsing
     * succeeds, then sets the returned uuid on it. With save true, the stored content is the
     * rendered output rather than the raw input that the three-argument parser sets. When parsing
     * fails, the template comes back unsaved and without a uuid.
     */
    public CMSTemplate parser(CMSTemplateBO pageBO, String theme, String name, String content, boolean save) {
        CMSTemplate category = new CMSTemplate();
        category.setName(name);
        category.setTheme(theme);
        category.setType("page");

        StringWriter writer = new StringWriter();

        if (parser(category, writer, content)) {
            if (save) {
                category.setContent(writer.toString());
            }
            String uuid = pageBO.add(category);
            category.setUuid(uuid);
        }

        return category;
    }

    /**
     * Errors are logged and rethrown; the writer may hold partial output.
     */
    public void parser(DesignParserContext parserContext, Writer writer, String page) {
        try {
            // The engine receives both the parser context, where the template records its values,
            // and that context's own Velocity context.
            CloudParserEngine.INSTANCE.cache().parser(parserContext, parserContext.getContext(), page, writer);
        } catch (Throwable e) {
            logger.warn("Exception:", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Renders the content in compile mode, with the given area, attribute and style maps exposed
     * through the context. On any failure the original content is returned unchanged.
     */
    public String parser(String content, Map<String, String> areaMap, Map<String, String> attrMap,
            Map<String, String> styleMap) {
        String result = content;
        try {
            DesignParserContext parserContext = new DesignParserContext(areaMap, attrMap, styleMap);
            StringWriter writer = new StringWriter();
            parser(parserContext, writer, content);
            result = writer.toString();
        } catch (Throwable e) {
            logger.warn("Exception:", e);
        }
        return result;
    }

}
