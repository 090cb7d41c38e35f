package com.inet.xportal.design.tag;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import com.inet.xportal.design.data.ElementStyle;
import com.inet.xportal.design.model.BasicElement;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.template.ParserContext;
import com.inet.xportal.web.template.tag.BaseTag;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XPortalPresentationTag
public class DesignElementTag extends BaseTag{
	
	private static final Logger logger = LoggerFactory.getLogger(DesignElementTag.class);
	
	@Override
	public int getType() {
		return 1;
	}
	
	/**
	 * Return the name of the tag. This is what is used in the template to
	 * call this directive.
	 */
	@Override
	public String getName() {
		return "design_element";
	}
	
	/**
	 * 
	 * #design_element(ElementName, ElementGroup)
	 * 	html code
	 * #end
	 *  ElementStyle : REFERENCE, INLINE
	 *  For example : 
	 *  	#design_element("Element1", "Group1")
	 *  		<h3>#var("title")</h3>
	 *  		<p>#var("content")</p>
	 *  	#end
	 * 
	 * #design_element(ElementName, ElementGroup, ElementStyle)
	 * 	REFERENCE : 
	 * 		It is normal use model, to set another element from a database 
	 *  INLINE : 
	 *  	set design element as a string value
	 * 
	 * */
	@SuppressWarnings("unchecked")
	@Override
	protected void render(List<String> parameters, String block, ParserContext context, Writer writer)
			throws ResourceNotFoundException, ParseErrorException,
			MethodInvocationException, IOException {
		// With fewer than two parameters nothing happens and no element is published.
		if(!CollectionUtils.isEmpty(parameters) && parameters.size()>=2) {
			String name = (String)parameter(0);
			String group = (String)parameter(1);
			// The optional third parameter sets the style, so "INLINE" or "REFERENCE". When it is
			// absent the style is REFERENCE.
			String  style = ElementStyle.REFERENCE.name();
			if(parameters.size()>2)style = (String)parameter(2);
			BasicElement element = new BasicElement();
			element.setName(name);
			element.setGroup(group);
			element.setStyle(style);
			// The element is published before the block is evaluated. A nested design_control can
			// then set the configuration on this same instance.
			Map<String, Object> varmaps = getParserVariables(context, "design-element");
			varmaps.put("design-element", element);
			setParserVariables(context, "design-element", varmaps);
			if(StringUtils.hasLength(block)) {
				logger.debug("The design element block {}", block);
				StringWriter elementBlock = new StringWriter();
				try {
					// The evaluated block output becomes the element's content instead of going to
					// the page writer. This tag never writes to the writer.
					evaluate(context, block, elementBlock);
					element.setContent(elementBlock.toString());
					logger.debug("The design element {} and configuration {} ", element.getContent(), element.getConfiguration());
					varmaps.put("design-element", element);
				} finally {
					IOUtils.closeQuietly(elementBlock);
				}
			}
			// Written back again so the final element stays visible after evaluation, even when
			// the block is empty.
			setParserVariables(context, "design-element", varmaps);
		}
	}

	
}
