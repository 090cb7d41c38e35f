/*
 * Reads invoice rates in the "cms-invoice-rate" collection by firm, or by firm and record id; init
 * indexes the firm field that both lookups filter on.
 */
package com.inet.xportal.cms.web.bo;

import com.inet.xportal.cms.web.model.CMSInvoiceRate;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CMSInvoiceRateBO")
public class CMSInvoiceRateBO extends MagicContentBO<CMSInvoiceRate> implements BeanInitiateInvoke {
    
    @Inject
    public CMSInvoiceRateBO(@ContentContext(context="CMSContext") MagicContentBF bf) {
        super(bf, "cms-invoice-rate");
    }
    
    /**
     * The id string is turned into the store's id form before matching, and the firm filter means
     * a record of another firm does not match even when its id does.
     */
    public CMSInvoiceRate loadById(String firm, String id) throws WebOSBOException {
        QueryImpl query = (QueryImpl) new QueryImpl().field("firm").equal(firm).field("_id").equal(BaseDBStore.getId(id));
        return super.load(query);
    }

    public SearchDTO<CMSInvoiceRate> query(String firm) throws WebOSBOException {
        QueryImpl query = (QueryImpl) new QueryImpl().field("firm").equal(firm);
        return super.query(query);        
    }

    @Override
    protected Class<CMSInvoiceRate> getClassConvetor() {
        return CMSInvoiceRate.class;
    }
    
    @Override
    public void init() {
        super.ensureIndex("firm");        
    }

}
