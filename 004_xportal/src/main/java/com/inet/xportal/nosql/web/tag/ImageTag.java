/*
 * Inline tag named fsmedia that writes a file server URL, built from the tag's arguments, into the
 * page.
 */
package com.inet.xportal.nosql.web.tag;

import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.tag.CloudTag;
import com.inet.xportal.web.util.PageUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.shiro.util.StringUtils;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

@XPortalCloudTag(name = "fsmedia")
public class ImageTag extends CloudTag{

	@Override
	protected boolean render(List<Object> params, Writer writer) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {
		// Needs at least three arguments: the first two form the path via PageUtil.uriBuilder and
		// the rest become attributes; with two or fewer, nothing is written.
		if(params!=null && params.size()>2) {
			String[] attrs = new String[params.size()-2];
			// For params ("img", "logo.png", "w", 120), attrs becomes ["w", "120"].
			for(int i=2;i<params.size();i++){
				attrs[i-2] = String.valueOf(params.get(i));
			}
			String result = getContextDTO().fileserver(PageUtil.uriBuilder(String.valueOf(params.get(0)), String.valueOf(params.get(1))), attrs);
			if(StringUtils.hasLength(result)){
				writer.write(result);
			}
		}
		// Returns false whether or not anything was written.
		return false;
	}

}
