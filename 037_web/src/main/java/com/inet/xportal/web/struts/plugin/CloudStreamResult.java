package com.inet.xportal.web.struts.plugin;

import com.inet.xportal.web.annotation.XPortalPluginResult;

import java.io.InputStream;

/**
 * CloudStreanResult is used to load file and send the file to client site. In
 * order to work properly, It requires a struts definition for result [snippet
 * below]. The result needs to apply to any action classes. It is not depended
 * to namespace. <code>
 * &lt;result name="stream" type="stream"&gt;<br />
 * 		&lt;param name="contentType"&gt;application/octet-stream&lt;/param&gt;<br />
 * 		&lt;param name="inputName"&gt;attachedFile&lt;/param&gt;<br />
 * 		&lt;param name="bufferSize"&gt;1024&lt;/param&gt;<br />
 * 		&lt;param name="contentDisposition"&gt;attachment;filename="${attachedFileFileName}"&lt;/param&gt;<br />
 * &lt;/result&gt;<br />
 * </code> &lt;param name="inputName"&gt;attachedFile&lt;/param&gt; refers to a
 * file object or a file stream. The content type is force to stream.
 * contentDisposition parameter is required in order to open download dialog at
 * client site.
 */
@XPortalPluginResult(name = "stream")
public class CloudStreamResult extends CloudStreamBase {

	private static final long serialVersionUID = 7584414818010937773L;

	/**
	 * Constructs a new CloudStreamResult.
	 */
	public CloudStreamResult() {
		// Registered as result type "stream". Input lookup, signal fallback and stream closing all
		// come from CloudStreamBase.
		super();
	}

	/**
	 * Constructs a new CloudStreamResult with given input stream as the file.
	 *
	 * @param in input stream of file
	 */
	public CloudStreamResult(final InputStream in) {
		// The given stream takes precedence over the inputName lookup. It is closed once the
		// result has run.
		super(in);
	}

}
