/*
 * Resolves a site's homepage path for a request, with a per-request cache in front of the lookup.
 * A cached non-empty value wins. Otherwise the firm is read from CMSFirmBO by the web scope's firm
 * prefix and its page index for the current application is used; when no firm exists but the
 * prefix has a local context, the parent's forward result is used instead. Only a non-empty result
 * is written back to the cache, so a miss is looked up again on the next call.
 */
package com.inet.xportal.sphere.dataservice;

import com.inet.xportal.nosql.web.service.ForwardAbstraction;
import com.inet.xportal.sphere.bo.CMSFirmBO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.utils.CMSDeployUtil;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.util.StringUtils;

@Named("CMSHomePage")
public class SphereHomepageService extends ForwardAbstraction {

    @Inject
    private CMSFirmBO firmBO;


    @Override
    protected String forward(HttpServletRequest request, SiteDTO site) throws WebOSBOException {
        // A missing cached value becomes an empty string, which the length check treats as a miss.
        String homepage = XParamUtils.getString(cacheForward(request), "");
        if (StringUtils.hasLength(homepage)){
            logger.debug("Homepage found {}", homepage);
            return homepage;
        }
        CMSFirm firm = firmBO.getBiz(webScope.getFirmPrefix());
        logger.debug("Load homepage {} from CMSFirmBO : {}", webScope.getFirmPrefix(), firm);
        if (firm != null) {
            homepage = CMSDeployUtil.getPageIndex(firm, CMSDeployUtil.application());
        }else if (WebContext.INSTANCE.cache().localContext(webScope.getFirmPrefix())){
            homepage = super.forward(request, site);
        }
        // An empty or null result is still returned, but it is not cached.
        if (StringUtils.hasLength(homepage)){
            cacheForward(request, homepage);
        }
        logger.debug("Homepage found {}", homepage);
        return homepage;
    }


}
