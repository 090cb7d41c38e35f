// Stand-in for com.tomicalab.mobileid.datatype.DTBS of the Mobile-ID SDK (vendor jar, not served by
// any registry): the data to be signed, with its encoding and MIME type.
package com.tomicalab.mobileid.datatype;

public class DTBS {

	private final byte[] data;
	private final String encoding;
	private final String mimeType;

	public DTBS(byte[] data, String encoding, String mimeType) {
		this.data = data;
		this.encoding = encoding;
		this.mimeType = mimeType;
	}
}
