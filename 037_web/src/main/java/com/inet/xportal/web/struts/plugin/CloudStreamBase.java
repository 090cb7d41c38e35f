package com.inet.xportal.web.struts.plugin;

import com.inet.xportal.web.data.FileServerSignal;
import com.inet.xportal.web.data.FileStreamSignal;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.opensymphony.xwork2.ActionInvocation;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;
import org.apache.struts2.StrutsStatics;
import org.apache.struts2.result.StreamResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CloudStreamBase is advanced Struts result used to send a file. The file can
 * be local file (fileInputStream) or server url. <br />
 * below is the example; <br />
 * <code>
 * &lt;result name="streamError" type="stream"&gt;<br/>
 *     &lt;param name="contentType"&gt;image/jpeg&lt;/param&gt;<br/>
 *      &lt;param name="inputName"&gt;inputStream&lt;/param&gt;<br/>
 * &lt;/result&gt;<br/>
 * </code> <br />
 * If the inputStream has no data, the CloudStreamBase will look up an
 * implemented interface from the value stack and its context to found the
 * image (file) location.
 * <ul> <li>FileServerSignal : this interface is used to get uuid as file
 * path</li> <li>FileStreamSignal :this interface is used to get inputstream as
 * a file. This interface sets all needed properties in runtime state.</li>
 * </ul>
 * <br /> <code>
 * final FileServerSignal signal = new FileServerSignal() {<br />
 *     @Override<br />
 *     public String getUuid() {<br />
 * 		 //get a key string [http,https]://[local-server]:[port]/[key]<br />
 *         return keyPath;<br />
 *     }<br />
 * };<br />
 * ServletActionContext.getRequest().getSession().setAttribute("MyValue", signal);<br />
 * </code>
 *
 * The class will automatically get Context type and stream data as byte in
 * FileStreamSignal #apply method . <br />
 * <code>
 * final FileStreamSignal signal = new FileStreamSignal() {<br />
 *     @Override<br />
 *     public boolean apply(final OutputStream out) {<br />
 *     		 //get byte from a file input stream.<br />
 *     		 //here is a pseudo code.<br />
 *     		 byte[] result = new Class().getBytes();<br />
 *     		 int len = result.length;<br />
 *           for (int i = 0; i < len; i++) {<br />
 *               out.write(result[i]);<br />
 *           }<br />
 *           return true;<br/>
 *     }<br />
 * };<br />
 * ServletActionContext.getRequest().getSession().setAttribute("MyValue", signal);<br />
 *
 * </code>
 */
public abstract class CloudStreamBase extends StreamResult {

	private static final long serialVersionUID = -3029934537120296197L;

	protected final Logger logger = LoggerFactory.getLogger(CloudStreamBase.class);

	/**
	 * Constructs a new CloudStreamBase.
	 */
	public CloudStreamBase() {
		super();
	}

	/**
	 * Constructs a new CloudStreamBase with given input stream as the file.
	 *
	 * @param in input stream of file
	 */
	public CloudStreamBase(final InputStream in) {
		super(in);
	}

	/**
	 * This is a main method used to execute the result. If inputStream by
	 * inputName parameter is empty, It try to loop all data from the stack
	 * context to get one of File implementation.
	 */
	@Override
	protected final void doExecute(final String finalLocation, final ActionInvocation invocation) throws Exception {
		// A stream is looked up in this order: the inputStream field (set by the constructor), the
		// stack value named by inputName, the stack top, then every value in the stack context.
		try {
			if (inputStream == null) {
				final String finalInputName = conditionalParse(inputName, invocation);
				if (StringUtils.hasLength(finalInputName)) {
					final Object object = invocation.getStack().findValue(finalInputName);

					// A value of another type is ignored, and the search goes on with file
					// signals.
					if (object instanceof InputStream) {
						inputStream = (InputStream) object;
					}
				}
			}

			final HttpServletResponse oResponse = (HttpServletResponse) invocation.getInvocationContext()
					.get(StrutsStatics.HTTP_RESPONSE);

			if (inputStream == null) {
				final Object object = invocation.getStack().peek();

				// The first object that yields a signal ends the search. The response is flushed
				// and no stream is sent.
				if (redirectObject(invocation, finalLocation, oResponse, object)) {
					oResponse.flushBuffer();
					return;
				}

				// Context values are checked in the map's iteration order. A Map value is searched
				// one level deep by redirectObject.
				final Collection<Object> collection = invocation.getStack().getContext().values();
				for (Object object2 : collection) {
					if (redirectObject(invocation, finalLocation, oResponse, object2)) {
						oResponse.flushBuffer();
						return;
					}
				}
				// In production a missing stream ends with an empty response. Elsewhere it fails
				// and names inputName.
				if (ConfigureLoader.INSTANCE.production()) {
					return;
				}
				throw new IllegalArgumentException("Can not find a java.io.InputStream with the name [" + inputName
						+ "] in the invocation stack. ");
			}
			// biz is reached only with a non-null stream.
			biz(finalLocation, inputStream, oResponse, invocation);
		} finally {
			// The stream is closed on every path, including after biz and on exceptions. A null
			// stream is skipped.
			IOUtils.closeQuietly(inputStream);
		}

	}

