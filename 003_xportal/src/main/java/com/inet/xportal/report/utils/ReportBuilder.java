/*
 * Fills report templates with a caller's model and writes the result using two engines: XDocReport
 * with Velocity for document templates, and JXLS for spreadsheets. XDocReport output is either
 * processed in the template's own format or converted to PDF through ODFDOM, and for JXLS a
 * "JXLS2" flag picks JxlsHelper over the older XLSTransformer. Each generator that takes a
 * WebScopeData builds its context first: a reportTime date, the non-null model entries, and a
 * "cloud" CloudReportManager over the scope data and the entries whose keys start with an
 * underscore (stripped). Most generators also add an "expr" ReportExpression unless the model
 * already supplies one. The velocity and PDF methods log any failure and throw
 * WebOSBOException("Bad request!"), while reportDocBuilder and reportXlsBuilder rethrow the
 * original exception and set the document status to 2 once a non-empty output file exists.
 */
package com.inet.xportal.report.utils;

import com.inet.base.util.IoUtils;
import com.inet.xportal.document.pdfconvert.ConvertService;
import com.inet.xportal.document.pdfconvert.Docx2PDFService;
import com.inet.xportal.document.pdfconvert.Odt2PDFService;
import com.inet.xportal.report.jxls.CloudReportManager;
import com.inet.xportal.report.jxls.JexlCustomFunction;
import com.inet.xportal.report.model.ReportDocument;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebScopeData;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.XParamUtils;

import fr.opensagres.xdocreport.converter.ConverterTypeTo;
import fr.opensagres.xdocreport.converter.ConverterTypeVia;
import fr.opensagres.xdocreport.converter.Options;
import fr.opensagres.xdocreport.core.XDocReportException;
import fr.opensagres.xdocreport.document.IXDocReport;
import fr.opensagres.xdocreport.document.images.ByteArrayImageProvider;
import fr.opensagres.xdocreport.document.registry.XDocReportRegistry;
import fr.opensagres.xdocreport.template.IContext;
import fr.opensagres.xdocreport.template.TemplateEngineKind;
import fr.opensagres.xdocreport.template.formatter.FieldsMetadata;
import fr.opensagres.xdocreport.template.velocity.discovery.VelocityTemplateEngineDiscovery;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.jxls.transformer.XLSTransformer;

import org.apache.commons.io.IOUtils;
import org.apache.commons.jexl3.JexlBuilder;
import org.apache.shiro.util.CollectionUtils;
import org.jxls.common.Context;
import org.jxls.expression.JexlExpressionEvaluator;
import org.jxls.transform.Transformer;
import org.jxls.util.JxlsHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * It prepare a report template with report model.
 * 
 */
public class ReportBuilder {

    private static final Logger logger = LoggerFactory.getLogger(ReportBuilder.class);

    /**
     * Looks up the file extension for the content type and picks a converter bean only for "docx"
     * or "odt", compared without regard to case. For any other type no bean is chosen, and the
     * method returns without writing output or raising an error.
     */
    public static void convert(File input, String contentType, File output) throws WebOSBOException {
        String ext = MimeTypeUtil.getExtentionByMimeType(contentType);
        ConvertService convertService = null;
        if ("docx".equalsIgnoreCase(ext)) {
            convertService = WebContext.INSTANCE.cache().getBean(Docx2PDFService.class);
        } else if ("odt".equalsIgnoreCase(ext)) {
            convertService = WebContext.INSTANCE.cache().getBean(Odt2PDFService.class);
        }
        if (convertService != null) {
            convertService.convert(input, output);
        }
    }

