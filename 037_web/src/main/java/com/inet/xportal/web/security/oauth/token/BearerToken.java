/*
 * Serializable value describing an issued access token: token string, code, agent, organization,
 * grant type, identity, client, quotation, expiry, and the permitted hosts and scopes. Besides
 * getters it offers the checks applied when a token is presented: host allow-listing, agent
 * matching, expiry and remaining lifetime. All fields are final.
 */
package com.inet.xportal.web.security.oauth.token;

import com.google.common.base.Objects;
import com.inet.xportal.web.security.oauth.DateTime;
import com.inet.xportal.web.security.oauth.GrantType;

import java.io.Serializable;
import java.util.Set;

import org.apache.shiro.util.CollectionUtils;

public class BearerToken implements Serializable {

    /**
     * Pins the serialized form. Serialization only succeeds if the DateTime, GrantType and Set
     * instances held are themselves serializable.
     */
    private static final long serialVersionUID = 3939562137151467510L;

    private final String accessToken;

    private final String code;

    private final String agent;

    private final String organId;

    private final GrantType grantType;

    private final String identityId;

    private final String clientId;

    private final long quotation;

    private final DateTime expiresAt;

    private final Set<String> accessHosts;

    private final Set<String> scopes;

    /**
     * A null or empty host set allows every host; otherwise the exact host must be listed.
     */
    public boolean enabledAccessHost(String host) {
        return CollectionUtils.isEmpty(accessHosts) || accessHosts.contains(host);
    }

    /**
     * The token's agent must be non-null; a different or null agentName returns true.
     */
    public boolean agentNotMatched(String agentName) {
        return !agent.equals(agentName);
    }

    /**
     * A test, not a getter: true when timestamp is after the stored expiry, as decided by
     * DateTime.after.
     */
    public boolean expiresAt(DateTime timestamp) {
        return timestamp.after(expiresAt);
    }

    public Long expirationTimestamp() {
        return expiresAt.timestamp();
    }

    /**
     * Milliseconds left to expiry, divided by 1000 with truncation toward zero. For example,
     * expiry 1,005,500 and timestamp 1,000,000 give 5. After expiry the result is negative, so a
     * 1,500 ms overrun gives -1.
     */
    public Long ttlSeconds(DateTime timestamp) {
        return (expiresAt.timestamp() - timestamp.timestamp()) / 1000L;
    }

    /**
     * Equals and hashCode both use access token, code, identity, client and expiry; agent,
     * organization, grant type, quotation and the sets are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BearerToken that = (BearerToken) o;
        return Objects.equal(accessToken, that.accessToken) && Objects.equal(code, that.code) && Objects.equal(identityId, that.identityId) && Objects.equal(clientId, that.clientId) && Objects.equal(expiresAt, that.expiresAt);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(accessToken, code, identityId, clientId, expiresAt);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getCode() {
        return code;
    }

    public String getAgent() {
        return agent;
    }

    public String getOrganId() {
        return organId;
    }

    public GrantType getGrantType() {
        return grantType;
    }

    public String getIdentityId() {
        return identityId;
    }

    public String getClientId() {
        return clientId;
    }

    public long getQuotation() {
        return quotation;
    }

    public DateTime getExpiresAt() {
        return expiresAt;
    }

    public Set<String> getAccessHosts() {
        return accessHosts;
    }

    public Set<String> getScopes() {
        return scopes;
    }

    public BearerToken(String accessToken, String code, String agent, String organId, GrantType grantType, String identityId, String clientId,
                       long quotation, DateTime expiresAt, Set<String> accessHosts, Set<String> scopes) {
        this.accessToken = accessToken;
        this.code = code;
        this.agent = agent;
        this.organId = organId;
        this.grantType = grantType;
        this.identityId = identityId;
        this.clientId = clientId;
        this.quotation = quotation;
        this.expiresAt = expiresAt;
        this.accessHosts = accessHosts;
        this.scopes = scopes;
    }

}
