/*
 * Builds and parses JWT ID tokens with jjwt, using the key from OAuth2Manager.INSTANCE. create
 * fills standard claims from the Identity, adds the identity's extra claims and signs the result.
 * verify parses a token with the current key and returns its body.
 */
package com.inet.xportal.web.security.oauth.token;

import com.google.common.base.Optional;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.security.oauth.DateTime;
import com.inet.xportal.web.security.oauth.Identity;
import com.inet.xportal.web.security.oauth.IdentityKeyPair;
import com.inet.xportal.web.security.oauth2.OAuth2Manager;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JwtIdTokenFactory implements IdTokenFactory {

    private final static Logger logger = LoggerFactory.getLogger(JwtIdTokenFactory.class);

    @Override
    public Optional<String> create(String clientId, Identity identity, Long lifetime, DateTime timestamp) {

        // Insertion order is kept. Extra identity claims are added last, so they overwrite a
        // standard claim of the same name such as sub, while iat and exp set on the builder
        // afterwards win over identity claims.
        final Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("iss", WebContext.INSTANCE.cache().getCloudDomain());
        // The audience claim is the clientId argument, which the interface names audience.
        claims.put("aud", clientId);
        claims.put("sub", identity.getId());
        claims.put("name", identity.getName());
        claims.put("email", identity.getEmail());
        claims.put("given_name", identity.getGivenName());
        claims.put("family_name", identity.getFamilyName());

        if (!CollectionUtils.isEmpty(identity.getClaims())) claims.putAll(identity.getClaims());

        try {
            final IdentityKeyPair key = OAuth2Manager.INSTANCE.getKey();

            logger.debug("claims {} with key {} ", claims, key.getKeyId());

            // Issued-at is the timestamp and expiry is timestamp plus lifetime, e.g. 1,000,000
            // plus 3,600,000 gives 4,600,000. A null lifetime fails on unboxing and lands in the
            // catch.
            String idTokenValue = Jwts.builder().setHeaderParam("alg", SignatureAlgorithm.HS256.getValue())
                    .setHeaderParam("typ", "JWT").setHeaderParam("cid", key.getKeyId())
                    .setClaims(claims)
                    .setIssuedAt(new Date(timestamp.timestamp()))
                    .setExpiration(new Date(timestamp.timestamp() + lifetime))

                    .signWith(key.getKey()).compact();

            return Optional.of(idTokenValue);
        } catch (Throwable e) {
            logger.warn("JwtIdToken created fail.", e);
            return Optional.absent();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> verify(String jwt) {
        Map<String, Object> claims = null;
        try {
            IdentityKeyPair key = OAuth2Manager.INSTANCE.getKey();

            // parseClaimsJws needs a signed token and also rejects one whose exp has passed, so
            // expired tokens give null as well.
            claims = (Map<String, Object>) Jwts.parserBuilder().setSigningKey(key.getKey()).build()
                    .parseClaimsJws(jwt).getBody();

        } catch (Throwable e) {
            // an invalid or unverifiable token yields null
        }
        return claims;
    }
}
