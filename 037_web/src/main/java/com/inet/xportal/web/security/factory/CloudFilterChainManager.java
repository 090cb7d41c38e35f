package com.inet.xportal.web.security.factory;

import com.inet.xportal.web.security.authc.CloudAuthentication;
import com.inet.xportal.web.security.filter.mgt.CloudNamedFilterList;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;

import org.apache.shiro.util.StringUtils;
import org.apache.shiro.web.filter.mgt.DefaultFilterChainManager;
import org.apache.shiro.web.filter.mgt.NamedFilterList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudFilterChainManager extends DefaultFilterChainManager {
  
  private final Logger logger = LoggerFactory.getLogger(CloudFilterChainManager.class);
  
  public CloudFilterChainManager() {
    super();
  }

  /**
   * The filter config goes to the base manager, which uses it to initialise the filters it
   * registers.
   */
  public CloudFilterChainManager(FilterConfig filterConfig) {
    super(filterConfig);
  }
  
  protected NamedFilterList ensureChain(String chainName) {
    NamedFilterList filterList = getChain(chainName);
    if (null == filterList) {
      filterList = new CloudNamedFilterList(chainName);
      // Shiro's default chain "/**" (global filters only) stays last, behind the chains added at run time.
      NamedFilterList defaultChain = getFilterChains().remove("/**");
      getFilterChains().put(chainName, filterList);
      if (null != defaultChain) {
        getFilterChains().put("/**", defaultChain);
      }
    }
    return filterList;
  }

  @Override
  public FilterChain proxy(FilterChain original, String chainName) {
    // An unknown chain name is a caller error, so it fails with IllegalArgumentException rather
    // than letting the request bypass the chain.
    NamedFilterList configured = getChain(chainName);
    if (configured == null) {
      String msg = "There is no configured chain under the name/key [" + chainName + "].";
      throw new IllegalArgumentException(msg);
    }
    return configured.proxy(original);
  }
  
  public void removeChain(String chainName, String chainDefinition) {
    if ( !StringUtils.hasText(chainName) ) {
      throw new NullPointerException("chainName cannot be null or empty.");
    } else if ( !StringUtils.hasText(chainDefinition) ) {
      throw new NullPointerException("chainDefinition cannot be null or empty.");
    }

    // Each token is one filter reference. The name is the part before the first '[', so
    // "cloudauthc[redirectURL=/uflo/]" gives "cloudauthc", while a bare "anon" stays "anon".
    String[] filterTokens = StringUtils.split(chainDefinition);
    for (String token : filterTokens) {
        String[] nameConfigPair = token.split("\\[", 2);
        String name = nameConfigPair[0];
        if (name.endsWith("]")) {
          name = name.substring(0, name.length()-1);
        }
        
        // parse token name. Example: [1] anon or [2] cloudauthc[redirectURL=/uflo/]
        logger.debug("Remove token {} with name {}", token, name);
        Filter filter = getFilter(name);
        // Only tokens that resolve to a CloudAuthentication filter do anything. A definition such
        // as "anon" alone leaves the chain in place. The chain is removed at the first such token,
        // and later tokens still clear their own path settings.
        if (filter != null && filter instanceof CloudAuthentication) {
          logger.debug("Remove path {}", chainName);
          ((CloudAuthentication)filter).removePathConfig(chainName);
          if (getChain(chainName) != null) {
            logger.debug("Remove {} filter chain.", chainName);
            getFilterChains().remove(chainName);
          }
        }
    }
  }
}
