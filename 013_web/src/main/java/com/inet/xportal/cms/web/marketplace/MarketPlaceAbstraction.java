package com.inet.xportal.cms.web.marketplace;

import com.inet.xportal.cms.web.dataservice.FirmContentAbstraction;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;

/**
 * This is an abstraction class for market place services.
 * The CMS prefix is always the current web context.
 */
public abstract class MarketPlaceAbstraction extends FirmContentAbstraction {

    /**
     * Final and ignores the action. Every market place service uses the current web context as its
     * CMS prefix.
     */
    @Override
    protected final String getCMSPrefix(AbstractBaseAction action) {
	return WebContext.INSTANCE.cache().getWebContext();
    }

    /**
     * Ignores the community for the same reason. Both overloads must return the same prefix.
     */
    @Override
    protected final String getCMSPrefix(CMSFirm comunity) {
	return WebContext.INSTANCE.cache().getWebContext();
    }
}
