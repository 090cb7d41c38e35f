/*
 * Builds the attribute map for a user's session on top of the parent service's attributes.
 * getAttributes starts from the parent's map, or a new one if that is null, and stops there when
 * no site is bound to the context. Otherwise contextBuilder sets language from the site. For users
 * the profile handler reports as activated, it also sets delegate, language, metadata, alias and
 * the two domain attributes, creates a local profile record if none exists and initialises a
 * default avatar. logout ignores an empty username.
 */
package com.inet.xportal.nosql.web.security;

import com.inet.xportal.common.profile.BaseAccountDTO;
import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.bo.AccountDelegateBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.UserProfileBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.AccountDelegate;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.UserProfileModel;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.security.impl.SimpleAttributeService;
import com.inet.xportal.web.util.JSONUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoSQLAccountService extends SimpleAttributeService {

  private static final Logger logger = LoggerFactory.getLogger(NoSQLAccountService.class);

  private final AccountDelegateBO delegateBO = WebContext.INSTANCE.cache().getBean(AccountDelegateBO.class);

  private final UserProfileBO profileBO = WebContext.INSTANCE.cache().getBean(UserProfileBO.class);

  private void contextBuilder(SiteDataModel site, String firm, String username, Map<String, String> attributes, boolean top) {
    // The site language is only a default, because an account profile with its own language
    // overwrites it further down.
    if (StringUtils.hasLength(site.getLanguageUsed())) {
      attributes.put("language", site.getLanguageUsed());
    }

    if (ConfigureLoader.INSTANCE.ini().getHdlUserProfile().userActivated(SiteProfileUtil.getAccountDomain(site), //
        SiteProfileUtil.getOrgDomain(site), //
        username)) {
      SearchDTO dto = delegateBO.roleQuery(firm, username);
      if (dto != null && dto.getTotal() > 0) {
        // The delegator names are joined with commas and no trailing separator, so delegators a
        // and b give "a,b".
        StringBuilder builder = new StringBuilder();
        String comma = "";
        for (AccountDelegate delegate : (List<AccountDelegate>) dto.getItems()) {
          builder.append(comma).append(delegate.getDelegator());
          comma = ",";
        }
        attributes.put("delegate", builder.toString());
      }

      // Any failure while loading or storing the profile is only logged. The delegate attribute
      // already set stays, and the avatar and domain steps below still run.
      try {
        BaseAccountDTO accountDTO = ConfigureLoader.INSTANCE.ini().getHdlUserProfile().loadAccountProfile(username);
        if (accountDTO != null) {
          if (StringUtils.hasLength(accountDTO.getLanguage())) {
            attributes.put("language", accountDTO.getLanguage());
          }
          attributes.put("metadata", JSONUtils.toString(accountDTO));
          String alias = accountDTO.getFullname();
          // When the profile has no full name, the alias is built from the first, middle and last
          // name parts.
          if (!StringUtils.hasLength(alias)) {
            alias = BaseAccountDTO.getFullname(accountDTO.getFname(), accountDTO.getMname(), accountDTO.getLname());
          }
          attributes.put("alias", alias);

          // A local profile is created only on first sight, and an existing record is not
          // refreshed from the account profile here.
          if (!this.profileBO.exists(username)) {
            UserProfileModel profileModel = new UserProfileModel();
            profileModel.setUsername(username);
            profileModel.copy(accountDTO);
            this.profileBO.add(profileModel);
          }
        }
      } catch (Throwable t) {
        logger.warn("Get account from {} site error!", username, t);
      }

      AccountBO accountBO = WebContext.INSTANCE.cache().getBean(AccountBO.class);
      accountBO.avataDefaultInit(username);
      
      attributes.put("cloud-domain", site.getCloudDomain());
      attributes.put("firm-shared-domain", site.firmSubDomain());
    }
  }

  @Override
  public Map<String, String> getAttributes(String firm, String username, boolean noArgs) {
    Map<String, String> attributes = super.getAttributes(firm, username, noArgs);
    if (attributes == null) {
      attributes = new HashMap<>();
    }

    SiteDataModel site = WebContext.INSTANCE.cache().getBean(SiteBO.class).loadByContext();
    if (site == null) {
      return attributes;
    }

    contextBuilder(site, firm, username, attributes, noArgs);
    logger.debug("getAttributes is done!");

    return attributes;
  }

  @Override
  public void logout(String username) {
    if (StringUtils.hasLength(username)) {
      super.logout(username);
    }
  }

}