    /**
     * Report generation from existing template to exact output by marged model
     * and additionals.
     * 
     * @param templateIS
     * @param output
     * @param data
     * @param model
     * @param additionalField
     * @throws WebOSBOException
     */
    public static void odt2PdfGeneration(InputStream templateIS, OutputStream output, WebScopeData data, // NOSONAR: I can't handle directly
            Map<String, Object> model, String... additionalField) throws WebOSBOException {
        // All three catch blocks end in the same WebOSBOException("Bad request!"), so a caller
        // cannot tell an unreadable stream from a malformed template; only the log keeps the
        // cause.
        try {
            IXDocReport report = XDocReportRegistry.getRegistry().loadReport(templateIS, TemplateEngineKind.Velocity);
            // Add the Velocity Template Engine manually
            if (report.getTemplateEngine() == null) {
                VelocityTemplateEngineDiscovery engineDiscovery = new VelocityTemplateEngineDiscovery();
                report.setTemplateEngine(engineDiscovery.createTemplateEngine());
            }

            // Each extra name is declared as a list field in the report's field metadata; with
            // null or empty varargs no metadata is created at all.
            if (additionalField != null && additionalField.length > 0) {
                logger.debug("Metafield is adding...");
                FieldsMetadata metadata = report.createFieldsMetadata();
                for (String field : additionalField) {
                    logger.debug("Field {} is added", field);
                    metadata.addFieldAsList(field);
                }
            }
            IContext context = report.createContext();
            // Set before the model is copied, so a model key "reportTime" or "_reportTime"
            // replaces this date.
            context.put("reportTime", new Date());

            Map<String, Object> cloudModel = new HashMap<>();
            // Null values are dropped. A key with a leading underscore loses it and goes into both
            // the context and the cloud model, so "_rows" is seen as "rows" by both the template
            // and the cloud manager. Any other key goes only into the context under its own name.
            // Only one underscore is stripped, so "__x" becomes "_x".
            if (!CollectionUtils.isEmpty(model)) {
                logger.debug("Java model is adding...");
                for (String key : model.keySet()) {
                    logger.debug("Model {} is added", key);
                    Object value = model.get(key);
                    if (value != null) {
                        if (key.startsWith("_")) {
                            String compatibleKey = key.substring(1);
                            context.put(compatibleKey, value);
                            cloudModel.put(compatibleKey, value);
                        } else {
                            context.put(key, model.get(key));
                        }
                    }
                }
            }
            // Put after the model loop, so this manager replaces any model entry whose key, once
            // stripped, is "cloud".
            context.put("cloud", new CloudReportManager(data, cloudModel));
            // A model-supplied "expr" is kept. Otherwise ReportExpression gets the map returned by
            // the context, which by now holds the model entries and the cloud manager.
            if(!context.getContextMap().containsKey("expr")) {
                context.put("expr", new ReportExpression(context.getContextMap()));
            }
            // Merges the context into the template and converts the result to PDF through ODFDOM
            // in one call, writing to the caller's stream.
            report.convert(context, Options.getTo(ConverterTypeTo.PDF).via(ConverterTypeVia.ODFDOM), output);
        } catch (IOException e) {
            logger.error("IOException: Couldn't access the temaplte or report", e);
            throw new WebOSBOException("Bad request!");
        } catch (XDocReportException e) {
            logger.error("XDocReportException: The report template is bad format", e);
            throw new WebOSBOException("Bad request!");
        } catch (Exception e) {
            logger.error("Exception:", e);
            throw new WebOSBOException("Bad request!");
        }
    }

    /**
     * Model key read as a boolean flag. True selects the JxlsHelper path in transformXLS(File,
     * File, Map); absent or false selects the XLSTransformer path that works on file paths.
     */
    public static final String JXLS2_VERISON = "JXLS2";

    /**
     * Report generation from existing template to exact output by marged model
     * and additionals.
     * 
     * @param templateFile
     * @param outputFile
     * @param data
     * @param model
     * @throws WebOSBOException
     */
    public static void velocityGeneration(File templateFile, File outputFile, WebScopeData data, // NOSONAR: I can't handle directly
            Map<String, Object> model) throws WebOSBOException {
        // Builds a plain map under the same rules as the XDocReport methods. A "JXLS2" key has no
        // underscore, so it is copied unchanged and still reaches the flag check in the overload
        // this delegates to.
        Map<String, Object> context = new HashMap<>();

        context.put("reportTime", new Date());

        Map<String, Object> cloudModel = new HashMap<>();
        if (!CollectionUtils.isEmpty(model)) {
            logger.debug("Java model is adding...");
            for (String key : model.keySet()) {
                logger.debug("Model {} is added", key);
                Object value = model.get(key);
                if (value != null) {
                    if (key.startsWith("_")) {
                        String compatibleKey = key.substring(1);
                        context.put(compatibleKey, value);
                        cloudModel.put(compatibleKey, value);
                    } else {
                        context.put(key, model.get(key));
                    }
                }
            }
        }
        context.put("cloud", new CloudReportManager(data, cloudModel));
        // The overload adds "expr" and picks the JXLS engine; its failures surface as
        // WebOSBOException.
        velocityGeneration(templateFile, outputFile, context);
    }

