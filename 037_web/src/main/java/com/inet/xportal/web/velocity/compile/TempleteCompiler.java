package com.inet.xportal.web.velocity.compile;

import org.apache.velocity.exception.ParseErrorException;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.template.DefaultParserContext;
import com.inet.xportal.web.template.PageParserContext;
import com.inet.xportal.web.velocity.CloudParserEngine;

import java.io.StringWriter;
import java.io.Writer;

import javax.servlet.ServletContext;

import org.jasig.cas.client.util.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 动态模版编译
 *
 */
public class TempleteCompiler {

    protected static final Logger logger = LoggerFactory.getLogger(TempleteCompiler.class);

    /**
     * Test-compiles page content; returns null on success, otherwise an error message.
     * 
     * @param layout 模块
     * @param pageName 页面名字
     * @param site 站点
     * @param context servlet的配置
     * @param content 内容
     */
    public String pageCompile(String layout, String pageName, SiteDTO site, ServletContext context, String content) {
        logger.debug("Page {} in {} module is test compiling...", pageName, layout);
        StringWriter writer = new StringWriter();
        PageParserContext dto = new PageParserContext(layout, pageName, null, site, context);
        try {
            // The rendered output is only logged; what the method reports is whether parsing
            // threw.
            CloudParserEngine.INSTANCE.cache().parser(dto, dto.getContext(), content, writer);
            logger.debug("compiled sucessfully {}", writer.toString());
        } catch (ParseErrorException pe) {
            logger.warn("ParseErrorException:", pe);
            // Parser errors return their own message, everything else a fixed text, so null is the
            // only success signal.
            return pe.getMessage();
        } catch (Exception e) {
            logger.warn("Exception:", e);
            return "Unknow content format.";
        } finally {
            // Runs on every path, including both early returns, so the page context is closed even
            // after a failed compile.
            IOUtils.closeQuietly(writer);
            dto.close();
        }
        return null;
    }

    /**
     * Test-compiles widget content; returns null on success, otherwise an error message.
     * 
     * @param renderType
     * @param site
     * @param content
     */
    public String widgetCompile(String renderType, SiteDTO site, String content) {
        logger.debug("Widget {} is test compiling...", renderType);
        StringWriter writer = new StringWriter();
        DefaultParserContext dto = new DefaultParserContext(renderType, null, site);
        try {
            CloudParserEngine.INSTANCE.cache().parser(dto, content, writer);
            logger.debug("compiled sucessfully {}", writer.toString());
        } catch (ParseErrorException pe) {
            // Logged at debug, unlike pageCompile's warn, so widget compile failures are visible
            // only with debug logging on.
            logger.debug("ParseErrorException:", pe);
            return pe.getMessage();
        } catch (Exception e) {
            logger.debug("Exception:", e);
            return "Unknow content format.";
        } finally {
            IOUtils.closeQuietly(writer);
        }
        return null;
    }

    /**
     * Test-compiles widget content into the given writer; returns null on success, otherwise an error message.
     * 
     * @param writer
     * @param renderType
     * @param site
     * @param content
     */
    public String widgetCompile(Writer writer, String renderType, SiteDTO site, String content) {
        logger.debug("Widget {} is test compiling...", renderType);
        DefaultParserContext dto = new DefaultParserContext(renderType, null, site);
        try {
            CloudParserEngine.INSTANCE.cache().parser(dto, content, writer);
            // The caller owns this writer; it is not closed here and keeps whatever output the
            // parse produced.
            logger.debug("compiled sucessfully {}", writer.toString());
            return null;
        } catch (ParseErrorException pe) {
            logger.debug("ParseErrorException:", pe);
            return pe.getMessage();
        } catch (Exception e) {
            logger.debug("Exception:", e);
            return "Unknow content format.";
        }
    }
}
