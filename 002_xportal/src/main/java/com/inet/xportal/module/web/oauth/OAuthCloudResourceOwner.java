package com.inet.xportal.module.web.oauth;

import com.google.common.base.Optional;
import com.inet.xportal.cloud.model.ClientApplication;
import com.inet.xportal.cloud.bo.ClientApplicationBO;
import com.inet.xportal.module.web.bo.FirmAccountBO;
import com.inet.xportal.module.web.bo.FirmInformationBO;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.web.annotation.XPortalOverride;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.security.oauth2.impl.OAuthResourceOwner;

import org.apache.shiro.util.StringUtils;

/**
 * The {@code OAuthCloudResourceOwner} is responsible for retrieving the
 * user name that owns a specific client.<br>
 * This is specific version for authentication on CLOUD API.
 */
@XPortalOverride(region = "oauth-resourse-owner")
public class OAuthCloudResourceOwner extends OAuthResourceOwner {

    /**
     * Looks for user name by its client ID.
     *
     * @param firmID
     *            unique name of application in cloud system.
     * @param clientID
     *            client ID of OAuth2 client
     * @return the client ID if it is an account of the firm, absent otherwise
     */
    protected final Optional<String> searchByClient(final String firmID, final String clientID) {
        // The client ID is returned as the user name itself when it is an account of the firm.
        if (WebContext.INSTANCE.cache().getBean(FirmAccountBO.class).exists(firmID, clientID)) {
            return Optional.of(clientID);
        } else {
            return Optional.absent();
        }
    }

    /**
     * Looks for user name by its client ID and domain name.
     *
     * @param firmID
     *            unique name of application in cloud system.
     * @param clientID
     *            client ID of OAuth2 client
     * @param domain
     *            domain OAuth script is deployed that can tracking when
     *            multi-domain is developing.
     * @return the user name owning the client, absent if not found
     */
    protected final Optional<String> searchByClient(final String firmID, final String clientID, final String domain) {
        // Verify client key and identifier.
        if (firmID.equals(clientID)) {
            // When the client ID equals the firm ID, the owner is the contact user name of the
            // firm loaded for the domain. A firm without a user name also yields absent.
            final FirmInformation firm = WebContext.INSTANCE.cache().getBean(FirmInformationBO.class)
                    .loadByOrganId(firmID, domain);
            return firm == null ? Optional.<String> absent() : Optional.fromNullable(firm.getUsername());
        } else {
            final ClientApplicationBO appBO = WebContext.INSTANCE.cache().getBean(ClientApplicationBO.class);
            // The application is looked up by the current web context and cloud domain, not by the
            // firm.
            final ClientApplication app = appBO.existedApplication(WebContext.INSTANCE.cache().getWebContext(),
                    WebContext.INSTANCE.cache().getCloudDomain());
            if (app == null) {
                return Optional.absent();
            } else {
                // The incoming client ID is mapped to a stored key pair for that application and
                // domain.
                final ClientPairKey pairKey = appBO.getClientBO().loadByAppID(app.getUuid(), clientID, domain);
                if (pairKey != null && StringUtils.hasLength(pairKey.getClientID())) {
                    // The client ID of the pair, not the incoming one, is checked against the firm
                    // accounts and returned.
                    return searchByClient(firmID, pairKey.getClientID());
                }
                return Optional.absent();
            }
        }
    }

}
