/*
 * Resolves which user to verify for an organization and hands that user to the inherited
 * single-argument verification, returning its token or an empty string on failure. A known firm is
 * verified through its contact username. An unknown organization falls back to the configured
 * register account. When a firm's token is non-empty, its organization ID is kept in the session.
 */
package com.inet.xportal.module.web.oauth;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.cloud.oauthservice.OAuthVerificationService;
import com.inet.xportal.module.web.bo.FirmInformationBO;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.web.context.WebContext;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OAuth verification service that resolves the contact person of a firm
 * (or the configured register account) and verifies it.
 */
public class OAuthCloudMngmService extends OAuthVerificationService {

    private static final Logger log = LoggerFactory.getLogger(OAuthCloudMngmService.class);

    private final FirmInformationBO firmBO;

    private final CloudServiceConfigBO configBO;

    /**
     * Default of OAuth verification service
     */
    public OAuthCloudMngmService() {
        // Both business objects are fetched once here from the context cache and reused by every
        // verification call on this instance.
        firmBO = WebContext.INSTANCE.cache().getBean(FirmInformationBO.class);
        configBO = WebContext.INSTANCE.cache().getBean(CloudServiceConfigBO.class);
    }

    /**
     * {@inheritDoc}
     *
     * @param organID
     *            organization identity
     * @param contextPath
     *            key of the organization
     * @return the verification result, empty if verification failed
     */
    @Override
    public String verification(final String organID, final String contextPath) {
        final FirmInformation firm = firmBO.loadByOrganId(organID, contextPath);
        log.debug("OrganId {} is verifing...", organID);
        if (firm == null) {
            // All three configured values must be non-empty, and key and secret must equal organID
            // and contextPath, so an unset register key never matches.
            if (StringUtils.hasLength(configBO.registerApiKey()) && configBO.registerApiKey().equals(organID)
                    && StringUtils.hasLength(configBO.registerSecret()) && configBO.registerSecret().equals(contextPath)
                    && StringUtils.hasLength(configBO.registerAccount())) {
                return verification(configBO.registerAccount());
            }
            else {
                log.warn("Profile {} is not existed !", organID);
                return "";
            }
        }

        // A firm without a contact username has no user to verify, so it fails with the same empty
        // result.
        if (!StringUtils.hasLength(firm.getUsername())) {
            log.warn("Profile {} is not registered with contact person!", firm.getOrgName());
            return "";
        }

        log.debug("User {} is verifing...", firm.getUsername());
        final String token = verification(firm.getUsername());
        if (firm != null && StringUtils.hasLength(token)) {
            // getSession(true) creates the session if absent, so the organization ID is always
            // recorded after a successful verification.
            request.getSession(true).setAttribute("__restful_organid", firm.getOrganId());
        }
        return token;
    }

}
