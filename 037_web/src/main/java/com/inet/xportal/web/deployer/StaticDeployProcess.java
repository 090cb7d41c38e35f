/*
 * Runnable that builds static output for one site by calling the handler's local static builder
 * once per module, in list order. The constructor copies the list, so later changes by the caller
 * don't reach a run.
 */
package com.inet.xportal.web.deployer;

import java.util.ArrayList;
import java.util.List;

/**
 * Thread to deploy a static server application.
 *
 */
public class StaticDeployProcess implements Runnable
{
    private final DeployHandler handler;

    private final String siteID;

    private final List<String> modules;

    public StaticDeployProcess(DeployHandler handler, String siteID, List<String> modules)
    {
        this.handler = handler;
        this.siteID = siteID;
        this.modules = new ArrayList<String>( modules );
    }

    @Override
    public void run()
    {
        for( String m : modules )
        {
            handler.localStaticBuilder( siteID, m );
        }
    }
}
