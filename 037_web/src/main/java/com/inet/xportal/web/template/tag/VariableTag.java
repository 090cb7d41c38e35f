/*
 * Defines a named variable in the parser variables from the tag's parameters. It needs at least
 * two parameters. The trimmed first parameter is the name. The value is a String array of the
 * trimmed second parameter, plus the trimmed third if there are three or more; any further
 * parameters are ignored.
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
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;

/**
 * <p>
 * Define and global variable into context
 * </p>
 */
@XPortalPresentationTag
public class VariableTag extends BaseTag {

	@Override
	public String getName() {
		return TagNames.VARIABLE;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void render(List<String> args, String argument, ParserContext context, Writer writer)
			throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {

		if(!CollectionUtils.isEmpty(args) && args.size()>=2) {
			Map vars = getParserVariables(context);
			if(args.size()==2) {
				// For example ("lang", " en ") stores lang as ["en"], while ("lang", "en", "vi")
				// would store ["en", "vi"]. Map.put replaces any earlier variable with the same
				// name.
				vars.put(((String)parameter(0)).trim(), new String [] {((String)parameter(1)).trim()});
			}
			else {
				vars.put(((String)parameter(0)).trim(), new String [] {((String)parameter(1)).trim(),((String)parameter(2)).trim()});
			}
			setParserVariables(context, vars);
		}
	}

}
