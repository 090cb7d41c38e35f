/*
 * Converts HTML to PDF bytes with openhtmltopdf. toPDF collects the drawer classes from
 * drawClazzs, and generatePDF configures a builder with bidirectional text, SVG and MathML support
 * and fixed JAXP implementations. It also installs a drawer factory holding one instance per
 * drawer class, each built with the caller's params, and a URI resolver that rewrites
 * profile-photo and context-relative links. Only after this setup does the callback supply the
 * HTML, and the renderer then lays out the document and writes it to memory. The same params map
 * is shared by all drawers and by the resolver.
 */
package com.inet.xportal.openhtml.utils;

import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.openhtml.CloudFSObjectDrawer;
import com.inet.xportal.openhtml.dataservice.Html2PDFAbstraction;
import com.inet.xportal.web.annotation.ObjectDrawerAnnotation;
import com.inet.xportal.web.cache.ServiceScanManager;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.util.ClazzUtils;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.openhtmltopdf.bidi.support.ICUBidiReorderer;
import com.openhtmltopdf.bidi.support.ICUBidiSplitter;
import com.openhtmltopdf.extend.FSUriResolver;
import com.openhtmltopdf.mathmlsupport.MathMLDrawer;
import com.openhtmltopdf.objects.StandardObjectDrawerFactory;
import com.openhtmltopdf.outputdevice.helper.BaseRendererBuilder;
import com.openhtmltopdf.pdfboxout.PdfBoxRenderer;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import com.openhtmltopdf.svgsupport.BatikSVGDrawer;
import com.openhtmltopdf.swing.NaiveUserAgent;
import com.inet.xportal.web.util.ImageScaleUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * <p>
 * Html2PDFUtil class.
 * </p>
 *
 *
 */
public class Html2PDFUtil {

    /**
     * Get object drawer' instance.
     *
     * @param clazz
     *            The object drawer.
     * @param params
     *            The parameters.
     * @return The instance of object drawer.
     */
    public static CloudFSObjectDrawer fsobjectInstance(Class<?> clazz, Map<String, Object> params) {
        // Shiro's ClassUtils looks up the constructor by the runtime class of params. For the
        // drawers here, whose constructors take a HashMap, params must therefore be a HashMap, not
        // another Map type.
        return (CloudFSObjectDrawer) ClassUtils.newInstance(clazz, new Object[] { params });
    }

    /**
     * Get all the fs object drawer classes.
     * <p>
     *
     * @return The list of object drawer classes.
     */
    public static List<Class<?>> drawClazzs() {
        ServiceScanManager.IServiceMatched matched = new ServiceScanManager.IServiceMatched() {
            @Override
            public boolean serviceMatched(Class<?> clazz) {
                // A class is accepted only if it carries ObjectDrawerAnnotation and also extends
                // CloudFSObjectDrawer. A class with just one of the two is skipped.
                return clazz.isAnnotationPresent(ObjectDrawerAnnotation.class) && ClazzUtils.isExtendedFrom(clazz, CloudFSObjectDrawer.class);
            }
        };
        return ServiceScanManager.INSTANCE.<Class<?>> scan(Html2PDFAbstraction.class.getName(), ObjectDrawerAnnotation.class.getName(), matched);
    }

    /**
     * <p>
     * toPDF.
     * </p>
     *
     * @param html
     *            The html.
     * @return a byte[] object.
     * @throws IOException An IO error.
     */
    public static byte[] toPDF(final String html) throws IOException {
        // Uses no SSL and an empty HashMap. Profile photos then fall back to the current
        // principal, and protocol-relative avatar paths get http.
        return toPDF(false, new HashMap<String, Object>(), html);
    }

    /**
     * <p>
     * toPDF.
     * </p>
     *
     * @param isSSL
     *            The ssl request.
     * @param params
     *            The parameters.
     * @param html
     *            The html.
     * @return a byte[] object.
     * @throws IOException An exception if failed.
     */
    public static byte[] toPDF(boolean isSSL, final Map<String, Object> params, final String html) throws IOException {
        // The drawer classes are scanned again on every call.
        List<Class<?>> clazzs = drawClazzs();
        return generatePDF(clazzs, isSSL, params, new ICallableWithPdfBuilder() {
            @Override
            public void apply(PdfRendererBuilder builder) {
                builder.useFastMode();
                // The base URL is the code-source location of this anonymous class, so relative
                // links that the custom resolver leaves relative are resolved against that
                // location.
                builder.withHtmlContent(html, getClass().getProtectionDomain().getCodeSource().getLocation().toString());
            }
        });
    }

