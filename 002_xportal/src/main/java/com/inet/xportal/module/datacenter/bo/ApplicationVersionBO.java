/*
 * Keeps per-version records of cloud applications in "cloudms-appversion" and looks them up by
 * name alone or by name and version. init indexes both lookups.
 */
package com.inet.xportal.module.datacenter.bo;

import com.inet.xportal.module.web.model.CloudAppVersion;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("ApplicationVersionBO")
public class ApplicationVersionBO extends MagicContentBO<CloudAppVersion> implements BeanInitiateInvoke {

    /**
     * Name and version must both match exactly. Versions compare as strings, so "10" and "10.0"
     * are different records.
     */
    public CloudAppVersion loadByVersion(String name, String version) throws WebOSBOException {
        Query query = new QueryImpl().field("name").equal(name);
        query.field("version").equal(version);
        return load((QueryImpl) query);
    }

    /**
     * Returns every stored version of the named application.
     */
    public SearchDTO<CloudAppVersion> queryByName(String name) throws WebOSBOException {
        Query query = new QueryImpl().field("name").equal(name);
        return query((QueryImpl) query);
    }

    @Inject
    protected ApplicationVersionBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
        super(bf, "cloudms-appversion");
    }

    @Override
    public void init() {
        ensureIndex("name");
        ensureIndex("name,version");
    }

    @Override
    protected Class<CloudAppVersion> getClassConvetor() {
        return CloudAppVersion.class;
    }
}
