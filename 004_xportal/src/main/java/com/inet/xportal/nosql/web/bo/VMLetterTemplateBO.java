/*
 * Registers the letter template store as VMLetterTemplateBO, typed with Object.
 */
package com.inet.xportal.nosql.web.bo;

import javax.inject.Named;

@Named("VMLetterTemplateBO")
public final class VMLetterTemplateBO extends LetterTemplateAbstraction<Object> {

}
