/*
 * Theme-app override that decides which themes a firm may use, based on its stored FirmService.
 * theme hands off to themeByService, which reads the firm's themes and service options. It returns
 * a map from theme name to flag, or an empty map when the firm has no service, no themes or no
 * matching option.
 */
package com.inet.xportal.module.web.plugin;

import com.inet.xportal.module.datacenter.bo.FirmServiceBO;
import com.inet.xportal.module.web.data.PaymentSchedule;
import com.inet.xportal.module.web.model.FirmService;
import com.inet.xportal.nosql.web.data.PairValueGroup;
import com.inet.xportal.nosql.web.model.FirmDynPropperty;
import com.inet.xportal.web.cache.factory.OverrideBase;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.xdb.util.CommonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public class ThemeAppService extends OverrideBase {

	public static final String	THEME_APP_NAME = "theme-app";
	
	public ThemeAppService () {
		super(THEME_APP_NAME);
	}

	public List<String> pluginIds(List<String> plugins) {
		return plugins;
	}

	public Map<String, Boolean> theme(String principal, String templateInfo, String tpl) {
		return themeByService(principal, tpl);
	}

	public List<FirmDynPropperty> dynamicProperty(String principal, String templateInfo) {
		return null;
	}

	/**
	 * Uses the first service option available for tpl, or simply the first option when tpl is
	 * empty. Once a theme pair has equal name and value, that theme and every later one get true,
	 * and earlier ones get false. The option's attribute is added with the opposite flag when it
	 * is set, not already a theme name and not an object ID.
	 */
	protected final Map<String, Boolean> themeByService(String principal, String tpl) {
		FirmService service = WebContext.INSTANCE.cache().getBean(FirmServiceBO.class).loadByOrgId(principal);
		if (service != null && !CollectionUtils.isEmpty(service.getThemes())) {
			for (PaymentSchedule ps:service.getServiceOptions()) {
				if (!StringUtils.hasLength(tpl) || ps.available(tpl)) {
					Map<String, Boolean> bThemeName = new HashMap<String, Boolean>();
					boolean findByName = false;
					for (PairValueGroup pair:service.getThemes()) {
						if (!findByName) {
							findByName = pair.getName().equals(pair.getValue());
						}
						bThemeName.put(pair.getName(), findByName);
					}
					if (StringUtils.hasLength(ps.getAttribute()) && !bThemeName.containsKey(ps.getAttribute()) && !CommonUtil.isObjectId(ps.getAttribute())) {
						bThemeName.put(ps.getAttribute(), !findByName);
					}
					return bThemeName;
				}
			}
		}
		return new HashMap<String, Boolean>();
	}
}
