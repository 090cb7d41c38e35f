/*
 * Carries the inputs of an authorization attempt (client, identity, agent and requested scopes)
 * into ClientRepository.authorize. Fields are final and set only by the constructor.
 */
package com.inet.xportal.web.security.oauth.authorization;

import com.google.common.base.Objects;
import com.inet.xportal.web.security.oauth.client.Client;

import java.util.Set;

public class AuthorizationRequest {

    private final Client client;

    private final String identityId;

    private final String agent;

    private final Set<String> scopes;

    /**
     * Value equality over all four fields using Guava's null-tolerant Objects.equal. Client
     * equality in turn looks only at the client's id, organId and secret.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AuthorizationRequest that = (AuthorizationRequest) o;
        return Objects.equal(client, that.client) && Objects.equal(identityId, that.identityId) && Objects.equal(agent, that.agent) && Objects.equal(scopes, that.scopes);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(client, identityId, agent, scopes);
    }

    public Client getClient() {
        return client;
    }

    public String getIdentityId() {
        return identityId;
    }

    public String getAgent() {
        return agent;
    }

    public Set<String> getScopes() {
        return scopes;
    }

    public AuthorizationRequest(Client client, String identityId, String agent, Set<String> scopes) {
        this.client = client;
        this.identityId = identityId;
        this.agent = agent;
        this.scopes = scopes;
    }

}
