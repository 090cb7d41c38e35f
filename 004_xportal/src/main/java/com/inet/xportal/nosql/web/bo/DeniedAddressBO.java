/*
 * Keeps blocked addresses for each firm in the "icloudplatform-denied-address" collection. Every
 * lookup and removal filters on firmContext as well, so one firm's entries do not affect another
 * firm's checks.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.DeniedAddress;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("DeniedAddressBO")
public class DeniedAddressBO extends MagicContentBO<DeniedAddress> implements BeanInitiateInvoke {

    @Inject
    protected DeniedAddressBO(@ContentContext(context = "CloudFirm") MagicContentBF contentBF) {
        super(contentBF, "icloudplatform-denied-address");
    }

    @Override
    public String add(final DeniedAddress address) throws WebOSBOException {

        return super.add(address, "firmContext", "address");
    }

    /**
     * Because the filter includes firmContext, an id that belongs to another firm matches nothing.
     */
    public void remove(final String firmContext, final String objId) throws WebOSBOException {
        super.remove(((Query) new QueryImpl().field("firmContext").equal(firmContext)).field("_id").equal(BaseDBStore.getId(objId)));
    }

    /**
     * A null or empty address returns false without a query; otherwise the result is true when
     * this firm has at least one record with exactly this address.
     */
    public boolean deniedAddress(final String firmContext, final String address) {
        if (!StringUtils.hasLength(address)) {
            return false;
        }

        return super.count(((Query) new QueryImpl().field("firmContext").equal(firmContext)).field("address").equal(address)) > 0;
    }

    public SearchDTO<DeniedAddress> query(final String firmContext) throws WebOSBOException {
        return super.query(new QueryImpl().field("firmContext").equal(firmContext));
    }

    @Override
    protected Class<DeniedAddress> getClassConvetor() {
        return DeniedAddress.class;
    }

    @Override
    public void init() {
        // One index serves the query by firm alone, the other serves the firm-plus-address checks.
        this.ensureIndex("firmContext");
        this.ensureIndex("firmContext,address");
    }
}
