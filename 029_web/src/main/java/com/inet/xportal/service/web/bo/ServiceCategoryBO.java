package com.inet.xportal.service.web.bo;

import com.inet.web.application.exception.ApplicationServerException;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.bo.PairValueBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.service.web.WebConstants;
import com.inet.xportal.service.web.model.ServiceCategoryModel;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.log4j.Logger;
import org.apache.shiro.util.CollectionUtils;

/**
 * This is extensive topic for manage the list of service categories
 * 
 */
@Named("ServiceCategoryBO")
public class ServiceCategoryBO extends MagicContentBO<ServiceCategoryModel> implements BeanInitiateInvoke {

    private final static Logger logger = Logger.getLogger(ServiceCategoryBO.class);

    @Inject
    private PairValueBO pvalueBO;

    /**
     * Constructor
     * 
     * @param bf magic content BF
     */
    @Inject
    protected ServiceCategoryBO(MagicContentBF bf) {
        super(bf, "servicecategory");
    }

    /**
     * Return pair base of this class
     * 
     * @return pair base
     */
    public PairValueBO getPvalueBO() {
        return pvalueBO;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init() {
        try {
            this.addOneGate(WebConstants.ONEGATE_CATEGORY_SUPPORTED);
        } catch (Exception e) {
            // by default do nothing
        }
    }

    /**
     * Remove a topic from system
     * 
     * @param uuid topic id
     */
    @Override
    public void remove(String uuid) throws WebOSBOException {
        try {
            Query query = (Query) new QueryImpl().field("reference").equal(uuid);
            this.pvalueBO.remove((QueryImpl) query);
            super.remove(uuid);
        } catch (ApplicationServerException e) {
            logger.error("error while delete data.", e);
            throw new WebOSBOException("error while delete data.", e);
        }
    }

    /**
     * Add a topic to system
     * 
     * @param model the created topic (must always the new)
     * @return id of new object
     * @throws WebOSBOException if there are any error
     * 
     */
    @Override
    public String add(ServiceCategoryModel model) throws WebOSBOException {
        try {
            return super.add(model, new String[] { "site", "prefix", "name" });
        } catch (ApplicationServerException e) {
            logger.error("error while save data.", e);
            throw new WebOSBOException("error while save data.", e);
        }
    }

    /**
     * Add the OneGate category to system
     * 
     * @param site site of the category
     * @return id of new object
     * @throws WebOSBOException if there are any error
     * 
     */
    public String addOneGate(String site) throws WebOSBOException {
        try {
            ServiceCategoryModel model = new ServiceCategoryModel();
            model.setName(WebConstants.ONEGATE_CATEGORY_SUPPORTED);
            model.setSite(site);
            model.setPrefix(WebConstants.SYSTEM_ONEGATE_PREFIX);

            return super.add(model, new String[] { "site", "prefix", "name" });
        } catch (ApplicationServerException e) {
            logger.error("error while save data.", e);
            throw new WebOSBOException("error while save data.", e);
        }
    }

    /**
     * query the categories of a site
     * 
     * @param site site contains
     * @return result need to find
     * @throws WebOSBOException if there are any error
     */
    public SearchDTO<ServiceCategoryModel> queryBySite(String site) throws WebOSBOException {
        try {
            QueryImpl query = new QueryImpl().field("site").equal(site);
            return query(query);
        } catch (ApplicationServerException e) {
            logger.error("error while query data.", e);
            throw new WebOSBOException("error while query data.", e);
        }
    }

    /**
     * Load service category with site, prefix and name
     * 
     * @param site site contains
     * @param prefix prefix contains
     * @param name name contains
     * @return service category, or null if none found
     * @throws WebOSBOException
     */
    public ServiceCategoryModel load(String site, String prefix, String name) throws WebOSBOException {
        try {
            QueryImpl query = new QueryImpl().field("site").equal(site);
            query.field("prefix").equal(prefix);
            query.field("name").equal(name);

            SearchDTO<ServiceCategoryModel> dtos = query(query);
            if (dtos == null || CollectionUtils.isEmpty(dtos.getItems())) {
                return null;
            }
            return dtos.getItems().get(0);
        } catch (ApplicationServerException e) {
            logger.error("error while load data.", e);
            throw new WebOSBOException("error while load data.", e);
        }
    }

    /**
     * Load the OneGate service category of a site
     * 
     * @param site site contains
     * @return the OneGate service category
     * @throws WebOSBOException
     */
    public ServiceCategoryModel loadOneGate(String site) {
        return this.load(site, WebConstants.SYSTEM_ONEGATE_PREFIX, WebConstants.ONEGATE_CATEGORY_SUPPORTED);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<ServiceCategoryModel> getClassConvetor() {
        return ServiceCategoryModel.class;
    }
}
