/*
 * Fills text templates from a map of values, first through a Velocity engine and then by replacing
 * {key} placeholders. It also fills office document templates through JOOReports. The velocity
 * methods get the shared engine from StrutsContext and hand off to the engine-taking form. That
 * form runs Velocity, then brace replacement on the result. A failure at either level falls back
 * to brace replacement alone on the original template.
 */
package com.inet.xportal.web.util;

import com.inet.xportal.web.struts.StrutsContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

import net.sf.jooreports.templates.DocumentTemplate;
import net.sf.jooreports.templates.DocumentTemplateException;
import net.sf.jooreports.templates.DocumentTemplateFactory;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.jasig.cas.client.util.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TemplateUtil {

    private static final Logger logger = LoggerFactory.getLogger(TemplateUtil.class);

    public static void template(InputStream is, Map<?,?> data, OutputStream out)throws IOException, DocumentTemplateException {
        DocumentTemplateFactory documentTemplateFactory = new DocumentTemplateFactory();
        DocumentTemplate template = documentTemplateFactory.getTemplate(is);
        // Errors from parsing or filling the document propagate to the caller.
        template.createDocument(data, out);
    }

    public static String stringBuilder(String template, Map<String,?> context) {
        // An empty or null context returns the template as is, even a null template.
        if (CollectionUtils.isEmpty(context)) {
            return template;
        }

        if (StringUtils.hasLength(template)) {
            Iterator<String> iterator = context.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = XParamUtils.getString(context.get(key));
                // Entries whose value XParamUtils.getString turns into an empty string are
                // skipped, leaving their placeholder. With name=Ann and city empty, "Hi {name}
                // from {city}" becomes "Hi Ann from {city}".
                if (StringUtils.hasLength(value)) {
                    template = template.replace("{" + key + "}", value);
                }
            }
        }
        return template;
    }

    public static String contentBuilder(String template, Map<String,String> context) {
        return velocityContent(template, context);
    }

    public static String velocityContent(String template, Map<String,?> context) {
        logger.debug("Template content builder");
        try {
            VelocityEngine engine = StrutsContext.INSTANCE.engineInit();
            return velocityContent(engine, template, context);
        } catch (Throwable e) {}
        return stringBuilder(template, context);
    }

    public static String velocityVariables(String template, Map<String,?> context) {
        // Unlike velocityContent, this form guards the template too: a null or empty template
        // gives "", and an empty context gives the template unchanged before any engine is
        // fetched.
        if (!StringUtils.hasLength(template) || CollectionUtils.isEmpty(context)) {
            return StringUtils.hasLength(template) ? template : "";
        }
        logger.debug("Template {} builder", template);

        try {
            VelocityEngine engine = StrutsContext.INSTANCE.engineInit();
            return velocityContent(engine, template, context);
        } catch (Throwable e) {}
        return stringBuilder(template, context);
    }

    public static String velocityContent(VelocityEngine engine, String template,
                                          Map<String,?> context) {
        if (CollectionUtils.isEmpty(context)) {
            return template;
        }
        logger.debug("Template builder : {}", template);

        // With a null engine only brace replacement is applied.
        if (engine != null) {
            StringWriter writer = new StringWriter();
            try {
                VelocityContext vctx = new VelocityContext((Map) context);
                engine.evaluate(vctx, writer, "", template);
                // Brace replacement also runs on the rendered text, so a template may mix Velocity
                // references and {key} placeholders.
                return stringBuilder(writer.toString(), context);
            } catch (Throwable e) {
                // After a failure, the original template, not any partial output, goes through
                // brace replacement.
                logger.warn("Content build failed. {}", e);
            } finally {
                IOUtils.closeQuietly(writer);
            }
        }
        return stringBuilder(template, context);
    }
}
