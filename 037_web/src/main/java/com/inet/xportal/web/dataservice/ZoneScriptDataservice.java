/*
 * Builds a StyleDTO for one named zone of the action's site, for the system/zone/script request.
 * No theme, CSS or script lists are passed in, so the zone data added by zoneBuilder from
 * ZoneManager is what the wrapper carries. The site is fetched because zoneBuilder needs it next
 * to the zone.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.cache.ZoneManager;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.data.StyleDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("zonescriptview")
@XPortalDataService(description = "Zone service")
@XPortalPageRequest(uri = "system/zone/script", result = "json-xstream")
public class ZoneScriptDataservice extends DataServiceMarker {

	@Override
	protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> request) throws WebOSBOException {
		final String zoneName = XParamUtils.getString("zone", request);
		if (StringUtils.hasLength(zoneName)) {
			final SiteDTO site = SiteManager.INSTANCE.cache().getItem(action.getSiteID());
			// All four lists are null here; zoneBuilder then adds the zone content, the same call
			// the theme service makes for each of its zones after its merges.
			final StyleDTO stylewrapper = new StyleDTO(null, null, null, null);
			stylewrapper.zoneBuilder(ZoneManager.INSTANCE.cache().getItem(action.getSiteID(), zoneName), site);
			return new ObjectWebDataservice<>(stylewrapper);
		}
		// Without a zone parameter the method returns null rather than a wrapped empty result.
		return null;
	}
}
