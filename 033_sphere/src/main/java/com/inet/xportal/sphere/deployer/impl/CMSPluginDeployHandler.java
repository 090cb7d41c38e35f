/*
 * Publishes and unpublishes a plugin package by driving a set of injected handlers. On publish it
 * deploys the resource handlers (fonts, messages, images, JS, CSS), then widgets, then pages,
 * clears the prefix cache, refreshes storage and pushes a CMSPluginMessage flagged true. Unpublish
 * works the other way round: pages, widgets, then resources, and it pushes the same message
 * flagged false. Each handler is driven the same way: query returns a map from descriptor to a
 * string array, and execute is called once per entry. The caller flag is shared state that every
 * gate check passes to CMSDeployUtil.deployCMSPlugin. broadcast turns incoming plugin and template
 * messages into these same calls.
 */
package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.message.CMSPluginMessage;
import com.inet.xportal.sphere.message.CMSTemplateMessage;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.utils.CMSDeployUtil;
import com.inet.xportal.sphere.utils.ZipModule;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.cache.FirmPrefixManager;
import com.inet.xportal.web.cache.ScriptBundleManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.DefaultWidgetDeployHandler;
import com.inet.xportal.web.interfaces.BroadcastInvoke;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * deploy & undeploy the plugin.<br>
 * <p>
 * Deploy all the plugin resource to local when it's published.<br>
 * Undeploy all the plugin resource from local when it's unpublished.<br>
 * In the plugin,can be deploy/undeploy the traditional page ,the widget etc.
 * All of the actions for handle are proxied by this class.
 *
 */
@Named("CMSPluginDeployHandler")
public class CMSPluginDeployHandler implements BroadcastInvoke
{
    private static final Logger logger = LoggerFactory.getLogger(CMSPluginDeployHandler.class);

    @Inject
    private CMSPluginPageDeployHandler pluginPage;

    /**
     * Besides deploying widgets, this handler decides in pluginDeploy whether a package is loaded
     * at startup. widgetsRemove and broadcast cast it to DefaultWidgetDeployHandler, so the
     * injected instance must be one of those or a ClassCastException follows.
     */
    @Inject
    public CMSPluginWidgetDeployHandler pluginWidget;

    @Inject
    private CMSPluginJSDeployHandler pluginJs;

    @Inject
    private CMSPluginImageDeployHandler pluginImgage;

    @Inject
    private CMSPluginCSSDeployHandler pluginCss;

    @Inject
    private CMSPluginFontDeployHandler pluginFont;

    @Inject
    private CMSPluginMessageDeployHandler pluginMessage;

    @Inject
    private CMSPackageBO packageBO;

    /**
     * Goes with the package or module name into every CMSDeployUtil.deployCMSPlugin check in this
     * class. It is false by default, so call setCaller before publishing or unpublishing to change
     * those checks.
     */
    private boolean caller = false;

    public boolean isCaller()
    {
        return caller;
    }

    public void setCaller(boolean caller)
    {
        this.caller = caller;
    }

    /**
     * deploy all the plugin`s resources ,when start up.<br>
     */
    public void pluginDeploy(String siteId)
    {
        // Only packages of type PLUGIN in PUBLISHED status are loaded again at startup. A null
        // result or a zero total skips the loop.
        SearchDTO dto = packageBO.query(PackageType.PLUGIN, StatusType.PUBLISHED);
        if (dto != null && dto.getTotal() > 0)
        {
            // The raw double cast assumes every item returned by this query is a CMSPackage. Any
            // other element type fails inside the loop.
            for (CMSPackage cmsp : (List<CMSPackage>) (List) dto.getItems())
            {
                //拥有数据库的数据，或者文件服务器
                if (pluginWidget.storageEngine() || pluginWidget.resourceDeployed(cmsp.getName()))
                {
                    // A package is published only if the widget handler has a storage engine or
                    // reports this package name as already deployed. Packages that fail both tests
                    // are skipped without a log entry.
                    logger.debug("plugin deploy {} plugins.", cmsp.getName());
                    published(siteId, cmsp.getUuid());
                }
            }
        }
    }

