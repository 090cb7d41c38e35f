/*
 * Holds one vCard as a string and serves it on GET: sendContent writes it as UTF-8 bytes, and
 * clone carries the text into a copy under another parent folder.
 */
package com.inet.xportal.calendar.resource;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.bradmcevoy.http.Range;

/**
 * The CardDAV contact that CResourceFactory builds ("<user>.vcf"): a vCard text a GET reads.
 */
public class CContact extends CResource {

	/**
	 * Starts empty, so a card never given data sends zero bytes.
	 */
	private String data = "";

	public CContact(CFolderResource parent, String name) {
		super(parent, name);
	}

	public void setData(String data) {
		this.data = data;
	}

	@Override
	protected Object clone(CFolderResource repository) {
		CContact copy = new CContact(repository, name);
		copy.setData(data);
		return copy;
	}

	@Override
	public void sendContent(OutputStream out, Range range, Map<String, String> params, String contentType) throws IOException {
		// Range, params and contentType are ignored; the whole text is written every time.
		out.write(data.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public String getContentType(String accepts) {
		return "text/vcard";
	}
}
