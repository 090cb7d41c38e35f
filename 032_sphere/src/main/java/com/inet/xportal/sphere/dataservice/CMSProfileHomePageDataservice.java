/*
 * Resolves the index page path of a CMS site. The web service reads the "theme" parameter, which
 * defaults to the action's firm prefix, and returns the site's index. pageIndex finds the firm by
 * prefix and returns the entry index of that firm's theme site. Both paths use getIndexes, which
 * returns "page/index" when the site or the chosen field is missing.
 */
package com.inet.xportal.sphere.dataservice;

import com.inet.xportal.common.ServicePageIndex;
import com.inet.xportal.sphere.bo.CMSFirmBO;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("cmsprofilehomepage")
@XPortalDataService(description="CMS Profile service")
@XPortalPageRequest(uri="cms/profile/homepage",inherit=true,result="json-xstream")
public class CMSProfileHomePageDataservice extends DataServiceMarker implements ServicePageIndex {

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
		// Example: with no "theme" parameter and firm prefix "abc", the site named "abc" is looked
		// up, and its index or "page/index" is returned.
		return new ObjectWebDataservice(getIndexes(XParamUtils.getString("theme", param,action.getFirmPrefix()),true));
	}
	
	/**
	 * Only prefix is used for the lookup. Returns "" when no firm matches the prefix, whereas a
	 * firm without a matching site yields "page/index".
	 */
	public String pageIndex(String firm,String prefix,String token){
		CMSFirm fb=WebContext.INSTANCE.cache().getBean(CMSFirmBO.class).loadByPrefix(prefix);
		if (fb!=null) {
			return getIndexes(fb.getTheme(),false);
		}
		return "";
	}
	
	/**
	 * isPop picks the field: true reads getIndex and false reads getEntryIndex. An empty chosen
	 * field does not fall back to the other field; it gives "page/index".
	 */
	private String getIndexes(String theme,boolean isPop){
		CMSSite site=WebContext.INSTANCE.cache().getBean(CMSSiteBO.class).loadByName(theme);
		if (site!=null) {
			if (isPop && StringUtils.hasLength(site.getIndex())) {
				return site.getIndex();
			}
			if (!isPop && StringUtils.hasLength(site.getEntryIndex())) {
				return site.getEntryIndex();
			}
		}
		return "page/index";
	}

	
}