    /**
     * Report generation from existing template to exact output by marged model
     * and additionals.
     * 
     * @param templateFile
     * @param outputFile
     * @param model
     * @throws WebOSBOException
     */
    public static void velocityGeneration(File templateFile, File outputFile, Map<String, Object> model) throws WebOSBOException { // NOSONAR: I can't handle directly

        // Writes "expr" into the caller's map when it is absent, so the map passed in is changed.
        // A null model fails at containsKey and surfaces as WebOSBOException.
        try {
            if(!model.containsKey("expr")) {
                model.put("expr", new ReportExpression(model));
            }
            // Example: {"JXLS2": true} runs the JXLS 2 transformer on File objects, while a
            // missing key or false runs the older transformer on absolute paths.
            if (XParamUtils.getBoolean(JXLS2_VERISON, model, false)) {
                transformXLS(templateFile, outputFile, model);

            } else {
                transformXLS(templateFile.getAbsolutePath(), outputFile.getAbsolutePath(), model);
            }
        } catch (Exception e) {
            logger.error("Exception:", e);
            throw new WebOSBOException("Bad request!");
        }

    }

    /**
     * Report generation from existing template to exact output by marged model
     * and additionals.
     * 
     * @param templateIS
     * @param output
     * @param data
     * @param model
     * @param additionalField
     * @throws WebOSBOException
     */
    public static void velocityGeneration(InputStream templateIS, OutputStream output, WebScopeData data, // NOSONAR: I can't handle directly
            Map<String, Object> model, String... additionalField) throws WebOSBOException {
        // Builds the context the same way as odt2PdfGeneration, but process writes the merged
        // document in the template's own format instead of converting it to PDF.
        try {
            IXDocReport report = XDocReportRegistry.getRegistry().loadReport(templateIS, TemplateEngineKind.Velocity);
            // Add the Velocity Template Engine manually
            if (report.getTemplateEngine() == null) {
                VelocityTemplateEngineDiscovery engineDiscovery = new VelocityTemplateEngineDiscovery();
                report.setTemplateEngine(engineDiscovery.createTemplateEngine());
            }

            if (additionalField != null && additionalField.length > 0) {
                logger.debug("Metafield is adding...");
                FieldsMetadata metadata = report.createFieldsMetadata();
                for (String field : additionalField) {
                    logger.debug("Field {} is added", field);
                    metadata.addFieldAsList(field);
                }
            }
            IContext context = report.createContext();

            context.put("reportTime", new Date());

            Map<String, Object> cloudModel = new HashMap<>();
            if (!CollectionUtils.isEmpty(model)) {
                logger.debug("Java model is adding...");
                for (String key : model.keySet()) {
                    logger.debug("Model {} is added", key);
                    Object value = model.get(key);
                    if (value != null) {
                        if (key.startsWith("_")) {
                            String compatibleKey = key.substring(1);
                            context.put(compatibleKey, value);
                            cloudModel.put(compatibleKey, value);
                        } else {
                            context.put(key, model.get(key));
                        }
                    }
                }
            }
            context.put("cloud", new CloudReportManager(data, cloudModel));
            if(!context.getContextMap().containsKey("expr")) {
                context.put("expr", new ReportExpression(context.getContextMap()));
            }
            report.process(context, output);
        } catch (IOException e) {
            logger.error("IOException: Couldn't access the temaplte or report", e);
            throw new WebOSBOException("Bad request!");
        } catch (XDocReportException e) {
            logger.error("XDocReportException: The report template is bad format", e);
            throw new WebOSBOException("Bad request!");
        } catch (Exception e) {
            logger.error("Exception:", e);
            throw new WebOSBOException("Bad request!");
        }
    }

