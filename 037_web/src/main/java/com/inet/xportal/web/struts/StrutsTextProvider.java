package com.inet.xportal.web.struts;

/**
 * StrutsTextProvider is an interface to describe how to provide a text from DAO
 * object. <br />
 * This interface is used by CloudTextProvider to load text from database source
 * in runtime.
 */
public interface StrutsTextProvider {

	/**
	 * Get text from any dao object. The implementing classes are stored in
	 * CloudTextProvider and looked up as beans when a text is requested.
	 *
	 * @param namespace namespace
	 * @param key key
	 * @param multiLanguage multilangual
	 * @return return a value of provide key.
	 */
	String getText(String namespace, String key, String multiLanguage);

}
