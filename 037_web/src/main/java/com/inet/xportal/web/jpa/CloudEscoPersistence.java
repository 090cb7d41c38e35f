/*
 * Chooses the EntityManager for the current request by site. The site prefix comes from the
 * request scope, or from the web context cache when the scope gives none, and the site's schema
 * selects one of the subclass's schema managers. A site whose schema has no manager is bound to
 * the first free schema key in sorted order, and that binding is saved through the site handler.
 * In every other case the subclass's default manager is used.
 */
package com.inet.xportal.web.jpa;

import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CloudEscoPersistence implements MagicPersistence {

    private static final Logger LOG = LoggerFactory.getLogger(CloudEscoPersistence.class);

    @Inject
    protected WebRequestScope scope;

    /**
     * Called several times in one lookup, so it should give the same mapping each time; with this
     * empty default every request gets the default manager.
     */
    protected Map<String, EntityManager> escoSchemas() {
        return new HashMap<>();
    }

    protected abstract EntityManager defaultEntityManager();

    @Override
    public final EntityManager getEntityManager() {
        // The scope may be absent, for example when nothing was injected, so the prefix then comes
        // from the shared cache.
        String prefix = (scope != null ? scope.getSitePrefix() : null);
        if (!StringUtils.hasLength(prefix)) {
            prefix = WebContext.INSTANCE.cache().getSitePrefix();
        }
        LOG.debug("The context request is {}", prefix);
        if (StringUtils.hasLength(prefix) && escoSchemas().size() > 0) {
            SiteDTO dto = SiteManager.INSTANCE.cache().findByPrefix(prefix);
            if (dto != null) {
                if (escoSchemas().containsKey(dto.getSchema())) {
                    LOG.debug("Apply {} context to {} site", dto.getSchema(), prefix);
                    return escoSchemas().get(dto.getSchema());
                } else {
                    // Keys are tried in sorted order: with "s2" and "s1" both free, "s1" is
                    // chosen. If none is free, control falls through to the default manager.
                    List<String> list = new ArrayList<>(escoSchemas().keySet());
                    Collections.sort(list);
                    for (String schemaKey : list) {
                        LOG.debug("Check {} context is available", schemaKey);
                        if (availableSchema(schemaKey)) {
                            LOG.debug("Apply {} context to {} site", schemaKey, prefix);
                            // bind the site to the free schema
                            ConfigureLoader.INSTANCE.ini().getSiteHandler().updateSchema(prefix, schemaKey);
                            return escoSchemas().get(schemaKey);
                        }
                    }
                }
            }
        }
        LOG.debug("Apply default context to this request.");
        return defaultEntityManager();
    }

    /**
     * A schema counts as free when no cached site other than "xsite" uses it, so "xsite" may share
     * a schema with another site.
     */
    private boolean availableSchema(String schemaKey) {
        for (String key : SiteManager.INSTANCE.cache().getKeys()) {
            SiteDTO dto = SiteManager.INSTANCE.cache().getItem(key);
            if (!"xsite".equals(dto.getPrefix()) && schemaKey.equals(dto.getSchema())) {
                return false;
            }
        }
        return true;
    }

}
