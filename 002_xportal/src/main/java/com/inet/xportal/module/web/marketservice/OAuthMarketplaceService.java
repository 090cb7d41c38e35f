/*
 * Maps an API key and secret to the result of the inherited single-argument verification for an
 * account name. It first looks up firm information through loadByOrganId(key, secret) on the
 * cached FirmInformationBO. If no firm matches, it falls back to the register settings in the
 * injected configBO. An empty string is returned whenever no account name can be chosen.
 */
package com.inet.xportal.module.web.marketservice;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.cloud.oauthservice.OAuthVerificationService;
import com.inet.xportal.module.web.bo.FirmInformationBO;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.web.context.WebContext;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The marketplace oauth service.
 */
public class OAuthMarketplaceService extends OAuthVerificationService {

    private static final Logger log = LoggerFactory.getLogger(OAuthMarketplaceService.class);

    @Inject
    private CloudServiceConfigBO configBO;

    /*
     * (non-Javadoc)
     *
     * @see
     * com.inet.xportal.cloud.oauthservice.OAuthVerificationService#verification(java.lang.String, java.lang.String)
     */
    @Override
    public String verification(String key, String secret) {
        // load firm information by key and secret
        FirmInformation info = ((FirmInformationBO) WebContext.INSTANCE.cache().getBean(FirmInformationBO.class))
            .loadByOrganId(key, secret);
        if (info == null) {
            // The fallback needs all three register settings to be non-empty and needs exact,
            // case-sensitive matches on both key and secret. Otherwise a warning is logged and the
            // method returns an empty string.
            if (StringUtils.hasLength(configBO.registerApiKey()) && configBO.registerApiKey().equals(key)
                && StringUtils.hasLength(configBO.registerSecret()) && configBO.registerSecret().equals(secret)
                && StringUtils.hasLength(configBO.registerAccount())) {
                return verification(configBO.registerAccount());
            } else {
                log.warn("Profile of {} key is not existed !", key);
            }
            return "";
        }
        // A firm found without a username cannot be verified, so it also yields an empty string.
        if (!StringUtils.hasLength(info.getUsername())) {
            log.warn("Profile {} is not registered with contact person!", info.getOrgName());
            return "";
        }
        return verification(info.getUsername());
    }

}
