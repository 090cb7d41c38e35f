package com.inet.xportal.protocol.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * One SOAP call: the request template is posted to the service URL with its SOAP action, and the
 * text of the result element is returned. In the template, an element whose text is a key of the
 * request map gets the map's value as its text (the value is put in as it is, so it may carry
 * elements of its own).
 */
public class SoapConfig {
	private static final Logger logger = LoggerFactory.getLogger(SoapConfig.class);

	private String asmxUrl;
	private String action;
	private String method = "POST";
	private String xmlRequest;
	private String tagResult;

	/**
	 * The text of the result element of the answer, or null when the call or the answer fails.
	 */
	public String getStringResult(Map<String, ?> params) {
		String request = xmlRequest == null ? "" : xmlRequest;
		if (params != null) {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				String value = entry.getValue() == null ? "" : entry.getValue().toString();
				request = request.replace(">" + entry.getKey() + "<", ">" + value + "<");
			}
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(asmxUrl).openConnection();
			conn.setRequestMethod(method);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			if (action != null) {
				conn.setRequestProperty("SOAPAction", action);
			}
			byte[] body = request.getBytes(StandardCharsets.UTF_8);
			conn.setRequestProperty("Content-Length", String.valueOf(body.length));
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
			int status = conn.getResponseCode();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
				if (in != null) {
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						answer.write(buf, 0, n);
					}
				}
			}
			logger.debug("SOAP {} answered {}", action, status);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(answer.toByteArray()));
			NodeList nodes = doc.getElementsByTagNameNS("*", tagResult);
			if (nodes.getLength() == 0) {
				nodes = doc.getElementsByTagName(tagResult);
			}
			return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
		} catch (Exception ex) {
			logger.warn("SOAP call {} to {} failed", action, asmxUrl, ex);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public void setAsmxUrl(String asmxUrl) {
		this.asmxUrl = asmxUrl;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setXmlRequest(String xmlRequest) {
		this.xmlRequest = xmlRequest;
	}

	public void setTagResult(String tagResult) {
		this.tagResult = tagResult;
	}
}
