package com.inet.xportal.web.deployer.impl;

import javax.servlet.ServletContext;

/**
 * Deploys the image resources of the modules as files.
 */
public class ResourceDeployHandler extends FileDeployAbstraction {

    /**
     * Resource handler key.
     */
    public static final String DEPLOY_HANDLE_KEY = "images";

    /**
     * Images are deployed as files; nothing to parse.
     */
    @Override
    protected void parser(ServletContext sc, String context, String site, String module) {
    }

    /**
     * Images are deployed as files, so parsing returns null.
     */
    @Override
    protected String parser(ServletContext sc, String context, String site, String module, String content, String data) {
        return null;
    }

    @Override
    public String getHandleName() {
        return DEPLOY_HANDLE_KEY;
    }

    /**
     * The web path of the image under the site.
     */
    @Override
    public String[] resourcePath(boolean flag, String site, String module, String uri) {
        return getResourcePath(flag, site, module, getHandleName(), uri);
    }
}