    /**
     * Generate PDF.
     *
     * @param clazzs
     *            The object drawer classes.
     * @param isSSL
     *            The ssl request.
     * @param params
     *            The parameters.
     * @param renderer
     *            The callback that configures the builder.
     * @return The bytes of PDF.
     * @throws IOException An IO error.
     */
    private static byte[] generatePDF(List<Class<?>> clazzs, final boolean isSSL, final Map<String, Object> params, ICallableWithPdfBuilder renderer) throws IOException {
        PdfRendererBuilder builder = new PdfRendererBuilder();

        // ICU splits and reorders mixed-direction text, and paragraphs without a stated direction
        // default to left-to-right.
        builder.useUnicodeBidiSplitter(new ICUBidiSplitter.ICUBidiSplitterFactory());
        builder.useUnicodeBidiReorderer(new ICUBidiReorderer());
        builder.defaultTextDirection(BaseRendererBuilder.TextDirection.LTR);

        builder.useSVGDrawer(new BatikSVGDrawer());
        builder.useMathMLDrawer(new MathMLDrawer());

        // The JDK's built-in XSLT and DOM parser implementations are named explicitly, so the
        // builder uses them and not whichever implementations the classpath provides.
        builder.useTransformerFactoryImplementationClass("com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
        builder.useDocumentBuilderFactoryImplementationClass("com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");

        StandardObjectDrawerFactory drawerFactory = new StandardObjectDrawerFactory();
        // A null or empty list installs the factory without any of these drawers.
        if (!CollectionUtils.isEmpty(clazzs)) {
            for (Class<?> clazz : clazzs) {
                ObjectDrawerAnnotation drawerAnnotation = clazz.getAnnotation(ObjectDrawerAnnotation.class);
                // The annotation name is the object type that an object element must carry to
                // reach this drawer, for example fscloud/qrcode as FSObjectDrawerTag writes it.
                // Every drawer receives the same params map.
                drawerFactory.registerDrawer(drawerAnnotation.name(), fsobjectInstance(clazz, params));
            }
        }

        builder.useObjectDrawerFactory(drawerFactory);
        builder.useUriResolver(new FSUriResolver() {
            @Override
            public String resolveURI(String base, String val) {
                // An empty reference resolves to null.
                if (val == null || val.isEmpty()) {
                    return null;
                }
                // Inline base64 images are returned unchanged, so they are never parsed as URIs.
                if (ImageScaleUtil.isEmbeddedBase64Image(val)) {
                    return val;
                }
                try {
                    URI uri = null;
                    // For profile photos, the user code comes from params, or else from the
                    // current principal.
                    if (val.contains("/system/userprofile/photo")) {
                        String usercode = XParamUtils.getString("usercode", params);
                        if (!StringUtils.hasLength(usercode)) {
                            usercode = SecurityUtil.getPrincipal();
                        }
                        if (ConfigureLoader.INSTANCE.fileserver()) {
                            String avatarPath = SiteProfileUtil.avataPath(usercode, ".jpeg");
                            if (avatarPath.startsWith("//")) {
                                return isSSL ? ("https:" + avatarPath) : ("http:" + avatarPath);
                            }
                            return avatarPath;
                        }
                        // Without a file server, the photo is fetched from this site's photo
                        // action, using the domain path, the web context and the URI extension.
                        uri = new URI(
                            WebContext.INSTANCE.cache().getDomainPath() + "/" + WebContext.INSTANCE.cache().getWebContext() + "/system/userprofile/photo"
                                + XUriManager.INSTANCE.getExtension() + "?usercode=" + usercode);
                    } else {
                        // A path under the web context is made absolute with the domain path. For
                        // example, with context portal, /portal/img/a.png becomes the domain path
                        // followed by /portal/img/a.png.
                        if (val.startsWith("/" + WebContext.INSTANCE.cache().getWebContext() + "/")) {
                            uri = new URI(WebContext.INSTANCE.cache().getDomainPath() + val);
                        } else {
                            uri = new URI(val);
                        }
                    }
                    // Absolute results are returned as they are. Relative ones are resolved
                    // against the base by openhtmltopdf's default resolver, using the original
                    // value.
                    if (uri.isAbsolute()) {
                        return uri.toString();
                    } else {
                        return new NaiveUserAgent.DefaultUriResolver().resolveURI(base, val);
                    }
                } catch (URISyntaxException e) {
                    // A malformed URI yields null, so that resource gets no resolved address.
                    return null;
                }
            }
        });
        java.io.ByteArrayOutputStream os = null;
        PdfBoxRenderer render = null;
        try {
            os = new ByteArrayOutputStream();
            // The output stream is set first, and the callback then adds the HTML on top of the
            // shared configuration. layout must run before createPDF, and the bytes are read only
            // after createPDF has written them.
            builder.toStream(os);
            renderer.apply(builder);
            render = builder.buildPdfRenderer();
            render.layout();
            render.createPDF();
            return os.toByteArray();
        } catch (Exception e) {
            // Every failure, including one thrown by the callback, reaches the caller as an
            // IOException.
            throw new IOException(e);
        } finally {
            // The renderer is closed before the stream it writes to.
            IOUtils.closeQuietly(render);
            IOUtils.closeQuietly(os);
        }
    }

    /**
     * <p>
     * ICallableWithPdfBuilder interface.
     * </p>
     *
     *
     */
    interface ICallableWithPdfBuilder {

        /**
         * <p>
         * apply.
         * </p>
         *
         * @param builder
         *            The pdf internal builder.
         */
        void apply(PdfRendererBuilder builder);
    }
}