    /**
     * deploy the plugin`s umd resources,such css ,js,etc.
     */
    public void publishedResource(String siteId, String itemId)
    {
        // Loads the package with the generic load, while published uses loadPlugin. A null package
        // or a failed deploy check leaves every resource alone.
        CMSPackage cmsp = (CMSPackage) packageBO.load(itemId);
        if (cmsp != null && CMSDeployUtil.deployCMSPlugin(cmsp.getName(), isCaller()))
        {
            // deploy the font files
            if (pluginFont.deployEnabled(cmsp))
            {
                logger.debug("Fonts are deploying...");
                // Fonts, images and JS are each copied on a new, unjoined thread. They may still
                // be running when this method returns and published goes on to widgets and pages.
                // Messages and CSS run on the calling thread.
                new Thread(new CMSThreadDeployProcess(pluginFont, siteId, itemId, true)).start();
            }

            // deploy the messages.
            logger.debug("Messages are deploying...");

            // With activate set to true the handler returns only deployable entries. Messages are
            // queried with no deployEnabled check, unlike CSS below.
            Map<String, String[]> items = pluginMessage.query(null, siteId, itemId, true);
            if (!CollectionUtils.isEmpty(items))
            {
                for (String descriptor : items.keySet())
                {
                    // Each value must hold at least module, resource name and content at indexes
                    // 0, 1 and 2. A shorter array throws ArrayIndexOutOfBoundsException and stops
                    // the remaining entries.
                    String[] inx = items.get(descriptor);
                    //descriptor,page,module,resourceName,content
                    pluginMessage.execute(null, descriptor, siteId, inx[0], inx[1], inx[2]);
                }
            }
            //deploy image.
            if (pluginImgage.deployEnabled(cmsp))
            {
                logger.debug("Images are deploying...");
                new Thread(new CMSThreadDeployProcess(pluginImgage, siteId, itemId, true)).start();
            }
            //deploy js file
            if (pluginJs.deployEnabled(cmsp))
            {
                logger.debug("JS are deploying...");
                new Thread(new CMSThreadDeployProcess(pluginJs, siteId, itemId, true)).start();
            }
            //deploy css file when publishing cms plugin
            if (pluginCss.deployEnabled(cmsp))
            {
                logger.debug("CSS are deploying...");
                // Same descriptor-to-array walk as for messages, but only run when deployEnabled
                // accepts this package.
                Map<String, String[]> citems = pluginCss.query(null, siteId, itemId, true);
                if (!CollectionUtils.isEmpty(citems))
                {
                    for (String descriptor : citems.keySet())
                    {
                        String[] inx = citems.get(descriptor);
                        //descriptor,page,module,resourceName,content
                        pluginCss.execute(null, descriptor, siteId, inx[0], inx[1], inx[2]);
                    }
                }
                logger.debug("CSS were deployed successfully!");
            }
        }
    }

    /**
     * Runs staticDeployment on the font, image, JS and CSS handlers, one after another on the
     * calling thread. Messages, widgets and pages are not part of this step.
     */
    public void staticDeploy(String siteId, String moduleName)
    {
        //font
        logger.info("Fonts are deploying...");
        pluginFont.staticDeployment(siteId, moduleName);
        //image
        logger.info("Images are deploying...");
        pluginImgage.staticDeployment(siteId, moduleName);
        //js
        logger.info("JS are deploying...");
        pluginJs.staticDeployment(siteId, moduleName);
        //css
        logger.info("CSS are deploying...");
        pluginCss.staticDeployment(siteId, moduleName);
    }

    /**
     * when the statue to the package is published will call the method
     */
    public void published(String siteId, String itemId)
    {
        // A null package does nothing at all, and no push message is sent.
        CMSPackage cmsp = packageBO.loadPlugin(itemId);
        if (cmsp != null)
        {
            // If this check fails, local deployment is skipped, but the market static step and the
            // push message below still run.
            if (CMSDeployUtil.deployCMSPlugin(cmsp.getName(), isCaller()))
            {
                //deploy the resources for the plugin.
                publishedResource(siteId, itemId);
                //deploy the Widget`s for the plugin.
                logger.debug("CMS Plugin Widgets are deploying...");
                // Widgets are deployed after publishedResource returns and before pages. Entries
                // use the six-argument execute with the descriptor before the site id.
                Map<String, String[]> bitems = pluginWidget.query(null, siteId, itemId, true);
                if (!CollectionUtils.isEmpty(bitems))
                {
                    for (String descriptor : bitems.keySet())
                    {
                        String[] inx = bitems.get(descriptor);
                        //descriptor,page,module,resourceName,content
                        pluginWidget.execute(null, descriptor, siteId, inx[0], inx[1], inx[2]);
                    }
                }
                logger.debug("Widgets are deployed.");
                //deploy the pages for the plugin.
                logger.debug("Pages are deploying...");
                Map<String, String[]> pitems = pluginPage.query(null, siteId, itemId, true);
                if (!CollectionUtils.isEmpty(pitems))
                {
                    for (String descriptor : pitems.keySet())
                    {
                        String[] inx = pitems.get(descriptor);
                        //descriptor,page,module,resourceName,content
                        pluginPage.execute(null, descriptor, siteId, inx[0], inx[1], inx[2]);
                    }
                }
                logger.debug("Pages are deployed.");
                // Runs only after all handlers have executed. It drops cached entries whose prefix
                // is the plugin name and refreshes file storage, so later lookups see the new
                // resources.
                FirmPrefixManager.INSTANCE.removeByPrefix(cmsp.getName());
                ConfigureLoader.INSTANCE.getFsHandler().storageRefresh();
            }
            // The static copy uses the site id from the web cache, not the siteId argument.
            if (CMSDeployUtil.marketDeploy())
            {
                if (WebContext.INSTANCE.cache().isWebdeploy())
                {
                    // In web-deploy mode the copy happens only when the static path has no folder
                    // named after the plugin. For example, if staticPath/shop exists, the package
                    // shop is not copied again. Outside web-deploy mode it is always copied.
                    File pluginDir = new File(WebContext.INSTANCE.cache().getStaticPath(), cmsp.getName());
                    if (!pluginDir.exists())
                    {
                        staticDeploy(WebContext.INSTANCE.cache().getSiteID(), cmsp.getName());
                    }
                }
                else
                {
                    staticDeploy(WebContext.INSTANCE.cache().getSiteID(), cmsp.getName());
                }
            }

            ((PushEventBO) WebContext.INSTANCE.cache().getBean(PushEventBO.class)).message(new CMSPluginMessage(cmsp.getUuid(), cmsp.getName(), true));
        }
    }

