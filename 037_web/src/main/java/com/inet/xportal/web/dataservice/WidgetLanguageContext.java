/*
 * Resolves a widget key from a name pattern. The "pattern" parameter is filled with the action's
 * getMultilangual value, and the resulting name is looked up among the site's widgets through
 * WidgetManager.getKeyByName.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.cache.WidgetManager;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("widgetlanguagectx")
@XPortalDataService(description = "Widgets service")
public class WidgetLanguageContext extends DataServiceMarker {
	private static final Logger logger = LoggerFactory.getLogger(WidgetLanguageContext.class);

	@Override
	protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> request) throws WebOSBOException {
		final String pattern = XParamUtils.getString("pattern", request);
		logger.debug("Pattern name : {}", pattern);
		String widget = null;
		if (StringUtils.hasLength(pattern)) {
			// The pattern goes through String.format with one argument. For example, "footer-%s"
			// with a getMultilangual value of "en" gives "footer-en". A pattern with no format
			// specifier is used unchanged, and a malformed one makes String.format throw.
			final String qname = String.format(pattern, action.getMultilangual());
			widget = WidgetManager.INSTANCE.getKeyByName(action.getSiteID(), qname);
		}
		// Both a missing pattern and a name with no key give an empty string instead of null.
		return new ObjectWebDataservice<>(widget == null ? "" : widget);
	}
}
