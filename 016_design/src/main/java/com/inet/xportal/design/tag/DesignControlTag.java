/*
 * Handles the design_control block tag, which writes nothing to the output. It reads the element
 * stored under "design-element" in the parser variables and sets the tag body as that element's
 * configuration. DesignElementTag stores its new element there before it evaluates its own body,
 * so a design_control nested inside that body finds the element.
 */
package com.inet.xportal.design.tag;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import com.inet.xportal.design.model.BasicElement;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.template.ParserContext;
import com.inet.xportal.web.template.tag.BaseTag;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XPortalPresentationTag
public class DesignControlTag extends BaseTag {

	private static final Logger logger = LoggerFactory.getLogger(DesignElementTag.class);
	
	@Override
	public String getName() {
		return "design_control";
	}

	@Override
	public int getType() {
		return 1;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void render(List<String> parameters, String block,
			ParserContext context, Writer writer)
			throws ResourceNotFoundException, ParseErrorException,
			MethodInvocationException, IOException {
		logger.debug("design_control {} parsing...", block);
		Map<String, Object> varmaps = getParserVariables(context, "design-element");
		// With no variable map, or no element under the key, the tag does nothing.
		if(varmaps!=null && varmaps.containsKey("design-element")) {
			logger.debug("design_control element found !");
			BasicElement element = (BasicElement) varmaps.get("design-element");
			// An empty body leaves the element's existing configuration unchanged, but the map is
			// still written back.
			if(StringUtils.hasLength(block)) {
				element.setConfiguration(block);
				varmaps.put("design-element", element);
			}
			setParserVariables(context, "design-element", varmaps);
		}
	}

}
