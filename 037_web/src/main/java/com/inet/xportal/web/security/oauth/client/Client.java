/*
 * Holds a registered OAuth client's settings and the checks run against a request: redirect URL
 * lookup, host allow-listing, agent matching and secret comparison. Fields are set once in the
 * constructor, and the access-host and redirect-URL sets are stored as passed in and only read
 * here.
 */
package com.inet.xportal.web.security.oauth.client;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.inet.xportal.web.security.oauth.ClientCredentials;

import java.util.Objects;
import java.util.Set;

import org.apache.shiro.util.CollectionUtils;

public class Client {

    public final String id;

    public final String organId;

    private final String agent;

    private final String secret;

    private final long quotation;

    private final Set<String> accessHosts;

    private final Set<String> redirectURLs;

    /**
     * Accepts only an exact string match against a registered URL. A null or empty registry
     * rejects every URL, so a value that differs from a registered one by just a trailing slash
     * comes back absent.
     */
    public Optional<String> determineRedirectUrl(String redirectUrl) {
        if (!CollectionUtils.isEmpty(redirectURLs) && redirectURLs.contains(redirectUrl)) {
            return Optional.of(redirectUrl);
        }
        return Optional.absent();
    }

    /**
     * Opposite default from redirect URLs: a null or empty host set allows every host, otherwise
     * the host must be listed exactly.
     */
    public boolean enabledAccessHost(String host) {
        return CollectionUtils.isEmpty(accessHosts) || accessHosts.contains(host);
    }

    /**
     * Calls equals on the stored agent, so agent must be non-null; a null agentName counts as not
     * matched.
     */
    public boolean agentNotMatched(String agentName) {
        return !agent.equals(agentName);
    }

    /**
     * The stored secret must be non-null, and a null secret in the credentials yields false.
     */
    public boolean credentialsMatch(ClientCredentials credentials) {
        return secret.equals(credentials.getClientSecret());
    }

    /**
     * Identity is id, organId and secret only; agent, quotation and both sets are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Client client = (Client) o;
        return Objects.equals(id, client.id) && Objects.equals(organId, client.organId) && Objects.equals(secret, client.secret);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, organId, secret);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("id", id).add("organId", organId).add("secret", secret)
                .add("redirectURLs", redirectURLs).toString();
    }

    public String getId() {
        return id;
    }

    public String getOrganId() {
        return organId;
    }

    public String getAgent() {
        return agent;
    }

    public String getSecret() {
        return secret;
    }

    public long getQuotation() {
        return quotation;
    }

    public Set<String> getAccessHosts() {
        return accessHosts;
    }

    public Set<String> getRedirectURLs() {
        return redirectURLs;
    }

    public Client(String id, String organId, String agent, String secret, long quotation, Set<String> accessHosts, Set<String> redirectURLs) {
        this.id = id;
        this.organId = organId;
        this.agent = agent;
        this.secret = secret;
        this.quotation = quotation;
        this.accessHosts = accessHosts;
        this.redirectURLs = redirectURLs;
    }
}
