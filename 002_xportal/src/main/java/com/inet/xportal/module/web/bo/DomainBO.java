package com.inet.xportal.module.web.bo;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.module.web.model.DomainModel;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import com.inet.xportal.xdb.persistence.JSONDB;
/**
 * The type Domain bo.
 */
@Named("CloudDomainBO")
public class DomainBO extends MagicContentBO<DomainModel> implements BeanInitiateInvoke {

    @Inject
    protected CloudServiceConfigBO configBO;

    /**
     * Instantiates a new Domain bo.
     *
     * @param bf the bf
     */
    @Inject
    public DomainBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
        super(bf, "cloudms-domain");
    }

    /**
     * A domain is stored only once per cloudDomain name. For a name already stored, the existing
     * uuid is returned and nothing is written.
     */
    @Override
    public String add(DomainModel object) throws WebOSBOException {
        DomainModel model = loadByName(object.getCloudDomain());
        if (model != null) {
            return model.getUuid();
        }
        return super.add(object);
    }

    /**
     * Load by name domain model.
     *
     * @param cloudDomain the cloud domain
     * @return the domain model
     * @throws WebOSBOException the web os bo exception
     */
    public DomainModel loadByName(String cloudDomain) throws WebOSBOException {
        Query query = new QueryImpl<>().field("cloudDomain").equal(cloudDomain);
        return super.load((QueryImpl<JSONDB>) query);
    }

    /**
     * Domains list.
     *
     * @return the list
     * @throws WebOSBOException the web os bo exception
     */
    public List<String> cloudDomain() throws WebOSBOException {
        // The empty query makes distinct cover every stored domain.
        Query query = new QueryImpl();
        return super.distinct("cloudDomain", (QueryImpl<JSONDB>) query);
    }

    @Override
    protected Class<DomainModel> getClassConvetor() {
        return DomainModel.class;
    }

    @Override
    public void init() {
        // Created first, so the name lookup in add below can use it.
        ensureIndex("cloudDomain");

        // Registers the application domain on every init. Because add checks the name first,
        // repeated starts still leave a single record.
        DomainModel domainModel = new DomainModel();
        domainModel.setCloudDomain(configBO.getApplicationDomain());
        add(domainModel);
    }
}
