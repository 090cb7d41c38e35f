/*
 * Base for handlers that turn queued jobs into PDF files. queue flags a caller's JSON with
 * "pdfqueue" and a key. On delivery, the subclass's htmlBuilder returns named HTML pages, each
 * non-empty page is converted with Html2PDFUtil, and the resulting name-to-bytes map goes to
 * writePdfWithKey. evaluate is a helper subclasses can use to render Velocity templates.
 */
package com.inet.xportal.thesis.queueservice;

import com.inet.xportal.openhtml.utils.Html2PDFUtil;
import com.inet.xportal.thesis.kafka.QueueProcessAbstraction;
import com.inet.xportal.thesis.provider.CloudThesisConfig;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ContextDTO;
import com.inet.xportal.web.util.HTMLEntities;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.TemplateUtil;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public abstract class PDFQueueMessageBO extends QueueProcessAbstraction {

    protected PDFQueueMessageBO(final CloudThesisConfig config) {
        super(config);
    }

    @Override
    public final boolean matched(JSONObject message) {
        return JSONUtils.hasKey(message, "pdfqueue")
                && message.getBoolean("pdfqueue");
    }

    /**
     * Adds a default "ctx" ContextDTO carrying the current site ID to the caller's map when none
     * is present, so the map is changed. The content is HTML-unescaped before Velocity renders it.
     */
    protected final String evaluate(final String content, Map<String, Object> variables)
            throws Exception {
        if (!variables.containsKey("ctx")) {
            variables.put("ctx", new ContextDTO(
                    null, null, null, "", "", WebContext.INSTANCE.cache().getSiteID(),
                    "", "", "", null, new HashMap<>(), new HashMap<>()));
        }
        return TemplateUtil.velocityVariables(HTMLEntities.unescape(content), variables);
    }

    /**
     * Returns page name to HTML. A null or empty map ends delivery without calling
     * writePdfWithKey.
     */
    protected abstract Map<String, String> htmlBuilder(
            final String messageKey, final JSONObject message) throws Exception;

    protected abstract void writePdfWithKey(
            final String messageKey, final JSONObject body, final Map<String, byte[]> pdfs) throws Exception;

    /**
     * Mutates the caller's JSONObject by adding the flag and key before queueing it.
     */
    public final void queue(final String messageKey, final JSONObject jsonObject) {
        jsonObject.put("pdfqueue", true);
        jsonObject.put("pdfkey", messageKey);
        queueMessage(jsonObject.toString());
    }

    @Override
    public final void messageDelivery(JSONObject message) {
        logger.debug("PDF message queue convert : {}", message);
        if (JSONUtils.hasKey(message, "pdfkey")) {
            final String key = message.getString("pdfkey");
            if (StringUtils.hasLength(key)) {
                try {
                    final Map<String, String> htmls = htmlBuilder(key, message);
                    if (!CollectionUtils.isEmpty(htmls)) {
                        logger.debug("Html built {}", htmls);
                        final Map<String, byte[]> pdfs = new HashMap<>();
                        for (String name : htmls.keySet()) {
                            final String html = htmls.get(name);
                            logger.debug("Html {} built content {}", name, html);
                            // Empty HTML and empty conversion results are skipped. With pages {a:
                            // "<p>x</p>", b: ""}, only a gets a PDF.
                            if (StringUtils.hasLength(html)) {
                                final byte[] report = Html2PDFUtil.toPDF(html);
                                if (report != null && report.length > 0) {
                                    logger.debug("PDF has been converted.");
                                    pdfs.put(name, report);
                                }
                            }
                        }
                        logger.debug("PDF writing...");
                        // Called whenever htmlBuilder returned pages, even if every conversion was
                        // skipped and the map is empty.
                        writePdfWithKey(key, message, pdfs);
                    }
                } catch (Throwable thrown) {
                    // Exceptions from htmlBuilder, conversion or writing are logged and swallowed,
                    // so a partly built set is never written.
                    logger.warn("Message converted fail.", thrown);
                }
            }
        }
    }
}
