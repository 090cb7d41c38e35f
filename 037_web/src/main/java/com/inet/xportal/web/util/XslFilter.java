package com.inet.xportal.web.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.ContentHandler;

/**
 * A xslt helper class
 *
 */
public final class XslFilter {

    private static final TransformerFactory factory = TransformerFactory.newInstance();

    private static final TransformerFactory transFact = TransformerFactory.newInstance();

    private static final Logger log = LoggerFactory.getLogger(XslFilter.class);

    /**
     * Get the sax transformer factory
     *
     * @return a SAXTransformerFactory
     */
    public static SAXTransformerFactory saxTransform() {
        // The cast holds only while the implementation chosen by TransformerFactory.newInstance()
        // is also a SAXTransformerFactory; otherwise this throws ClassCastException.
        return (SAXTransformerFactory) transFact;
    }

    /**
     * Get the basic transformer factory.
     *
     * @return a TransformerFactory
     */
    public static TransformerFactory factory() {
        return factory;
    }

    /**
     * Establish a data flow path from SAX events to the to this transform.
     * <p/>
     * Streaming XSLT from handler
     *
     * @param handler the content handler receiving the transformed output
     * @param xslt stream
     * @return the transform contenthandler
     * @throws IOException if xml error
     */
    public ContentHandler xsl(ContentHandler handler, InputStream xslt) throws IOException {
        try {
            Source xslSource = new StreamSource(xslt);
            // The stylesheet is compiled by one factory and the handler is built by the other;
            // both are created by newInstance when the class loads.
            Templates templates = factory().newTemplates(xslSource);
            SAXTransformerFactory transformFactory = saxTransform();
            TransformerHandler th = transformFactory.newTransformerHandler(templates);
            // Transformed output goes to the caller's handler; the returned handler is where the
            // caller sends the source document's SAX events.
            th.setResult(new SAXResult(handler));

            return th;
        } catch (TransformerConfigurationException e) {
            log.warn("TransformerConfigurationException", e);
        } catch (IllegalArgumentException e) {
            log.warn("IllegalArgumentException", e);
        } catch (TransformerFactoryConfigurationError e) {
            log.warn("TransformerFactoryConfigurationError", e);
        }
        // Each caught failure is logged and then ends here, so callers get either a working
        // handler or an IllegalStateException, never null.
        throw new IllegalStateException("Can't transform xml.");
    }
}
