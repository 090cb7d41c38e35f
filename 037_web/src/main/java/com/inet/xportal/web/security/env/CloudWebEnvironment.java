/*
 * Shiro web environment that builds its filter-chain resolver from the INI configuration through
 * CloudFilterChainResolverFactory. It records the servlet context path in the web cache first, and
 * when the INI has no sections it uses the inherited resolver.
 */
package com.inet.xportal.web.security.env;

import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.security.factory.CloudFilterChainResolverFactory;

import org.apache.shiro.config.Ini;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.web.env.IniWebEnvironment;
import org.apache.shiro.web.filter.mgt.FilterChainResolver;

public class CloudWebEnvironment extends IniWebEnvironment {

	@Override
	protected FilterChainResolver createFilterChainResolver() {
		// This runs before either branch, so the context path is cached even when the default
		// resolver is used.
		WebContext.INSTANCE.cache().setCtxPath(getServletContext().getContextPath());
		final Ini ini = getIni();
		if (!CollectionUtils.isEmpty(ini)) {
			final CloudFilterChainResolverFactory factory = new CloudFilterChainResolverFactory(ini, this.objects);
			return factory.getInstance();
		} else {
			return super.createFilterChainResolver();
		}
	}
}
