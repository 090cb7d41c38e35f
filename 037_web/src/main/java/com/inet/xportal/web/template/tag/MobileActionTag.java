package com.inet.xportal.web.template.tag;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.template.ParserContext;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * The command tag tag as declare in template as:
 * 
 * <pre>
 * #command('acItems','{"get":"/xportal/j_oauth_usr","update":"$value","title":"$Member.reflect('getActionText','$status')"}')
 * 
 * #end
 * </pre>
 * 
 * While render, the json values that start with "$" are written into the
 * rendered command tag, and the other values are stored as parser variables
 * under the given name.
 */
@XPortalPresentationTag
public class MobileActionTag extends BaseTag {
	private static final String MOBILE_ACTION_WEB_TAG = "#%s(\"%s\",%s)\n";

	@Override
	public String getName() {
		return "command";
	}

	@Override
	protected void render(List<String> parameters, String body,
			ParserContext vars, Writer outer)
			throws ResourceNotFoundException, ParseErrorException,
			MethodInvocationException, IOException {
		// Exactly two parameters are required; otherwise nothing is written.
		if (CollectionUtils.isEmpty(parameters) || parameters.size() != 2) {
			return;
		}
		JSONObject actions = new JSONObject();
		String name = (String) parameter(0);
		String command = parameters.get(1);
		logger.debug("Mobile {} is building: {}", name, command);
		// An empty command still writes the tag with an empty action object "{}" and stores no
		// variables.
		if (StringUtils.hasLength(command)) {
			Map<String, Object> evctx = getParserVariables(vars);
			/*
			 * Values starting with "$" go to the command tag, the rest is
			 * stored as parser variables
			 */
			Object value;
			JSONObject cmds = JSONObject.fromObject(command);
			JSONObject variables = new JSONObject();
			Iterator<?> keys = cmds.keys();
			while (keys.hasNext()) {
				String key = String.valueOf(keys.next());
				value = cmds.get(key);

				// Only string values starting with "$" become actions. Numbers, booleans and
				// nested objects are stored as variables.
				if (value instanceof String
						&& ((String) value).startsWith("$")) {
					// instance :String or ${...} or $page.reflect
					actions.put(key, value);
				} else {
					variables.put(key, value);
				}
			}
			// Replaces any earlier variable of the same name.
			evctx.put(name, variables);
			setParserVariables(vars, evctx);
		}
		outer.write(this.actionTagBuilder(name, actions));
	}

	protected final String actionTagBuilder(String name, JSONObject actions){
		// getName() is used, so a subclass emits its own directive. Name "acItems" with
		// {"update":"$value"} gives #command("acItems",{"update":"$value"}).
		return String.format(MOBILE_ACTION_WEB_TAG, getName(), name,
				actions.toString());
	}
}
