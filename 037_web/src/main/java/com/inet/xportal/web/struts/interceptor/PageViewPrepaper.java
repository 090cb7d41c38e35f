/*
 * Tiles view preparer that rewrites the local attribute values of a definition to be
 * site-relative: when the running Struts action is an AbstractBaseAction whose site ID is found in
 * the SiteManager cache, each local attribute value is prefixed with a slash and the site's base.
 * Other actions, unknown sites and definitions without local attributes are left unchanged.
 */
package com.inet.xportal.web.struts.interceptor;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.data.SiteDTO;

import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.shiro.util.CollectionUtils;
import org.apache.struts2.ServletActionContext;
import org.apache.tiles.Attribute;
import org.apache.tiles.AttributeContext;
import org.apache.tiles.preparer.PreparerException;
import org.apache.tiles.preparer.ViewPreparer;
import org.apache.tiles.request.Request;

/**
 * This is a struts preparer class. This class is used to change view
 * attributes.
 */
public class PageViewPrepaper implements ViewPreparer {

	/**
	 * Logger object.
	 */
	private final Logger logger = Logger.getLogger(PageViewPrepaper.class);

	@Override
	public void execute(final Request tilesRequest, final AttributeContext attributeContext) throws PreparerException {

		logger.debug("PageViewPrepapering...");
		final Object o = ServletActionContext.getContext().getActionInvocation().getAction();
		if (o instanceof AbstractBaseAction) {
			final AbstractBaseAction action = (AbstractBaseAction) o;
			logger.debug("Site ID: " + action.getSiteID());
			final SiteDTO dto = SiteManager.INSTANCE.cache().getItem(action.getSiteID());
			if (dto != null) {
				logger.debug("Mapping attribute.. ");
				final Set<String> attributeNames = attributeContext.getLocalAttributeNames();
				if (CollectionUtils.isEmpty(attributeNames)) {
					return;
				}
				String uri;
				for (final String key : attributeNames) {
					final Attribute attr = attributeContext.getAttribute(key);
					uri = attr.getValue().toString();
					logger.debug("URI:" + uri);
					logger.debug("NEW URI:/" + dto.getBase("/") + uri);
					// Example: with getBase("/") returning b and an attribute value v, the
					// attribute becomes "/" + b + v; the value goes through toString first, so a
					// non-string value is replaced by a string.
					attr.setValue("/" + dto.getBase("/") + uri);
				}
			}
		}
	}
}
