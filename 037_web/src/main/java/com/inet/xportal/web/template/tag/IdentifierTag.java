/*
 * Handles an identifier tag by storing its single parameter as the parser context's identifier; it
 * writes no output.
 */
package com.inet.xportal.web.template.tag;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.template.ParserContext;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.shiro.util.CollectionUtils;

/**
 * 
 * The tag define as following as:
 * <pre>
 * #identifier(<String>)<br>
 * 	...
 * #end
 * </pre>
 * 
 */
@XPortalPresentationTag
public class IdentifierTag extends BaseTag {

	@Override
	public String getName() {
		return "identifier";
	}

	@Override
	protected void render(List<String> parameters, String body,
			ParserContext vars, Writer outer)
			throws ResourceNotFoundException, ParseErrorException,
			MethodInvocationException, IOException {
		// Any count other than exactly one parameter is ignored, and the context identifier keeps
		// its previous value.
		if (CollectionUtils.isEmpty(parameters) || parameters.size() != 1)
			return;
		vars.setIdentifier((String) parameter(0));
	}

}
