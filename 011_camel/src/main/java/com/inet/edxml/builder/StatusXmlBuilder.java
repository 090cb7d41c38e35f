/*
 * Builds a DOM of envelope, header and body elements, writes it to a temp file in the given
 * directory, and wraps that file in a Content. The header gets an empty Status element only when a
 * status with a header is given; the StatusHeader's own contents are not written out.
 */
package com.inet.edxml.builder;

import com.inet.edxml.Content;
import com.inet.edxml.Status;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes an ed.xml status message: the envelope of EdXmlBuilder with a status header and an empty
 * body.
 */
public final class StatusXmlBuilder {

    public static final String STATUS = "Status";

    private StatusXmlBuilder() {
    }

    /**
     * Writes the status message into a new file of the directory and returns it as the content.
     */
    public static Content build(Status status, String directory) throws BuildException {
        // Any failure, from parser setup to file creation or transform, is rethrown as
        // BuildException with the cause kept.
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element envelope = doc.createElement(EdXmlBuilder.ENVELOPE);
            doc.appendChild(envelope);
            Element header = doc.createElement(EdXmlBuilder.HEADER);
            envelope.appendChild(header);
            // A null status or a status without header yields an envelope whose header element is
            // empty.
            if (status != null && status.getHeader() != null) {
                header.appendChild(doc.createElement(STATUS));
            }
            envelope.appendChild(doc.createElement(EdXmlBuilder.BODY));
            // createTempFile puts a unique part between prefix and suffix, so repeated calls do
            // not overwrite each other; the directory must already exist or an IOException ends up
            // as BuildException.
            File out = File.createTempFile("status", ".xml", new File(directory));
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(doc), new StreamResult(out));
            Content content = new Content();
            content.setContent(out);
            return content;
        } catch (Exception ex) {
            throw new BuildException("status ed.xml build fail", ex);
        }
    }
}
