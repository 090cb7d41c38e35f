package com.inet.xportal.web.interfaces;

import com.inet.xportal.web.cache.JsonRpcManager;
import com.inet.xportal.web.util.PageUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Process the xportal services in json-rpc mode.
 *
 *
 */
public abstract class CloudServletAbstraction extends HttpServletAbstraction {
	private static final long serialVersionUID = -1667020686796518919L;

	/**
	 * Get json-rpc service with http servlet request.
	 * @param request		Http servlet request.
	 * @return				Service json-rpc classes.
	 */
	private Class<?>[] servletService(HttpServletRequest request) {
		// The request URI is the key into JsonRpcManager. A null result means no json-rpc classes
		// are registered for that URI.
		String requestUri = PageUtil.getRequestUri(request);
		logger.debug("Request {} is from json-rpc request!.", requestUri);
		return JsonRpcManager.INSTANCE.get(requestUri);
	}

	/**
	 * Process the json-rpc request invoke.
	 * @param cs		Json-rpc services.
	 * @param request	Http request.
	 * @param response	Http response.
	 * @exception IOException
	 * @exception ServletException
	 */
	protected void service(Class<?>[] cs, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// The JSON headers are added before delegating, while the response can still take headers.
		// Subclasses that override this keep them only if they call super.
		response.addHeader("content-type", "application/json");
		response.addHeader("accept", "application/json");
		super.service(request, response);
	}

	/**
	 * Process the json-rpc request invoke.
	 * @param request	Http request.
	 * @param response	Http response.
	 * @exception IOException
	 * @exception ServletException
	 */
	@Override
	protected final void service(HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		// This entry point is final, so dispatch always goes through the URI lookup. Unregistered
		// URIs fall through to plain HttpServlet handling with no JSON headers.
		Class<?>[] cs = servletService(request);
		logger.debug("class register {}", cs);
		if (cs != null) {
			this.service(cs, request, response);
		} else {
			super.service(request, response);
		}
	}
}