    /**
     * undeploy the plugin`s umd resources,such css ,js,etc.
     */
    public void unpublishedResource(String siteId, String itemId)
    {
        // Undoes publishedResource: CSS is removed first on the calling thread, then JS, images
        // and fonts on separate threads, then messages.
        CMSPackage cmsp = (CMSPackage) packageBO.load(itemId);
        if (cmsp != null && CMSDeployUtil.deployCMSPlugin(cmsp.getName(), isCaller()))
        {
            //remove the css from local.
            Object pluginId = null;
            if (pluginCss.deployEnabled(cmsp))
            {
                // Removal queries with activate set to false, so entries are listed without the
                // deployEnabled filter inside the handler.
                Map<String, String[]> items = pluginCss.query(null, siteId, itemId, false);
                if (!CollectionUtils.isEmpty(items))
                {
                    for (String descriptor : items.keySet())
                    {
                        String[] all = items.get(descriptor);
                        // Removal uses the five-argument execute, with the site id before the
                        // descriptor and only the first two array elements.
                        pluginCss.execute(null, siteId, descriptor, all[0], all[1]);
                    }
                }
            }
            //remove the js files from local
            if (pluginJs.deployEnabled(cmsp))
            {
                // The thread is fire-and-forget. unpublished may refresh storage before these
                // files are gone.
                new Thread(new CMSThreadDeployProcess(pluginJs, siteId, itemId, false)).start();
            }
            // delete the image files from local
            if (pluginImgage.deployEnabled(cmsp))
            {
                new Thread(new CMSThreadDeployProcess(pluginImgage, siteId, itemId, false)).start();
            }
            //delete font files form local
            if (pluginFont.deployEnabled(cmsp))
            {
                new Thread(new CMSThreadDeployProcess(pluginFont, siteId, itemId, false)).start();
            }
            //delete the messages for local
            Map<String, String[]> items = pluginMessage.query(null, siteId, itemId, false);
            if (!CollectionUtils.isEmpty(items))
            {
                for (String descriptor : items.keySet())
                {
                    String[] inx = items.get(descriptor);
                    // Messages are removed for any package that passes the deploy check, with no
                    // deployEnabled test.
                    pluginMessage.execute(null, siteId, descriptor, inx[0], inx[1]);
                }
            }
        }
    }

    /**
     * when the statue of the plugin package is unpublished will oall this method
     */
    public CMSPackage unpublished(String siteId, String itemId)
    {
        // Delegates with the plugin loaded by id. If nothing is found, null passes through and
        // null is returned.
        return unpublished(siteId, packageBO.loadPlugin(itemId));
    }

