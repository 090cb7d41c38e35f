/*
 * Immutable record of a granted authorization: organization, agent, client, code, granted scopes,
 * identity and a long instant. All fields are final and set only by the constructor.
 * ClientRepository hands it out from authorize and verify.
 */
package com.inet.xportal.web.security.oauth.authorization;

import java.util.Objects;
import java.util.Set;

public class Authorization {

    private final String organId;

    private final String agent;

    private final String clientId;

    private final String code;

    private final Set<String> scopes;

    private final String identityId;

    private final long instant;

    /**
     * Equality compares every field except instant, so two authorizations that differ only in
     * their instant are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Authorization authorization = (Authorization) o;
        return Objects.equals(organId, authorization.organId) && Objects.equals(agent, authorization.agent) && Objects.equals(clientId, authorization.clientId) && Objects.equals(code, authorization.code) && Objects.equals(scopes, authorization.scopes) && Objects.equals(identityId, authorization.identityId);
    }

    /**
     * The hash uses a subset of the fields equals compares (scopes left out), so equal objects
     * still get equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(organId, agent, clientId, code, identityId);
    }

    public String getOrganId() {
        return organId;
    }

    public String getAgent() {
        return agent;
    }

    public String getClientId() {
        return clientId;
    }

    public String getCode() {
        return code;
    }

    public Set<String> getScopes() {
        return scopes;
    }

    public String getIdentityId() {
        return identityId;
    }

    public long getInstant() {
        return instant;
    }

    public Authorization(String organId, String agent, String clientId, String code, Set<String> scopes, String identityId, long instant) {
        this.organId = organId;
        this.agent = agent;
        this.clientId = clientId;
        this.code = code;
        this.scopes = scopes;
        this.identityId = identityId;
        this.instant = instant;
    }
}
