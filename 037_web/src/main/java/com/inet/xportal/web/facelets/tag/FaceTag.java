/*
 * Provides the "faces" template tag, which renders a JSF view named by its first argument into the
 * template's writer. render builds a new FacesContext on each call, over a wrapped servlet
 * response. It sets the view root and a response writer bound to the template writer, then runs
 * the lifecycle. Output collected by the wrapper is appended, and the context is released once
 * created. performNavigation separately swaps a context's view root and flags it for rendering.
 */
package com.inet.xportal.web.facelets.tag;

import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.facelets.FaceletsResponseWrapper;
import com.inet.xportal.web.tag.CloudTag;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import javax.faces.FacesException;
import javax.faces.FactoryFinder;
import javax.faces.application.ResourceHandler;
import javax.faces.application.ViewHandler;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.context.ResponseWriter;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.faces.render.RenderKit;
import javax.servlet.ServletContext;

import org.apache.shiro.util.StringUtils;
import org.apache.struts2.ServletActionContext;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XPortalCloudTag(name = "faces")
public class FaceTag extends CloudTag {

	private static final Logger logger = LoggerFactory.getLogger(FaceTag.class);

	private static ServletContext getServletContext() {
		return ServletActionContext.getServletContext();
	}

	/**
	 * A null view does nothing. Otherwise renderResponse only tells the context to skip to the
	 * render-response phase; no output is produced here.
	 */
	protected void performNavigation(String view, FacesContext facesContext) {

		logger.debug("Face context {} with location {}", facesContext, view);
		if (view != null) {
			ViewHandler viewHandler = facesContext.getApplication().getViewHandler();
			logger.debug("Face view handler {} ", viewHandler);

			UIViewRoot root = viewHandler.createView(facesContext, view);
			logger.debug("Face view port");

			facesContext.setViewRoot(root);

			logger.debug("Face render...");
			facesContext.renderResponse();
			logger.debug("Face done...");

		}
	}

	@Override
	protected boolean render(List<Object> arg, Writer writer) throws ResourceNotFoundException, ParseErrorException,
			MethodInvocationException, IOException {

		logger.debug("Face tag with location {}", arg);
		// A null or empty argument list, or an empty first argument, writes nothing, and the
		// method still returns true.
		if (arg != null && arg.size() > 0) {
			String location = (String) arg.get(0);
			logger.debug("Face tag with location {}", location);
			if (StringUtils.hasLength(location)) {

				// The context factory comes from a servlet-context attribute, while the lifecycle
				// is the default one from FactoryFinder.
				FacesContextFactory facesContextFactory = (FacesContextFactory) getServletContext()
						.getAttribute("javax.faces.context.FacesContextFactory");

				Lifecycle lifecycle = ((LifecycleFactory) FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY))
						.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);

				FaceletsResponseWrapper wrapper = new FaceletsResponseWrapper(ServletActionContext.getResponse());
				FacesContext facesContext = facesContextFactory.getFacesContext(getServletContext(),
						ServletActionContext.getRequest(), wrapper, lifecycle);

				try {
					UIViewRoot root = facesContext.getApplication().getViewHandler().createView(facesContext, location);
					facesContext.setViewRoot(root);
					// Set before the lifecycle runs, so rendered markup goes to the template
					// writer rather than the servlet response.
					facesContext.setResponseWriter(createResponseWriter(facesContext, writer));

					ResourceHandler resourceHandler = facesContext.getApplication().getResourceHandler();
					// A JSF resource request is served by the resource handler; otherwise execute
					// runs before render, the order the JSF lifecycle requires.
					if (resourceHandler.isResourceRequest(facesContext)) {
						resourceHandler.handleResourceRequest(facesContext);
					} else {
						lifecycle.execute(facesContext);
						lifecycle.render(facesContext);
					}

					writer.write(wrapper.getOutput());
					
					logger.debug("I serrr {} ", wrapper.getOutput());

				} catch (FacesException e) {
					logger.debug("ERROR:", e);
				} finally {
					facesContext.release();
				}
			}
		}

		return true;

	}

	/**
	 * Content type and encoding come from the request-map keys facelets.ContentType and
	 * facelets.Encoding. If the external context, the map or a key is missing, null is passed to
	 * the render kit for that value.
	 */
	private ResponseWriter createResponseWriter(FacesContext context, Writer out) {
		ExternalContext externalContext = context.getExternalContext();
		logger.debug("I serrr -1 {}", externalContext);
		String contentType = null;
		String encoding = null;
		if (externalContext != null) {

			Map requestMap = externalContext.getRequestMap();
			if (requestMap != null) {
				contentType = (String) requestMap.get("facelets.ContentType");
				encoding = (String) requestMap.get("facelets.Encoding");
			}
		}

		RenderKit renderKit = context.getRenderKit();
		logger.debug("I serrr -2 {}", renderKit);
		return renderKit.createResponseWriter(out, contentType, encoding);

	}

}
