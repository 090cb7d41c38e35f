/*
 * Extends MessageKey with a source text that is fixed at construction.
 */
package com.inet.xportal.nosql.web.data;

import com.inet.xportal.nosql.web.model.MessageKey;

public class MessageKeyDTO extends MessageKey {

	private final String srcText;

	/**
	 * Copies uuid, group, message key, language and text from mkey into this instance. A null mkey
	 * throws NullPointerException.
	 */
	public MessageKeyDTO(final MessageKey mkey, final String srcText) {
		super();
		this.srcText = srcText;
		setUuid(mkey.getUuid());
		setGroup(mkey.getGroup());
		setMessageKey(mkey.getMessageKey());
		setLanguage(mkey.getLanguage());
		setText(mkey.getText());
	}

	public String getSrcText() {
		return srcText;
	}

}