    /**
     * Returns the package it was given, or null, so a caller can use what was unpublished. The
     * push message is sent whenever the package is non-null, even when the deploy check fails.
     */
    public CMSPackage unpublished(String siteId, CMSPackage cmsp)
    {
        if (cmsp != null)
        {
            // Pages are removed before widgets, and both before the shared resources they may use.
            // The prefix cache and storage are refreshed last.
            if (CMSDeployUtil.deployCMSPlugin(cmsp.getName(), isCaller()))
            {
                //remove the pages from the list
                pagesRemove(siteId, cmsp);
                //remove the widgets from the list
                widgetsRemove(siteId, cmsp);
                // remove the umd resources
                unpublishedResource(siteId, cmsp.getUuid());
                // remove prefix handle
                FirmPrefixManager.INSTANCE.removeByPrefix(cmsp.getName());
                // storage refresh
                ConfigureLoader.INSTANCE.getFsHandler().storageRefresh();
            }
            ((PushEventBO) WebContext.INSTANCE.cache().getBean(PushEventBO.class)).message(new CMSPluginMessage(cmsp.getUuid(), cmsp.getName(), false));
        }
        return cmsp;
    }

    public void pagesRemove(String siteId, CMSPackage cmsp)
    {
        // cmsp must not be null, because getUuid is called on it. Entries come from the page
        // handler with activate set to false.
        Map<String, String[]> items = pluginPage.query(null, siteId, cmsp.getUuid(), false);
        if (!CollectionUtils.isEmpty(items))
        {
            for (String descriptor : items.keySet())
            {
                String[] inx = items.get(descriptor);
                pluginPage.execute(null, siteId, descriptor, inx[0], inx[1]);
            }
        }
    }

    public void widgetsRemove(String siteId, CMSPackage cmsp)
    {
        Map<String, String[]> items = pluginWidget.query(null, siteId, cmsp.getUuid(), false);
        if (!CollectionUtils.isEmpty(items))
        {
            for (String descriptor : items.keySet())
            {
                String[] inx = items.get(descriptor);
                // After each widget is removed, relationship is called with this widget's
                // descriptor and the page handler.
                pluginWidget.execute(null, siteId, descriptor, inx[0], inx[1]);
                //维护关系。
                ((DefaultWidgetDeployHandler) pluginWidget).relationship(descriptor, pluginPage);
            }
        }
    }

    public void broadcast(Object object)
    {
        // Messages are handled only when a theme section is set, that section is not the master,
        // and file-server mode is off. Anything else is ignored.
        if (CMSDeployUtil.themeSection() != null && !CMSDeployUtil.themeMaster(CMSDeployUtil.themeSection())
                && !ConfigureLoader.INSTANCE.fileserver())
        {
            //publish from cms
            if (object instanceof CMSPluginMessage)
            {
                CMSPluginMessage message = (CMSPluginMessage) object;
                // A message with a null or empty item id is dropped, and the script bundles are
                // not reloaded.
                if (StringUtils.hasLength(message.getItemID()))
                {
                    if (message.isPublished())
                    {
                        // Uses the site id from the web cache, because a message carries no site
                        // id.
                        this.published(WebContext.INSTANCE.cache().getSiteID(), message.getItemID());
                    }
                    else
                    {
                        this.unpublished(WebContext.INSTANCE.cache().getSiteID(), message.getItemID());
                    }
                    // Reloads the script bundles after each published or unpublished message
                    // handled here.
                    ScriptBundleManager.INSTANCE.reload();
                }
            }
            //Update from cms for page/widget of plugin.
            else if (object instanceof CMSTemplateMessage)
            {
                CMSTemplateMessage message = (CMSTemplateMessage) object;
                // Template updates are filtered by the message's module name with the same deploy
                // check used for packages.
                if (CMSDeployUtil.deployCMSPlugin(message.getModule(), isCaller()))
                {
                    logger.debug("Message type {}", message.getType());
                    // Only the exact type "page" goes to the page handler. Any other type,
                    // including null, is treated as a widget.
                    if ("page".equals(message.getType()))
                    {
                        // The page handler's update replaces the INETCLOUD-REQUESTED marker with
                        // the stored plugin content loaded by this item id.
                        this.pluginPage.execute(null,
                                                message.getItemID(),
                                                WebContext.INSTANCE.cache().getSiteID(),
                                                message.getModule(),
                                                ZipModule.getResourceName(message.getModule(), message.getName()),
                                                "INETCLOUD-REQUESTED");// message content.
                    }
                    else
                    {
                        // After the widget is redeployed, relationship is rebuilt for it against
                        // the page handler.
                        this.pluginWidget.execute(null,
                                                  message.getItemID(),
                                                  WebContext.INSTANCE.cache().getSiteID(),
                                                  message.getModule(),
                                                  ZipModule.getResourceName(message.getModule(), message.getName()),
                                                  "INETCLOUD-REQUESTED");
                        //维护关系。
                        ((DefaultWidgetDeployHandler) this.pluginWidget).relationship(message.getItemID(), pluginPage);
                    }
                }
            }
        }
    }
}