    /**
     * Report generation from existing template to exactly output by marged model
     * and additionals.
     * 
     * @param templateIS
     * @param output
     * @param data
     * @param model
     * @param images
     * @param additionalFields
     * @throws WebOSBOException
     */
    public static void velocityGeneration(InputStream templateIS, OutputStream output, WebScopeData data, // NOSONAR: I can't handle directly
            Map<String, Object> model, Map<String, byte[]> images, String... additionalFields) throws WebOSBOException {
        // Extends the stream overload with images: each image name is declared as an image field
        // and bound in the context to its bytes through ByteArrayImageProvider.
        try {
            IXDocReport report = XDocReportRegistry.getRegistry().loadReport(templateIS, TemplateEngineKind.Velocity);
            // Add the Velocity Template Engine manually
            if (report.getTemplateEngine() == null) {
                VelocityTemplateEngineDiscovery engineDiscovery = new VelocityTemplateEngineDiscovery();
                report.setTemplateEngine(engineDiscovery.createTemplateEngine());
            }

            // Because && binds tighter than ||, metadata is created when there are images or when
            // there is at least one extra field.
            if (!CollectionUtils.isEmpty(images) || additionalFields != null && additionalFields.length > 0) {
                logger.debug("Metafield is adding...");
                FieldsMetadata metadata = report.createFieldsMetadata();
                if (!CollectionUtils.isEmpty(images)) {
                    for (String imageName : images.keySet()) {
                        metadata.addFieldAsImage(imageName);
                    }
                }
                if (additionalFields != null && additionalFields.length > 0) {
                    for (String field : additionalFields) {
                        logger.debug("Field {} is added", field);
                        metadata.addFieldAsList(field);
                    }
                }
            }
            IContext context = report.createContext();

            context.put("reportTime", new Date());

            Map<String, Object> cloudModel = new HashMap<>();
            if (!CollectionUtils.isEmpty(model)) {
                logger.debug("Java model is adding...");
                for (String key : model.keySet()) {
                    logger.debug("Model {} is added", key);
                    Object value = model.get(key);
                    if (value != null) {
                        if (key.startsWith("_")) {
                            String compatibleKey = key.substring(1);
                            context.put(compatibleKey, value);
                            cloudModel.put(compatibleKey, value);
                        } else {
                            context.put(key, model.get(key));
                        }
                    }
                }
            }
            context.put("cloud", new CloudReportManager(data, cloudModel));
            if(!context.getContextMap().containsKey("expr")) {
                context.put("expr", new ReportExpression(context.getContextMap()));
            }

            // Bound after the model and "expr", so an image name equal to a model key replaces
            // that model value in the context.
            if (!CollectionUtils.isEmpty(images)) {
                for (String imageName : images.keySet()) {
                    context.put(imageName, new ByteArrayImageProvider(images.get(imageName)));
                }
            }

            report.process(context, output);
        } catch (IOException e) {
            logger.error("IOException: Couldn't access the temaplte or report", e);
            throw new WebOSBOException("Bad request!");
        } catch (XDocReportException e) {
            logger.error("XDocReportException: The report template is bad format", e);
            throw new WebOSBOException("Bad request!");
        } catch (Exception e) {
            logger.error("Exception:", e);
            throw new WebOSBOException("Bad request!");
        }
    }

