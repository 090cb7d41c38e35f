/*
 * Resolves Facelets resource paths through a wrapped parent resolver, rewriting only
 * /index12.xhtml to /index123.xhtml first. When a current FacesContext with a servlet request
 * exists, it also logs the request's "__pageid" page attribute, which does not change the resolved
 * URL.
 */
package com.inet.xportal.web.facelets;

import com.inet.xportal.web.data.PageDTO;

import java.net.URL;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.view.facelets.ResourceResolver;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FaceletsResourceResolver extends ResourceResolver {

	protected static final Logger logger = LoggerFactory.getLogger(FaceletsResourceResolver.class);
	private ResourceResolver parent;

	public FaceletsResourceResolver(ResourceResolver parent) {
		this.parent = parent;
	}

	@Override
	public URL resolveUrl(String path) {


		logger.debug("FaceletsResourceResolver : {} ", path);
		FacesContext facesContext = FacesContext.getCurrentInstance();
		// Each level is null-checked, so resolution still works when no FacesContext, external
		// context or request is available.
		if (facesContext != null) {
			ExternalContext ext = facesContext.getExternalContext();
			if (ext != null) {
				HttpServletRequest req = (HttpServletRequest) ext.getRequest();
				if (req != null) {
					PageDTO page = (PageDTO) req.getAttribute("__pageid");
					logger.debug("FaceletsResourceResolver page context {} ", page);
				}
			}
		}
		if ("/index12.xhtml".equals(path)) {
			path = "/index123.xhtml";
		}
		return parent.resolveUrl(path);
	}
}
