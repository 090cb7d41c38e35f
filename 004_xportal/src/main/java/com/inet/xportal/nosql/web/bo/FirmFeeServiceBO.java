/*
 * Keeps one record per firm prefix and service pair in "icloudplatform-firmservice-fee", each
 * stamped with its creation time. registered checks existed before adding, so it can be called
 * repeatedly without making duplicates. unregistered deletes either one pair or every service of a
 * firm. services and query read the same records back, filtered by firm prefix. init builds
 * indexes on both lookup shapes used by these methods.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FirmFeeService;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("FirmFeeServiceBO")
public class FirmFeeServiceBO extends MagicContentBO<FirmFeeService> implements BeanInitiateInvoke {

    @Inject
    protected FirmFeeServiceBO(@ContentContext(context = "CloudFirm") final MagicContentBF businessFacade) {
        super(businessFacade, "icloudplatform-firmservice-fee");
    }

    /**
     * True when the count of records matching both firm prefix and service is above zero.
     */
    public boolean existed(String firmPrefix, String service) {
        return super.count((QueryImpl) new QueryImpl().field("firmPrefix").equal(firmPrefix).field("service").equal(service)) > 0 ? true : false;
    }

    /**
     * Repeated calls with the same pair add nothing after the first.
     */
    public void registered(String firmPrefix, String service) {
        if (existed(firmPrefix, service)) {
            return;
        }
        FirmFeeService bean = new FirmFeeService();
        bean.setService(service);
        bean.setFirmPrefix(firmPrefix);
        bean.setCreated(System.currentTimeMillis());
        super.add(bean);
    }

    /**
     * The service condition is added only when service has text. With an empty or null service,
     * every record of the firm is removed.
     */
    public void unregistered(String firmPrefix, String service) {
        Query query = new QueryImpl().field("firmPrefix").equal(firmPrefix);
        if (StringUtils.hasLength(service)) {
            query.field("service").equal(service);
        }
        super.remove((QueryImpl) query);
    }

    /**
     * Passes an empty service, so all services of the firm are removed.
     */
    public void unregistered(String firmPrefix) {
        unregistered(firmPrefix, "");
    }

    /**
     * Returns each service name once, even if several records of the firm hold it.
     */
    public List<String> services(String firmPrefix) {
        return super.distinct("service", (QueryImpl) new QueryImpl().field("firmPrefix").equal(firmPrefix));
    }

    public SearchDTO<FirmFeeService> query(String firmPrefix){
        return super.query((QueryImpl) new QueryImpl().field("firmPrefix").equal(firmPrefix));
    }

    @Override
    protected Class<FirmFeeService> getClassConvetor() {
        return FirmFeeService.class;
    }

    /**
     * One index serves the firm-only filters and the other serves the firm-and-service lookups in
     * existed and unregistered.
     */
    @Override
    public void init() {
        ensureIndex("firmPrefix");
        ensureIndex("firmPrefix,service");
    }

}