    /**
     * Builds a document report from a template file on disk into outputFile. Unlike the velocity
     * methods, it adds reportName from the document, declares every copied model key as a list
     * field and adds no "expr" entry. After logging, it rethrows the original exception.
     */
    public static void reportDocBuilder(WebScopeData data, Map<String, Object> model, ReportDocument rdocument, File templateFile, File outputFile) throws Exception { // NOSONAR: With exception its better handle
        FileOutputStream fos = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(templateFile);
            IXDocReport report = XDocReportRegistry.getRegistry().loadReport(in, TemplateEngineKind.Velocity);
            // Add the Velocity Template Engine manually
            if (report.getTemplateEngine() == null) {
                VelocityTemplateEngineDiscovery engineDiscovery = new VelocityTemplateEngineDiscovery();
                report.setTemplateEngine(engineDiscovery.createTemplateEngine());
            }
            IContext context = report.createContext();
            // Created in every case, because the loop below declares each copied key as a list
            // field.
            FieldsMetadata metadata = report.createFieldsMetadata();
            context.put("reportTime", new Date());
            context.put("reportName", rdocument.getReportName());

            Map<String, Object> cloudModel = new HashMap<>();
            if (!CollectionUtils.isEmpty(model)) {
                logger.debug("Java model is adding...");
                for (String key : model.keySet()) {
                    logger.debug("Model {} is added", key);
                    Object value = model.get(key);
                    if (value != null) {
                        if (key.startsWith("_")) {
                            String compatibleKey = key.substring(1);
                            cloudModel.put(compatibleKey, value);
                            context.put(compatibleKey, value);
                            metadata.addFieldAsList(compatibleKey);
                        } else {
                            context.put(key, value);
                            metadata.addFieldAsList(key);
                        }
                    }
                }
            }
            context.put("cloud", new CloudReportManager(data, cloudModel));

            logger.debug("Report is generating to {} ..", outputFile.getAbsolutePath());
            // The output file is opened only after the template is loaded and the context is
            // filled, so a failure before this point leaves outputFile untouched.
            fos = new FileOutputStream(outputFile);
            report.process(context, fos);
            // Status 2 is set only when a non-empty file was written; a missing or empty output
            // leaves the document's status as it was.
            if (outputFile.exists() && outputFile.length() > 0) {
                logger.debug("Report is saving to database..");
                rdocument.setStatus(2);
            }
        } catch (Exception e) { // NOSONAR: handle in finally
            logger.error("ParsePropertyException: {}", e);
            throw e;
        } finally {
            // Both streams are closed quietly whether processing succeeded or failed, including
            // when fos was never opened.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * Builds a spreadsheet report with a model split unlike the other methods. Underscore keys go,
     * stripped, into both the context and the cloud model; other keys go only into the cloud
     * model; and the "JXLS2" key is consumed as the engine flag. Example: {"JXLS2": true, "_rows":
     * list, "title": "Q"} gives a context of reportTime, reportName, rows and cloud, and a cloud
     * model of rows and title, and takes the JXLS 2 path.
     */
    public static void reportXlsBuilder(WebScopeData data, Map<String, Object> model, ReportDocument rdocument, File templateFile, File outputFile) throws Exception { // NOSONAR: With exception its better handle
        try {
            Map<String, Object> context = new HashMap<>();
            context.put("reportTime", new Date());
            context.put("reportName", rdocument.getReportName());
            boolean jxls2 = false;
            Map<String, Object> cloudModel = new HashMap<>();
            if (!CollectionUtils.isEmpty(model)) {
                for (String key : model.keySet()) {
                    Object value = model.get(key);
                    if (value != null) {
                        if (JXLS2_VERISON.equals(key)) {
                            // A null "JXLS2" value is skipped by the null check above, so the flag
                            // stays false.
                            jxls2 = XParamUtils.getBoolean(value, false);
                            continue;
                        }
                        if (key.startsWith("_")) {
                            String compatibleKey = key.substring(1);
                            context.put(compatibleKey, value);
                            cloudModel.put(compatibleKey, value);
                        } else {
                            cloudModel.put(key, value);
                        }
                    }
                }
            }
            context.put("cloud", new CloudReportManager(data, cloudModel));

            logger.debug("Report is generating to {} ..", outputFile.getAbsolutePath());
            if (jxls2) {
                transformXLS(templateFile, outputFile, context);

            } else {
                transformXLS(templateFile.getAbsolutePath(), outputFile.getAbsolutePath(), context);
            }
            // Same rule as in reportDocBuilder: only a non-empty output file moves the document to
            // status 2.
            if (outputFile.exists() && outputFile.length() > 0) {
                logger.debug("Report is saving to database..");
                rdocument.setStatus(2);
            }
        } catch (Exception e) {
            logger.error("Exception: {}", e);
            throw e;
        }
    }

    /**
     * JXLS 1 path: XLSTransformer reads the template and writes the output, both named by path.
     */
    private static void transformXLS(String inputPath, String outputPath, Map<String, Object> context) throws Exception {
        XLSTransformer transformer = new XLSTransformer();
        transformer.transformXLS(inputPath, context, outputPath);
    }

    /**
     * JXLS 2 path. Context values that are JexlCustomFunction instances are registered as JEXL
     * namespaces under their context keys, so a template can call them as key:method(...).
     */
    public static void transformXLS(File input, File output, Map<String, Object> context) throws Exception {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(input);
            outputStream = new FileOutputStream(output);

            Map<String, Object> customFunctions = new HashMap<>();
            for(String key : context.keySet()) {
                Object value = context.get(key);
                if(value instanceof JexlCustomFunction) {
                    customFunctions.put(key, value);
                }
            }
            JxlsHelper jxlsHelper = JxlsHelper.getInstance();
            Transformer transformer = jxlsHelper.createTransformer(inputStream, outputStream);
            // With no custom functions the transformer keeps its default evaluator. Otherwise its
            // evaluator is cast to JexlExpressionEvaluator and given a new engine that holds only
            // these namespaces.
            if(customFunctions.size() > 0) {
                JexlExpressionEvaluator jexlExp = (JexlExpressionEvaluator) transformer.getTransformationConfig().getExpressionEvaluator();
                jexlExp.setJexlEngine(new JexlBuilder().namespaces(customFunctions).create());
            }
            // The whole context map, custom functions included, is wrapped as the JXLS context.
            jxlsHelper.processTemplate(new Context(context), transformer);
        } catch (Throwable e) {
            // Any Throwable, errors included, is rethrown wrapped in a checked Exception.
            throw new Exception(e);
        } finally {
            // Output is closed before input, and both closes run even when opening or processing
            // failed.
            IoUtils.close(outputStream);
            IoUtils.close(inputStream);
        }
    }
}
