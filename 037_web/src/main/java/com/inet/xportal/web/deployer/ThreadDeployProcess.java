/*
 * Runnable that passes each listed module of one site, with the shared handler, servlet context
 * and remove flag, to a new ResourceDeployProcess. Modules run one after another in list order,
 * and a failure in one is logged while the loop goes on.
 */
package com.inet.xportal.web.deployer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread to deploy resources of PaaS application.
 *
 */
public class ThreadDeployProcess implements Runnable
{

    private static final Logger logger = LoggerFactory.getLogger( ThreadDeployProcess.class );

    private final DeployHandler handler;

    private final ServletContext servlet;

    private final String siteID;

    private final List<String> modules;

    private final boolean remove;

    public ThreadDeployProcess(DeployHandler handler, ServletContext servlet, String siteID, String module,
                               boolean remove)
    {
        this.handler = handler;
        this.servlet = servlet;
        this.siteID = siteID;
        // Arrays.asList gives a fixed-size one-element list, so a null module becomes a single
        // null entry, not an empty list.
        this.modules = Arrays.asList( module );
        this.remove = remove;
    }

    public ThreadDeployProcess(DeployHandler handler, ServletContext servlet, String siteID, List<String> modules,
                               boolean remove)
    {
        this.handler = handler;
        this.servlet = servlet;
        this.siteID = siteID;
        // A null list becomes empty, so run does nothing. Otherwise the list is copied, so the
        // caller's later changes don't reach a run.
        this.modules = modules != null ? new ArrayList<String>( modules ) : new ArrayList<String>();
        this.remove = remove;
    }

    @Override
    public void run()
    {
        for( String m : modules )
        {
            logger.info( "Deploying {} of {}", handler.getClass(), m );
            try
            {
                ResourceDeployProcess process = new ResourceDeployProcess();
                process.handlerExecution( handler, servlet, siteID, m, remove );
            }
            catch( Throwable t )
            {
                logger.warn( "Deploy {} module fail!", m, t );
            }
        }
    }
}
