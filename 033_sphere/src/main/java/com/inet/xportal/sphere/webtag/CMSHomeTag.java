/*
 * Writes the page index for the current firm and application as the ${cmsHome} tag, falling back
 * to "page/index". The render result is false on every path.
 */
package com.inet.xportal.sphere.webtag;

import com.inet.xportal.sphere.bo.CMSFirmBO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.utils.CMSDeployUtil;
import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ContextDTO;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.shiro.util.StringUtils;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * echo home page index, the default index if it does not exist
 * 
 * ${cmsHome}
 *
 */
@XPortalCloudTag(name = "cmsHome")
public class CMSHomeTag extends CMSAbstractTag {

	@Override
	protected boolean render(ContextDTO ctx, List<Object> params, Writer writer) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {
		
		// Without an action, nothing is written at all, not even the fallback index.
		if(action != null){
			CMSFirmBO bizOrg = (CMSFirmBO) WebContext.INSTANCE.cache().getBean(CMSFirmBO.class);
			// The firm is looked up by prefix through getBiz. Only a non-empty page index is
			// written and ends the tag; a missing firm or an empty index falls through to the
			// default index.
			CMSFirm firm = bizOrg.getBiz(action.getFirmPrefix());
			if(firm != null){
				String uuid = CMSDeployUtil.getPageIndex(firm, action.getApplication());
				if(StringUtils.hasLength(uuid)){
					writer.write(uuid);
					return false;
				}
			}
						
			//write default page index
			homeIndex(ctx, writer);
		}
		
		return false;
	}

}
