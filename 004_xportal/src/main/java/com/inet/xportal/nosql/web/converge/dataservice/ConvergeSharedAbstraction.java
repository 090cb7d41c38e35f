/*
 * Base for the shared converge endpoints: it keeps the converge flow of ConvergeAbstraction but
 * builds the service list from a proxy lookup instead of the local service cache and account
 * redirects. Each usable redirect becomes a remote ConvergeService carrying its own organization
 * and firm prefix, optionally limited to the organizations listed in the "organId" parameter.
 * service loads the current site and wraps the merged result, as the non-shared endpoints do.
 */
package com.inet.xportal.nosql.web.converge.dataservice;

import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.module.web.model.AppRedirect;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ConvergeService;
import com.inet.xportal.web.data.OrganizationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Converge Shared logic
 */
public abstract class ConvergeSharedAbstraction extends ConvergeAbstraction {

    @Override
    protected String convergeType(Map<String, Object> parameter) {
        return XParamUtils.getString("converge", parameter);
    }

    /**
     * Comma-separated organization filter; empty or absent means every organization is accepted.
     */
    protected String getOrganId(Map<String, Object> parameter) {
        return XParamUtils.getString("organId", parameter);
    }

    @Override
    protected WebDataService service(AbstractBaseAction instance, Map<String, Object> parameter)
            throws WebOSBOException {
        SiteBO siteBO = WebContext.INSTANCE.cache().getBean(SiteBO.class);
        SiteDataModel site = siteBO.loadByContext();
        return new ObjectWebDataservice(converge(site, instance, parameter));
    }

    /**
     * Build service array list By trying External service
     *
     * @param site
     * @param organiId
     * @param userContext
     * @return
     * @throws WebOSBOException
     */
    @Override
    protected List<ConvergeService> serviceBuilder(SiteDataModel site, String organiId, String userContext,
                                                   Map<String, Object> parameter) throws WebOSBOException {
        // Any failure while querying the proxy or loading firms is logged at debug level and the
        // services built so far are returned, so the request may converge over a partial list or
        // none at all.
        List<ConvergeService> services = new ArrayList<ConvergeService>();
        String ctype = convergeType(parameter);
        if (StringUtils.hasLength(ctype)) {
            try {
                List<AppRedirect> redi = SiteProfileUtil.lotusProxy().converge(organiId, userContext, ctype);
                if (!CollectionUtils.isEmpty(redi)) {
                    // The filter is split on commas without trimming, so "o1,o2" keeps redirects
                    // of o1 and o2, while " o2" with a space would not match o2.
                    List<String> organIds = StringUtils.hasLength(getOrganId(parameter)) ?
                            Arrays.asList(getOrganId(parameter).split(",")) : null;
                    for (AppRedirect as : redi) {
                        logger.debug("App redirect {} is checking...", as.getAppname());
                        if (StringUtils.hasLength(as.getFirmContext()) && StringUtils.hasLength(as.getDomain())) {
                            if ((organIds == null) || (organIds.size() == 0) || (organIds.contains(as.getOrganId()))) {
                                ConvergeService tq =
                                        new ConvergeService(as.getAppname(), ctype, PageUtil.uriBuilder(as.getDomain(), as
                                                .getFirmContext()), null, "", false, "", "");
                                // Unlike the base builder, each service keeps the organization of
                                // its redirect rather than the caller's.
                                tq.setOrganId(as.getOrganId());
                                OrganizationDTO dto = SiteProfileUtil.lotusProxy().loadFirmDTO(as.getOrganId());
                                // The firm's own prefix is preferred; the redirect's uri prefix is
                                // the fallback when the firm or its prefix is missing.
                                if ((dto != null) && StringUtils.hasLength(dto.getPrefix())) {
                                    tq.setFirmPrefix(dto.getPrefix());
                                } else {
                                    tq.setFirmPrefix(as.getUriPrefix());
                                }
                                services.add(tq);
                                logger.debug("Service {} is added to {} firm!", as.getAppname(), as.getUriPrefix());
                            }
                        }
                    }
                } else {
                    logger.warn("Service converge is empty!");
                }
            } catch (Throwable t) {
                logger.debug("Proxy load fail.", t);
            }
        }
        return services;
    }
}
