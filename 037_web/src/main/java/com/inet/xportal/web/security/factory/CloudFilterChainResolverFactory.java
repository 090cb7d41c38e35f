package com.inet.xportal.web.security.factory;

import com.inet.xportal.web.security.CloudSecurityContext;

import java.util.Map;

import javax.servlet.FilterConfig;

import org.apache.shiro.config.Ini;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.web.config.IniFilterChainResolverFactory;
import org.apache.shiro.web.filter.mgt.FilterChainManager;
import org.apache.shiro.web.filter.mgt.FilterChainResolver;

/**
 * Builds a CloudFilterChainResolver from the INI chains and publishes its chain manager through
 * CloudSecurityContext.
 */
public class CloudFilterChainResolverFactory extends IniFilterChainResolverFactory {

  /**
   * Creates a new instance.
   */
  public CloudFilterChainResolverFactory() {
    super();
  }

  /**
   * Constructs a new instance from the given Ini configuration.
   *
   * @param config the Ini configuration used to construct filter chains
   */
  public CloudFilterChainResolverFactory(Ini config) {
    super(config);
  }

  /**
   * Constructs a new instance from the given Ini configuration.  The
   * {@code defaultBeans} argument allows you to choose the specific beans that should be available
   * by default to any configured chains.  If an entry in the {@code defaultBeans} Map has the same
   * name as a bean defined in the Ini configuration, the Ini configuration-defined bean overrides
   * the {@code default} one, meaning that the Ini-defined bean is used instead of the
   * {@code default} one.
   *
   * @param config the Ini configuration used to construct filter chains
   * @param defaultBeans default JavaBean-compatible objects available to any configured chains.
   */
  public CloudFilterChainResolverFactory(Ini config, Map<String, ?> defaultBeans) {
    super(config, defaultBeans);
  }
  
  @Override
  protected FilterChainResolver createInstance(Ini ini) {
    FilterChainResolver resolver = createDefaultInstance();
    // If createDefaultInstance returns some other resolver type, no chains are built and no
    // manager is published.
    if (resolver instanceof CloudFilterChainResolver) {
      FilterChainManager manager = ((CloudFilterChainResolver) resolver).getFilterChainManager();
      // Chains are built before the manager is published, so readers of the context cache see the
      // configured chains.
      buildChains(manager, ini);
      CloudSecurityContext.INSTANCE.cache().setChainManager(manager);
    }
    return resolver;
  }
  
  @Override
  protected FilterChainResolver createDefaultInstance() {
    FilterConfig filterConfig = getFilterConfig();
    // With a filter config the manager can pass it to the filters it initialises. Without one, the
    // no-argument form is used.
    if (filterConfig != null) {
      return new CloudFilterChainResolver(filterConfig);
    }
    return new CloudFilterChainResolver();
  }
  
  @Override
  protected void createChains(Map<String, String> chainDefs, FilterChainManager manager) {
    if (CollectionUtils.isEmpty(chainDefs)) {
        return;
    }
    for (Map.Entry<String, String> entry : chainDefs.entrySet()) {
        String url = entry.getKey();
        String chainDefinition = entry.getValue();
        manager.createChain(url, chainDefinition);
    }
  }
}
