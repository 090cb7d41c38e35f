/*
 * Holds one application form as a mutable bean: the form data as an untyped object, the
 * application it belongs to, enctype and encname strings, and content and mcontent strings. It has
 * no logic, and each getter returns the last value set, or null if none was set.
 */
package com.inet.xportal.nosql.web.data;

public class ApplicationFormDTO {

	private Object dataform;
	private String application;
	private String enctype;
	private String encname;
	private String content;
	private String mcontent;

	public Object getDataform() {
		return dataform;
	}

	public void setDataform(Object dataform) {
		this.dataform = dataform;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getEnctype() {
		return enctype;
	}

	public void setEnctype(String enctype) {
		this.enctype = enctype;
	}

	public String getEncname() {
		return encname;
	}

	public void setEncname(String encname) {
		this.encname = encname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMcontent() {
		return mcontent;
	}

	public void setMcontent(String mcontent) {
		this.mcontent = mcontent;
	}

}
