/*
 * Writes, as ${cmsTheme}, the theme of the firm's service for the current application, falling
 * back to the home site's theme. The render result is false on every path.
 */
package com.inet.xportal.sphere.webtag;

import com.inet.xportal.sphere.bo.CMSFirmBO;
import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.model.CMSFirm;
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
 * echo theme
 * 
 * ${cmsTheme}
 *
 */
@XPortalCloudTag(name = "cmsTheme")
public class CMSThemeTag extends CMSAbstractTag {

	@Override
	protected boolean render(ContextDTO ctx, List<Object> params, Writer writer) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {
		
		if(action != null){
			CMSFirmBO bizOrg = (CMSFirmBO) WebContext.INSTANCE.cache().getBean(CMSFirmBO.class);
			// Here the firm is loaded with loadByPrefix, while the home tag uses getBiz.
			CMSFirm firm = bizOrg.loadByPrefix(action.getFirmPrefix());
			
			String application = action.getApplication();
			
			// A missing firm, an empty application or no available service all fall through to the
			// home-site theme. Without an action, nothing is written.
			if(firm != null && StringUtils.hasLength(application)){ 
				for(ServiceDTO service : firm.getApplication()){
					// The first service available for the application decides. If its theme is
					// empty, nothing is written and the default theme is not used.
					if(service.available(application)){
						if(StringUtils.hasLength(service.getTheme()))
							writer.write(service.getTheme());
						return false;
					}
				}
			}
			
			//write default theme
			defaultTheme(writer);
		}

		return false;
	}

}
