package com.inet.xportal.web.provider;

import javax.naming.Context;

/**
 * An application whose EJBs are looked up by JNDI: its naming context, application path and
 * module name, and whether the lookups are remote.
 */
public abstract class AbstractApplicationProvider {
    private final String applicationPath;
    private final String module;
    private final boolean remote;

    protected AbstractApplicationProvider( String applicationPath, String module, boolean remote )
    {
        this.applicationPath = applicationPath;
        this.module = module;
        this.remote = remote;
    }

    /**
     * @return the naming context the beans are looked up in, or null when there is none
     */
    public abstract Context getEjbContext() throws Exception;

    public String getApplicationPath()
    {
        return applicationPath;
    }

    public String getModule()
    {
        return module;
    }

    public boolean isRemote()
    {
        return remote;
    }
}
