/*
 * Writes a site's less content to the file system through the configured file handler and records
 * it as a LessItemDTO in the less cache under the deploy key. The removal path drops that cache
 * entry and deletes the written file. Both paths go through LessManager, so the cached item is
 * what lets removal find the file again.
 */
package com.inet.xportal.web.deployer.impl;

import com.inet.xportal.web.cache.LessManager;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.LessItemDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.DeployHandler;

import javax.servlet.ServletContext;

import org.apache.shiro.util.StringUtils;

/**
 * Generate less theme, then save it to file system, and write LessItem
 */
public class DefaultLessDeployHandler extends DeployHandler {

    /** The less key */
    public static final String DEPLOY_HANDLE_KEY = "less";

    public DefaultLessDeployHandler() {
    }

    @Override
    public final String getHandleName() {
        return DEPLOY_HANDLE_KEY;
    }

    @Override
    protected String getWebPath() {
        return WebContext.INSTANCE.cache().getStaticPath();
    }

    @Override
    protected final String parser(final ServletContext servletContext, final String site, final String key,
            final String module, final String filename, final String webContent) {
        SiteDTO siteDTO = SiteManager.INSTANCE.cache().getItem(site); // NOSONAR
        // Nothing is written or cached when the site is not in the site cache or the key is null,
        // and the key is still returned.
        if (siteDTO == null || key == null) {
            return key;
        }
        String fileName = ConfigureLoader.INSTANCE.getFsHandler().writeLess(site, module,
                filename, webContent, getModified(module));

        // The item's uri is the bare filename for the "_##" module and otherwise gets a "/" +
        // module prefix, e.g. module "crm" and filename "/a.less" give "/crm/a.less".
        LessItemDTO item = new LessItemDTO(key, "_##".equals(module) ? filename : "/" + module + filename,
                module, site, fileName);
        LessManager.INSTANCE.cache().setItem(key, item);
        return key;
    }

    @Override
    protected void parser(final ServletContext servletContext, final String key, final String url, final String module) {
        LessItemDTO item = LessManager.INSTANCE.cache().getItem(key);
        LessManager.INSTANCE.cache().removeItem(key);
        // The file is deleted, when the item records one, under the name it was written with: the
        // uri without its "/" + module prefix.
        if (item != null && StringUtils.hasLength(item.getWebfile())) {
            ConfigureLoader.INSTANCE.getFsHandler().deleteLess(item.getSite(), item.getModule(),
                    "_##".equals(item.getModule()) ? item.getName() : item.getName().substring(item.getModule().length() + 1));
        }
    }

}
