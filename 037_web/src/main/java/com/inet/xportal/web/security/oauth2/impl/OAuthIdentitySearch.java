/*
 * Builds an OAuth identity from the account profile that the configured profile handler loads for
 * the requested identity id. Username, full name, last name, first name and email go into the
 * Identity constructor. Other profile fields are put into its claims map. An id with no profile
 * yields absent.
 */
package com.inet.xportal.web.security.oauth2.impl;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.inet.xportal.common.profile.BaseAccountDTO;
import com.inet.xportal.web.cache.factory.OverrideBase;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.security.oauth.Identity;
import com.inet.xportal.web.security.oauth.IdentityRequest;
import com.inet.xportal.web.security.oauth.IdentitySearch;

import org.apache.shiro.util.StringUtils;

public class OAuthIdentitySearch extends OverrideBase implements IdentitySearch {

    public OAuthIdentitySearch() {
        super( OAUTH_IDENTITY_SEARCH );
    }

    public static final String OAUTH_IDENTITY_SEARCH = "oauth-identity-search";

    @Override
    public final Optional<Identity> search( IdentityRequest request ) {

        String identityId = request.getIdentityId();
        BaseAccountDTO profile = ConfigureLoader.INSTANCE.ini().getHdlUserProfile().loadAccountProfile( identityId );
        if(profile!=null){
            // The claims start from a new empty HashMap, and the puts below fill it through
            // getClaims().
            Identity identity = new Identity( profile.getUsername(),profile.getFullname(),
                                          profile.getLname(),profile.getFname(),
                                          profile.getEmail(), Maps.<String,Object>newHashMap());
            // Birthday is put unconditionally, even when it is null. Every other claim below is
            // added only when its profile value is non-empty.
            identity.getClaims().put("birthday", profile.getBirthday());

            // StringUtils.hasLength is false for null and for the empty string, so a blank field
            // adds no key. For example, an empty country leaves no country entry in the claims.
            if( StringUtils.hasLength(profile.getCountry())){
                identity.getClaims().put("country", profile.getCountry());
            }
            if( StringUtils.hasLength( profile.getLanguage() ) ) {
                identity.getClaims().put("language", profile.getLanguage());
            }
            if( StringUtils.hasLength( profile.getCity() ) ) {
                identity.getClaims().put("city", profile.getCity());
            }
            if( StringUtils.hasLength( profile.getPhone() ) ) {
                identity.getClaims().put("phone", profile.getPhone());
            }
            if( StringUtils.hasLength( profile.getSex() ) ) {
                identity.getClaims().put("sex", profile.getSex());
            }
            if( StringUtils.hasLength( profile.getState() ) ) {
                identity.getClaims().put("state", profile.getState());
            }
            if( StringUtils.hasLength( profile.getTitle() ) ) {
                identity.getClaims().put("title", profile.getTitle());
            }
            if( StringUtils.hasLength( profile.getTimezone() ) ) {
                identity.getClaims().put("timezone", profile.getTimezone());
            }

            return Optional.of( identity );
        }

        return Optional.absent();
    }
}
