package com.inet.xportal.web.template.tag;

import com.inet.xportal.web.annotation.XPortalPresentationTag;

/**
 * 
 * The tag define as following as:
 * <pre>
 * #ohtml()
 * 	...
 * #end
 * </pre>
 * 
 *
 */
@XPortalPresentationTag
public class HtmlOTag extends Html5Tag {

	@Override
	public String getName() {
		return "ohtml";
	}

	/**
	 * Same as Html5Tag except that template mode is switched on.
	 */
	@Override
	protected boolean templateMode() {
		return true;
	}

}
