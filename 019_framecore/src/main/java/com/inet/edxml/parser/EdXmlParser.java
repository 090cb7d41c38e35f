/*
 * Rebuilds an Ed from an XML stream in one pass. The stream is parsed into a DOM and the root name
 * is checked; then the message header and each attachment are read with the helpers first,
 * children, text and attribute. A missing element or attribute comes back as null rather than an
 * error, so fields the builder left out stay null. Failures surface as IOException with the cause
 * kept, except a non-numeric Type, which throws NumberFormatException.
 */
package com.inet.edxml.parser;

import com.inet.edxml.Ed;
import com.inet.edxml.attachment.Attachment;
import com.inet.edxml.builder.EdXmlBuilder;
import com.inet.edxml.header.Code;
import com.inet.edxml.header.DocumentType;
import com.inet.edxml.header.Header;
import com.inet.edxml.header.MessageHeader;
import com.inet.edxml.header.Organization;
import com.inet.edxml.header.OtherInfo;
import com.inet.edxml.header.PromulgationInfo;
import com.inet.edxml.header.SignerInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads an ed.xml package written by EdXmlBuilder. Each attachment is decoded into a temporary
 * file, which the caller deletes when done.
 */
public final class EdXmlParser {

    private EdXmlParser() {
    }

    public static Ed parse(InputStream input) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            // Rejects any document with a DOCTYPE declaration, reported as "not well formed";
            // together with secure processing, this keeps external entities from being loaded.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            doc = factory.newDocumentBuilder().parse(input);
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IOException("ed.xml is not well formed", ex);
        }
        Element envelope = doc.getDocumentElement();
        // The factory is not namespace aware, so getNodeName is the name as written, and a root
        // with a prefix fails this check.
        if (!EdXmlBuilder.ENVELOPE.equals(envelope.getNodeName())) {
            throw new IOException("Not an ed.xml package: " + envelope.getNodeName());
        }
        Ed ed = new Ed();
        Element header = first(envelope, EdXmlBuilder.HEADER);
        // A header with no MessageHeader, or no header at all, leaves the Ed's header null.
        Element mh = header == null ? null : first(header, EdXmlBuilder.MESSAGE_HEADER);
        if (mh != null) {
            MessageHeader message = new MessageHeader();
            message.setFrom(organization(first(mh, EdXmlBuilder.FROM)));
            for (Element to : children(mh, EdXmlBuilder.TO)) {
                message.addTo(organization(to));
            }
            Element code = first(mh, "Code");
            if (code != null) {
                message.setCode(new Code(text(code, "CodeNumber"), text(code, "CodeNotation")));
            }
            Element type = first(mh, "DocumentType");
            if (type != null) {
                String index = text(type, "Type");
                // A missing Type becomes 0; the text is trimmed first, so " 3 " parses as 3, while
                // non-numeric text throws NumberFormatException out of parse.
                message.setDocumentType(new DocumentType(index == null ? 0 : Integer.parseInt(index.trim()), text(type, "TypeName")));
            }
            Element other = first(mh, "OtherInfo");
            if (other != null) {
                OtherInfo info = new OtherInfo();
                info.setReferenceCodes(text(other, "ReferenceCodes"));
                info.setReplyFors(text(other, "ReplyFors"));
                message.setOtherInfo(info);
            }
            message.setSubject(text(mh, EdXmlBuilder.SUBJECT));
            message.setApplicationType(text(mh, EdXmlBuilder.APPLICATION_TYPE));
            Element signer = first(mh, EdXmlBuilder.SIGNER);
            if (signer != null) {
                message.setSignerInfo(new SignerInfo(text(signer, "Competence"), text(signer, "Position"),
                        text(signer, "FullName")));
            }
            Element promulgation = first(mh, EdXmlBuilder.PROMULGATION);
            if (promulgation != null) {
                PromulgationInfo info = new PromulgationInfo();
                info.setPlace(text(promulgation, "Place"));
                String date = text(promulgation, "PromulgationDate");
                if (date != null) {
                    try {
                        // Uses the builder's pattern on a new instance; text that does not match
                        // it, for example one lacking the zone offset, is reported as an
                        // IOException naming the text.
                        info.setPromulgationDate(new SimpleDateFormat(EdXmlBuilder.DATE_FORMAT).parse(date));
                    } catch (java.text.ParseException ex) {
                        throw new IOException("Bad promulgation date " + date, ex);
                    }
                }
                message.setPromulgationInfo(info);
            }
            ed.setHeader(new Header(message));
        }
        Element body = first(envelope, EdXmlBuilder.BODY);
        if (body != null) {
            for (Element e : children(body, EdXmlBuilder.ATTACHMENT)) {
                Attachment attachment = new Attachment();
                attachment.setContentId(attribute(e, "ContentId"));
                attachment.setName(attribute(e, "Name"));
                attachment.setFieldName(attribute(e, "FieldName"));
                attachment.setMimeType(attribute(e, "MimeType"));
                attachment.setFormat(attribute(e, "Format"));
                // Each attachment gets its own file in the default temporary directory, separate
                // from the directory that build writes to.
                File content = File.createTempFile("edatt", ".bin");
                // The MIME decoder accepts both the builder's unbroken Base64 and text wrapped
                // over lines, and trim drops the surrounding whitespace; an empty element yields
                // an empty file.
                Files.write(content.toPath(), Base64.getMimeDecoder().decode(e.getTextContent().trim()));
                attachment.setContent(content);
                // Adds to the list the no-arg Ed constructor created, so attachments keep document
                // order.
                ed.getAttachments().add(attachment);
            }
        }
        return ed;
    }

    private static Organization organization(Element e) {
        if (e == null) {
            return null;
        }
        return new Organization(text(e, "OrganId"), text(e, "OrganizationInCharge"), text(e, "OrganName"),
                text(e, "OrganAdd"), text(e, "Email"), text(e, "Telephone"), text(e, "Fax"), text(e, "Website"));
    }

    private static String attribute(Element e, String name) {
        // hasAttribute is checked because getAttribute returns an empty string for a missing
        // attribute; checking first keeps a missing attribute null, matching what the builder
        // skipped.
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    private static String text(Element parent, String name) {
        Element e = first(parent, name);
        // getTextContent joins all the text under the element, so surrounding whitespace is kept
        // as written.
        return e == null ? null : e.getTextContent();
    }

    /**
     * Looks only at direct children and returns the first match in document order, so a nested
     * element of the same name is not found and later duplicates are ignored.
     */
    private static Element first(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    /**
     * Collects every direct child with the name, in document order; an empty list means none was
     * found, so loops over it do nothing.
     */
    private static java.util.List<Element> children(Element parent, String name) {
        java.util.List<Element> list = new java.util.ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element && name.equals(n.getNodeName())) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
