/*
 * Concrete String-variable letter service whose annotation names welcome-user-letter.json with
 * scope 1.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.annotation.TemplateAnnotation;

import javax.inject.Named;

@Named("LetterTemplateBO")
@TemplateAnnotation(resource = "welcome-user-letter.json", scope = 1)
public final class LetterTemplateBO extends LetterTemplateAbstraction<String> {

}
