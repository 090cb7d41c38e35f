package com.inet.xportal.web.template.tag;

import com.inet.xportal.web.annotation.XPortalPresentationTag;

/**
 * 
 * The "keywords" tag is following, as it:
 * 
 * <pre>
 * #keywords('{"author":"$info", "description":"content $var"}')
 * </pre>
 * <p>
 * The json object declared dynamically, and you can refer the context
 * parameter out of ${...} decoration
 * </p>
 * 
 */
@Deprecated
@XPortalPresentationTag
public class KeyworkTag extends KeywordTag {

	/**
	 * The same behaviour is registered under "keyworks", which HeaderTag also accepts as a header
	 * and title tag.
	 */
	@Override
	public String getName() {
		return "keyworks";
	}

}