	/**
	 * Process own Java logic before sending file to a client
	 *
	 * @param finalLocation
	 * @param inputStream
	 * @param oResponse
	 * @param invocation
	 */
	protected void biz(final String finalLocation, final InputStream inputStream, final HttpServletResponse oResponse,
			final ActionInvocation invocation) throws Exception {
		// The default hands off to StreamResult, which uses the inputStream field already resolved
		// above.
		super.doExecute(finalLocation, invocation);
	}

	/**
	 * Sets the content length and content type as the response header.
	 *
	 * @param response response
	 * @param invocation invocation
	 */
	protected final void responseHeader(final HttpServletResponse response, final ActionInvocation invocation) {
		// Set the content type. Set the content length before getting the
		// output
		// stream in case the stream is chunked.

		String finalContentType = conditionalParse(contentType, invocation);

		// An empty content type leaves the response's current type untouched.
		if (StringUtils.hasLength(finalContentType)) {
			response.setContentType(finalContentType);
		}

		logger.debug("Set the content length: {}", contentLength);

		// Emptiness is tested on the raw parameter, but the evaluated expression is what gets
		// parsed. A negative length is skipped, and a non-number is only logged.
		if (StringUtils.hasLength(contentLength)) {
			final String contentLengthAsString = conditionalParse(contentLength, invocation);

			try {
				final int contentLengthAsInt = Integer.parseInt(contentLengthAsString);
				if (contentLengthAsInt >= 0) {
					response.setContentLength(contentLengthAsInt);
				}
			} catch (final NumberFormatException e) {
				logger.warn("failed to recognize {} as a number, contentLength header will not be set",
						contentLengthAsString, e);
			}
		}

		logger.debug("Set the content-disposition: {}", contentDisposition);
		// A Content-Disposition header that is already present is kept, not duplicated.
		if (StringUtils.hasLength(contentDisposition)
				&& !StringUtils.hasLength(response.getHeader("Content-Disposition"))) {
			response.addHeader("Content-Disposition", conditionalParse(contentDisposition, invocation));
		}
	}

	/**
	 * Check object whether it's implemented from File object or not. If it is, a
	 * client will automatically download or redirect a url.
	 *
	 * @param invocation
	 * @param finalLocation
	 * @param oResponse
	 * @param object
	 * @return true if it is redirected or any file stream has sent to client.
	 * Otherwise, it returns false.
	 * @throws Exception
	 */
	private boolean redirectObject(final ActionInvocation invocation, final String finalLocation,
			final HttpServletResponse oResponse, final Object object) throws Exception {

		if (object != null) {
			// Inside a Map, only the first value that is a signal decides the outcome. Other
			// values are skipped.
			if (object instanceof Map<?, ?>) {
				final Collection<?> c = ((Map<?, ?>) object).values();
				for (Object object2 : c) {
					if (object2 instanceof FileServerSignal) {
						return serverRredirect(invocation, (FileServerSignal) object2, oResponse);
					}
					if (object2 instanceof FileStreamSignal) {
						// For a stream signal, only the headers are written here before the caller
						// flushes.
						responseHeader(oResponse, invocation);

						return true;
					}
				}

			} else if (object instanceof FileServerSignal) {
				return serverRredirect(invocation, (FileServerSignal) object, oResponse);
			} else if (object instanceof FileStreamSignal) {
				responseHeader(oResponse, invocation);

				return true;
			}
		}
		return false;
	}

	/**
	 * It takes a uuid as an path string to generate url. <br />
	 * uuid is started with "//", the system will look up scheme from request
	 * object. If result is success, the it adds scheme string at the left side.
	 *
	 * @param invocation
	 * @param signal
	 * @param oResponse
	 * @return always true in order to flush response.
	 * @throws IOException
	 */
	private boolean serverRredirect(final ActionInvocation invocation, final FileServerSignal signal,
			final HttpServletResponse oResponse) throws IOException {
		String url = signal.getUuid();
		if (StringUtils.hasLength(url)) {
			if (url.startsWith("//")) {
				final HttpServletRequest request = (HttpServletRequest) invocation.getInvocationContext()
						.get(StrutsStatics.HTTP_REQUEST);
				if (StringUtils.hasLength(request.getScheme())) {
					url = request.getScheme() + ":" + url;
				}
			}
			oResponse.sendRedirect(url);
		}
		// This runs even when the uuid is empty. In that case no redirect is sent, yet true still
		// stops the search.
		responseHeader(oResponse, invocation);
		return true;
	}
}
