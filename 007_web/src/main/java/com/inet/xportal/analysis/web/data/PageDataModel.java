/*
 * A plain model, registered as "alypagemodel" with a json-xstream result, that carries the web
 * context, page, module, ad hoc UUID and user name of one page view.
 */
package com.inet.xportal.analysis.web.data;

import com.inet.xportal.web.annotation.XPortalModel;

@XPortalModel(name="alypagemodel", result="json-xstream")
public class PageDataModel {

	private String webContext;
	
	private String page;
	
	/**
	 * adhocUUID and username start as empty strings, while webContext, page and module stay null
	 * until set.
	 */
	private String adhocUUID="";
	
	private String module;
	
	private String username="";

	public String getWebContext() {
		return webContext;
	}

	public void setWebContext(String webContext) {
		this.webContext = webContext;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getAdhocUUID() {
		return adhocUUID;
	}

	public void setAdhocUUID(String adhocUUID) {
		this.adhocUUID = adhocUUID;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
