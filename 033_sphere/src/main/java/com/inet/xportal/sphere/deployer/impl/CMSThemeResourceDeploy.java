/*
 * Deploys and removes a theme package's resources for a site by driving five handlers. Fonts,
 * images and JavaScript each run on their own background thread through CMSThreadDeployProcess.
 * Messages and CSS are queried and executed on the calling thread. Publishing and removal share
 * the same query-then-execute pattern, with the deploy flag passed to query selecting which
 * entries come back. A separate static path runs four handlers synchronously, but only when the
 * web cache reports local static resources.
 */
package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.web.context.WebContext;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("CMSThemeResourceDeploy")
public class CMSThemeResourceDeploy {

    private static final Logger logger = LoggerFactory.getLogger(CMSThemeResourceDeploy.class);

    @Inject
    private CMSThemeJSDeployHandler themeJs;
    @Inject
    private CMSThemeImageDeployHandler themeImgage;
    @Inject
    private CMSThemeCSSDeployHandler themeCss;
    @Inject
    private CMSThemeFontDeployHandler themeFont;
    @Inject
    private CMSThemeMessageDeployHandler themeMessage;

    /**
     * A null package does nothing. The method returns once the message and CSS loops finish. The
     * three threads it starts are never joined, so font, image and JS deployment may still be
     * running after it returns.
     */
    public void published(String siteId, CMSPackage cmsp) {
        if (cmsp != null) {

            //Font deployable 
            logger.debug("Fonts are deploying...");
            Thread font = new Thread(new CMSThreadDeployProcess(themeFont, siteId, cmsp.getUuid(), true));
            font.start();

            //Message deployable 
            logger.debug("Messages are deploying...");
            // Each map value must hold at least three entries, which are passed after the key and
            // the site id; a shorter array throws ArrayIndexOutOfBoundsException.
            Map<String, String[]> messages = themeMessage.query(null, siteId, cmsp.getUuid(), true);
            if (!CollectionUtils.isEmpty(messages)) {
                for (String key : messages.keySet()) {
                    String[] data = messages.get(key);
                    themeMessage.execute(null, key, siteId, data[0], data[1], data[2]);
                }
            }

            //Image deployable 
            logger.debug("Images are deploying...");
            Thread image = new Thread(new CMSThreadDeployProcess(themeImgage, siteId, cmsp.getUuid(), true));
            image.start();

            //JS deployable 
            logger.debug("JS are deploying...");
            Thread js = new Thread(new CMSThreadDeployProcess(themeJs, siteId, cmsp.getUuid(), true));
            js.start();

            //CSS deployable 
            logger.debug("CSS are deploying...");
            // CSS is deployed on the calling thread, after the font, image and JS threads have
            // been started.
            Map<String, String[]> styles = themeCss.query(null, siteId, cmsp.getUuid(), true);
            if (!CollectionUtils.isEmpty(styles)) {
                for (String key : styles.keySet()) {
                    String[] data = styles.get(key);
                    themeCss.execute(null, key, siteId, data[0], data[1], data[2]);
                }
            }

            // This is logged once the CSS loop ends and says nothing about the background threads.
            logger.debug("CSS were deployed successfully!");

        }
    }

    /**
     * Unlike published, this takes the package as a plain string and skips messages. It runs every
     * handler on the calling thread in the order font, image, JS, CSS. When localStatic is false,
     * nothing is deployed.
     */
    public void staticDeploy(String siteId, String cmsp) {

        if (WebContext.INSTANCE.cache().localStatic()) {
            //Font deployable 
            logger.debug("Fonts are deploying...");
            themeFont.staticDeployment(siteId, cmsp);

            //Image deployable 
            logger.debug("Images are deploying...");
            themeImgage.staticDeployment(siteId, cmsp);

            //JS deployable 
            logger.debug("JS are deploying...");
            themeJs.staticDeployment(siteId, cmsp);

            //CSS deployable 
            logger.debug("CSS are deploying...");
            themeCss.staticDeployment(siteId, cmsp);
        }
    }

    /**
     * Runs the steps of published in reverse, CSS first and messages last, and calls query with
     * false. Execute receives the site id before the key and only the first two array entries, so
     * each value needs at least two.
     */
    public void unpublished(String siteId, CMSPackage cmsp) {
        if (cmsp != null) {

            //CSS un-deployable 
            Map<String, String[]> styles = themeCss.query(null, siteId, cmsp.getUuid(), false);
            if (!CollectionUtils.isEmpty(styles)) {
                for (String key : styles.keySet()) {
                    String[] data = styles.get(key);
                    themeCss.execute(null, siteId, key, data[0], data[1]);
                }
            }

            //JS un-deployable
            Thread js = new Thread(new CMSThreadDeployProcess(themeJs, siteId, cmsp.getUuid(), false));
            js.start();

            //Image un-deployable
            Thread image = new Thread(new CMSThreadDeployProcess(themeImgage, siteId, cmsp.getUuid(), false));
            image.start();

            //Font un-deployable
            Thread font = new Thread(new CMSThreadDeployProcess(themeFont, siteId, cmsp.getUuid(), false));
            // Like in published, these three threads are not joined, so removal may still be in
            // progress when the method returns.
            font.start();

            //Message un-deployable
            Map<String, String[]> messages = themeMessage.query(null, siteId, cmsp.getUuid(), false);
            if (!CollectionUtils.isEmpty(messages)) {
                for (String key : messages.keySet()) {
                    String[] data = messages.get(key);
                    themeMessage.execute(null, siteId, key, data[0], data[1]);
                }
            }
        }
    }

}
