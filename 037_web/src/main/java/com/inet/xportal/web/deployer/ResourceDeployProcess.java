/*
 * Deploys one handler's resources for a site. After looking up the site, a non-forced run first
 * lets the handler pick up new files for every configured module. The run then either builds one
 * named module into a name-to-values map or asks the handler to query all modules. Each map entry
 * goes to the handler's execute. In a non-forced run, page and widget entries are first compiled
 * as templates, and the handler runs only when no URL comes back.
 */
package com.inet.xportal.web.deployer;

import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.velocity.compile.TempleteCompiler;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resource deploy process, it utilizes the given deploy handler to update the resources of a site,
 * either for one required module or for all modules.
 */
public class ResourceDeployProcess {

    private static final Logger logger = LoggerFactory.getLogger(ResourceDeployProcess.class);

    /**
     * Execute principal deloyer process
     *
     * @param handler      the content handler
     * @param context      the servlet context for exeuting deplyment
     * @param site         the site id
     * @param include      the require update module,if it is null, update all
     * @param forceRefresh force refresh all resource
     */
    public void handlerExecution(DeployHandler handler, ServletContext context, String site, String include, boolean forceRefresh) {

        logger.debug("Query content {}", handler.getHandleName());

        SiteDTO siteDto = SiteManager.INSTANCE.cache().getItem(site);
        // An unknown site ends the run before any handler method other than getHandleName is
        // called.
        if (siteDto == null)
            return;

        String[] extensions = null;

        // Only non-forced runs refresh new files, once per module key in the configuration.
        if (!forceRefresh) {

            for (String name : ConfigureLoader.INSTANCE.ini().getModules().keySet())
                handler.updateNewFiles(context, site, name);
        }

        Map<String, String[]> entry = new HashMap<>();

        if (StringUtils.hasLength(include)) {

            boolean downloadFlag = false;

            // Only font, js and images ask the file-system handler whether the module needs
            // fetching, based on the handler's modified value for it; every other handler always
            // builds.
            if (handler.getHandleName().equals("font") || handler.getHandleName().equals("js") || handler.getHandleName().equals("images")) {

                downloadFlag = ConfigureLoader.INSTANCE.getFsHandler().resourceNeedQuery(handler.getHandleName(), include, handler.getModified(include));
            } else {

                downloadFlag = true;
            }

            logger.debug("ResourceDeployProcess query {} is found {}", include, downloadFlag);

            // A static server builds the module even when the query says nothing changed.
            if (downloadFlag || WebContext.INSTANCE.cache().staticServer())
                handler.buildResource(context, site, forceRefresh, include, entry, null);
        } else {

            logger.debug("ResourceDeployProcess query without module found!");

            // With no module named, the handler's query result replaces the empty map.
            entry = handler.query(context, site, siteDto.getPrefix(), forceRefresh);
        }

        if (!CollectionUtils.isEmpty(entry)) {

            // Execute Content analyst && deploy process
            for (String name : entry.keySet()) {

                extensions = entry.get(name);

                logger.debug("Content parser {}... ", name);

                // Content parser && deploy
                if (forceRefresh) {

                    // A null array passes no extra values, a one-element array passes its first
                    // value, and any longer array passes its first two.
                    if (extensions == null)
                        handler.execute(context, site, name, null, null);
                    else if (extensions.length == 1)
                        handler.execute(context, site, name, extensions[0], null);
                    else
                        handler.execute(context, site, name, extensions[0], extensions[1]);

                } else {

                    // In a non-forced run, entries with fewer than three values are skipped
                    // entirely.
                    if (extensions != null && extensions.length >= 3) {

                        logger.debug("Value of the parser {}, {}", "[" + extensions[0] + "]" + extensions[1], extensions[2]);

                        if ("page".equalsIgnoreCase(handler.getHandleName())) {

                            String url = null;
                            // The marker value in the third slot skips template compiling, so the
                            // URL stays null and the handler executes the entry instead.
                            if (!"INETCLOUD-REQUESTED".equals(extensions[2])) {

                                url = new TempleteCompiler().pageCompile(extensions[0], extensions[1], siteDto, context, extensions[2]);
                            }

                            // A null or empty URL, meaning the page did not compile, falls back to
                            // the handler.
                            if (!StringUtils.hasLength(url))
                                handler.execute(context, name, site, extensions[0], extensions[1], extensions[2]);

                        } else if ("widget".equalsIgnoreCase(handler.getHandleName())) {

                            String url = null;
                            if (!"INETCLOUD-REQUESTED".equals(extensions[2])) {

                                // Widgets compile from the second and third values only; the first
                                // is not passed.
                                url = new TempleteCompiler().widgetCompile(extensions[1], siteDto, extensions[2]);
                            }

                            if (!StringUtils.hasLength(url))
                                handler.execute(context, name, site, extensions[0], extensions[1], extensions[2]);

                        } else {

                            handler.execute(context, name, site, extensions[0], extensions[1], extensions[2]);
                        }
                    }
                }
            }

            // The map is emptied after dispatch, including a map that came from the handler's
            // query.
            entry.clear();
        }
    }
}
