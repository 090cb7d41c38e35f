/*
 * Provides one shared DOM Load and Save implementation, looked up from the registry on first use,
 * and uses it to parse XML strings into documents and to write documents to byte streams. A failed
 * lookup is rethrown as XMLException. Each parse and serialize call makes a fresh parser or
 * serializer, so only the implementation is shared.
 */
package com.inet.xportal.xml;

import com.inet.xportal.exception.XMLException;

import java.io.OutputStream;

import org.apache.xerces.dom.DOMInputImpl;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSParser;
import org.w3c.dom.ls.LSSerializer;

/**
 * <h1>逻辑处理代码块：XML工厂处理FACTORY</h1>
 *
 */
public class XMLFactory {
	// 采用LS进行XML的处理
	private static XMLFactory instance = null;
	private DOMImplementationLS docFactory;
	
	private XMLFactory() throws XMLException {
		try {
			docFactory = (DOMImplementationLS) DOMImplementationRegistry.newInstance().getDOMImplementation("LS");
		} catch (ClassCastException e) {
			throw new XMLException(e);
		} catch (ClassNotFoundException e) {
			throw new XMLException(e);
		} catch (InstantiationException e) {
			throw new XMLException(e);
		} catch (IllegalAccessException e) {
			throw new XMLException(e);
		}
	}
	
	public static XMLFactory getInstance() throws XMLException {
		// Created on the first call and reused afterwards; a failed lookup leaves instance null,
		// so the next call tries again.
		if (instance == null) {
			instance = new XMLFactory();
		}
		return instance;
	}
	
	public Document getFactory(String xml) {
		// Synchronous mode makes parse return the finished document; the null schema type leaves
		// it unset.
		LSParser parser = docFactory.createLSParser(DOMImplementationLS.MODE_SYNCHRONOUS, null/** ns schema */
		);
		// do not resolve external entities or load external DTDs
		DOMConfiguration config = parser.getDomConfig();
		String[] unsafeFeatures = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : unsafeFeatures) {
			// Each feature is switched off only when the parser accepts it; a feature it does not
			// know stays at its default.
			if (config.canSetParameter(feature, Boolean.FALSE)) {
				config.setParameter(feature, Boolean.FALSE);
			}
		}
		// create XML InputStream
		LSInput lsInput = new DOMInputImpl();
		// The string is passed to the parser as character data, so no byte decoding takes place.
		lsInput.setStringData(xml);
		return parser.parse(lsInput);
	}
	
	public void serialize(Document doc, OutputStream os) {
		// 序列化接口处理
		LSSerializer xmlSerializer = docFactory.createLSSerializer();
		LSOutput lsOutput = docFactory.createLSOutput();
		lsOutput.setByteStream(os);
		xmlSerializer.write(doc, lsOutput);
	}
	
}
