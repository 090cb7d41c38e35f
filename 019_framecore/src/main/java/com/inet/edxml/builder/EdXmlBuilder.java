/*
 * Turns an Ed into an XML file in one pass. build first makes the whole DOM tree in memory,
 * message header first and then attachments, and only after that creates the output file and
 * serializes the tree as UTF-8. The helpers child, text, attribute and organization add nodes and
 * skip any null value, so absent fields leave no trace in the output. The element names are public
 * constants that EdXmlParser reads the same tree with, so a rename here changes both sides.
 */
package com.inet.edxml.builder;

import com.inet.edxml.Content;
import com.inet.edxml.Ed;
import com.inet.edxml.attachment.Attachment;
import com.inet.edxml.header.MessageHeader;
import com.inet.edxml.header.Organization;
import com.inet.edxml.header.PromulgationInfo;
import com.inet.edxml.header.SignerInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes an ed.xml package: an envelope with the message header (sender, receivers, code, type,
 * other info, subject, application type, signer, promulgation) and a body with each attachment,
 * Base64 encoded.
 * EdXmlParser reads the same layout back.
 */
public final class EdXmlBuilder {

    /**
     * Element names shared with EdXmlParser; names used only inside one element, such as
     * CodeNumber, are literals in both classes and must be kept matching by hand.
     */
    public static final String ENVELOPE = "edXMLEnvelope";
    public static final String HEADER = "edXMLHeader";
    public static final String MESSAGE_HEADER = "MessageHeader";
    public static final String FROM = "From";
    public static final String TO = "To";
    public static final String SUBJECT = "Subject";
    public static final String APPLICATION_TYPE = "ApplicationType";
    public static final String SIGNER = "SignerInfo";
    public static final String PROMULGATION = "PromulgationInfo";
    public static final String BODY = "edXMLBody";
    public static final String ATTACHMENT = "Attachment";
    /**
     * Pattern used to write and read PromulgationDate; Z writes the zone as a numeric offset such
     * as +0700, which the parser's Z accepts.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private EdXmlBuilder() {
    }

    /**
     * Writes the package into a new file of the directory and returns it as the content.
     */
    public static Content build(Ed ed, String directory) throws IOException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element envelope = doc.createElement(ENVELOPE);
            doc.appendChild(envelope);
            // The header element is written even when there is no message header, leaving an empty
            // edXMLHeader that the parser reads back as an Ed with a null header.
            Element header = child(doc, envelope, HEADER);
            MessageHeader message = ed.getHeader() == null ? null : ed.getHeader().getMessageHeader();
            if (message != null) {
                Element mh = child(doc, header, MESSAGE_HEADER);
                organization(doc, mh, FROM, message.getFrom());
                // toes can be null after setToes(null), hence the check; each receiver becomes its
                // own To element in list order, and organization skips null entries.
                if (message.getToes() != null) {
                    for (Organization to : message.getToes()) {
                        organization(doc, mh, TO, to);
                    }
                }
                if (message.getCode() != null) {
                    Element e = child(doc, mh, "Code");
                    text(doc, e, "CodeNumber", message.getCode().getCodeNumber());
                    text(doc, e, "CodeNotation", message.getCode().getCodeNotation());
                }
                if (message.getDocumentType() != null) {
                    Element e = child(doc, mh, "DocumentType");
                    // The int type is always written, so a DocumentType left at its default comes
                    // out as Type 0.
                    text(doc, e, "Type", String.valueOf(message.getDocumentType().getType()));
                    text(doc, e, "TypeName", message.getDocumentType().getTypeName());
                }
                if (message.getOtherInfo() != null) {
                    Element e = child(doc, mh, "OtherInfo");
                    text(doc, e, "ReferenceCodes", message.getOtherInfo().getReferenceCodes());
                    text(doc, e, "ReplyFors", message.getOtherInfo().getReplyFors());
                }
                text(doc, mh, SUBJECT, message.getSubject());
                text(doc, mh, APPLICATION_TYPE, message.getApplicationType());
                SignerInfo signer = message.getSignerInfo();
                if (signer != null) {
                    Element e = child(doc, mh, SIGNER);
                    text(doc, e, "Competence", signer.getCompetence());
                    text(doc, e, "Position", signer.getPosition());
                    text(doc, e, "FullName", signer.getFullName());
                }
                PromulgationInfo promulgation = message.getPromulgationInfo();
                if (promulgation != null) {
                    Element e = child(doc, mh, PROMULGATION);
                    text(doc, e, "Place", promulgation.getPlace());
                    if (promulgation.getPromulgationDate() != null) {
                        // A SimpleDateFormat holds mutable state, so a new instance per call
                        // avoids sharing one across threads.
                        text(doc, e, "PromulgationDate",
                                new SimpleDateFormat(DATE_FORMAT).format(promulgation.getPromulgationDate()));
                    }
                }
            }
            Element body = child(doc, envelope, BODY);
            if (ed.getAttachments() != null) {
                for (Attachment attachment : ed.getAttachments()) {
                    Element e = child(doc, body, ATTACHMENT);
                    attribute(e, "ContentId", attachment.getContentId());
                    attribute(e, "Name", attachment.getName());
                    attribute(e, "FieldName", attachment.getFieldName());
                    attribute(e, "MimeType", attachment.getMimeType());
                    attribute(e, "Format", attachment.getFormat());
                    // Reads the whole attachment file into memory and encodes it with the basic
                    // encoder, which adds no line breaks; a read failure ends build with that
                    // IOException before any output file exists.
                    e.setTextContent(Base64.getEncoder().encodeToString(Files.readAllBytes(attachment.getContent().toPath())));
                }
            }
            // createTempFile adds a random part to the name, so builds into the same directory do
            // not overwrite each other; the directory must already exist, or this throws
            // IOException.
            File out = File.createTempFile("edxml", ".xml", new File(directory));
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(doc), new StreamResult(out));
            Content content = new Content();
            content.setContent(out);
            return content;
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IOException("ed.xml build fail", ex);
        }
    }

    private static Element child(Document doc, Element parent, String name) {
        Element e = doc.createElement(name);
        parent.appendChild(e);
        return e;
    }

    /**
     * Adds the child only for a non-null value; an empty string still yields an empty element,
     * which the parser reads back as an empty string.
     */
    private static void text(Document doc, Element parent, String name, String value) {
        if (value != null) {
            child(doc, parent, name).setTextContent(value);
        }
    }

    private static void attribute(Element e, String name, String value) {
        if (value != null) {
            e.setAttribute(name, value);
        }
    }

    /**
     * A null organization writes nothing, so a missing sender leaves no From element and the
     * parser returns a null from.
     */
    private static void organization(Document doc, Element parent, String name, Organization org) {
        if (org == null) {
            return;
        }
        Element e = child(doc, parent, name);
        text(doc, e, "OrganId", org.getOrganId());
        text(doc, e, "OrganizationInCharge", org.getOrganizationInCharge());
        text(doc, e, "OrganName", org.getOrganName());
        text(doc, e, "OrganAdd", org.getOrganAdd());
        text(doc, e, "Email", org.getEmail());
        text(doc, e, "Telephone", org.getTelephone());
        text(doc, e, "Fax", org.getFax());
        text(doc, e, "Website", org.getWebsite());
    }
}
