/*
 * Plain holder with no logic: nothing here makes uri and base64Value exclusive, or checks that
 * encoding and valueType match the inline data.
 */
package com.inet.xportal.calendar.data;

/**
 * Attachment read from an ATTACH property: an URI or an inline base64 value.
 */
public class CalAttachment {

	private String uri;
	/**
	 * Hold the text of the ATTACH parameters FMTTYPE (media type), ENCODING and VALUE, in field
	 * order.
	 */
	private String fmtType;
	private String encoding;
	private String valueType;
	private String base64Value;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getFmtType() {
		return fmtType;
	}

	public void setFmtType(String fmtType) {
		this.fmtType = fmtType;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public String getBase64Value() {
		return base64Value;
	}

	public void setBase64Value(String base64Value) {
		this.base64Value = base64Value;
	}

}
