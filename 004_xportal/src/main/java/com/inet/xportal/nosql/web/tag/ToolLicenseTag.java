/*
 * Renders the "toolicense" cloud tag: it writes the tool key for the current action's organization
 * and the id given as first parameter, fetching it through the lotus proxy once and then reusing
 * the copy kept in the HTTP session.
 */
package com.inet.xportal.nosql.web.tag;

import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.tag.CloudTag;
import com.inet.xportal.web.util.XParamUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

@XPortalCloudTag(name = "toolicense")
public class ToolLicenseTag extends CloudTag{
	
	@Override
	protected boolean render(List<Object> params, Writer writer) throws ResourceNotFoundException,
			ParseErrorException, MethodInvocationException, IOException {
		// Nothing is written without an action or parameters, or when the first parameter is
		// empty.
		if(action!=null && !CollectionUtils.isEmpty(params)){
			String organId = action.getOrganId();
			String lotusId = XParamUtils.getString(params.get(0));
			if(StringUtils.hasLength(lotusId)){
				// The session attribute name pairs organization and id, so organ "o1" with id "t2"
				// gives "o1/t2" and each pair is cached apart.
				String toolkey = organId + "/"+ lotusId;
				Object toolKey = action.getHttpServletRequest().getSession().getAttribute(toolkey);
				if(toolKey == null){
					String deocration = ""; // if has requirement for decoration.
					// The optional second parameter is passed as decoration; it stays empty when
					// absent.
					if(params.size()>1) deocration = XParamUtils.getString(params.get(1));
					// Only the first element of the returned array is kept and cached.
					toolKey = SiteProfileUtil.lotusProxy().toolkey(organId, lotusId, deocration)[0];
					action.getHttpServletRequest().getSession().setAttribute(toolkey, toolKey);
				}
				writer.write(XParamUtils.getString(toolKey));
			}
		}
		return false;
	}

}
