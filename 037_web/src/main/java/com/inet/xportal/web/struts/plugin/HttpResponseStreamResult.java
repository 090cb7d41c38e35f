/*
 * Struts stream result that prepares and commits the response headers for a download. It sets
 * Content-Length and Content-Disposition from the result parameters, adds caching or no-cache
 * headers depending on allowCaching, marks the response chunked and flushes it; doExecute writes
 * no body itself.
 */
package com.inet.xportal.web.struts.plugin;

import com.inet.xportal.web.annotation.XPortalPluginResult;
import com.opensymphony.xwork2.ActionInvocation;

import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.StrutsStatics;
import org.apache.struts2.result.StreamResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HttpResponseStreamResult is used to send data to client site and a client
 * site downloads it as a file. <br />
 * It sets the content length, content disposition and caching headers and
 * flushes a chunked response.
 */
@XPortalPluginResult(name = "stream-http")
public class HttpResponseStreamResult extends StreamResult {

	private static final long serialVersionUID = 4587182223116582660L;

	private final Logger logger = LoggerFactory.getLogger(HttpResponseStreamResult.class);

	@Override
	protected void doExecute(final String finalLocation, final ActionInvocation invocation) throws Exception {
		logger.debug("HttpResponseStreamResult Location : {}", finalLocation);

		final HttpServletResponse oResponse = (HttpServletResponse) invocation.getInvocationContext()
				.get(StrutsStatics.HTTP_RESPONSE);

		logger.debug("HttpServletResponse : {}", oResponse);
		logger.debug("ContentType : {}", oResponse.getContentType());
		logger.debug("contentLength : {}", contentLength);
		// A contentLength that does not parse as an integer is logged and skipped, and a negative
		// value is ignored, so the header is set only for values of zero or more.
		if (contentLength != null) {
			final String contentLengthAsString = conditionalParse(contentLength, invocation);

			try {
				final int contentLengthAsInt = Integer.parseInt(contentLengthAsString);
				if (contentLengthAsInt >= 0) {
					oResponse.setContentLength(contentLengthAsInt);
				}
			} catch (final NumberFormatException e) {
				logger.warn("failed to recongnize {} as a number, contentLength header will not be set {}",
						contentLengthAsString, e);
			}
		}
		logger.debug("contentDisposition : {}", contentDisposition);

		if (contentDisposition != null) {
			logger.debug("contentDisposition parsing: {} ", conditionalParse(contentDisposition, invocation));
			oResponse.addHeader("Content-Disposition", conditionalParse(contentDisposition, invocation));
		}

		if (allowCaching) {
			// The max-age is in seconds, so 604800 lets clients cache the file for seven days.
			oResponse.addHeader("Cache-Control", "public,max-age=" + 604800);
		} else {
			oResponse.addHeader("Pragma", "no-cache");
			// addHeader rather than setHeader is used, so both Cache-Control values are sent as
			// separate header entries.
			oResponse.addHeader("Cache-Control", "no-store, no-cache, must-revalidate");
			oResponse.addHeader("Cache-Control", "post-check=0, pre-check=0");
		}
		oResponse.addHeader("Transfer-Encoding", "chunked");
		// Flushing commits the status and headers to the client, so headers added after this call
		// have no effect.
		oResponse.flushBuffer();
	}
}
