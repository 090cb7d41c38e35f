package com.inet.xportal.service.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.service.web.model.ReportRecordModel;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Load the list report record
 * 
 */
@Named("OGateReportRecordBO")
public class ReportRecordBO extends MagicContentBO<ReportRecordModel> {

    /**
     * Constructor
     * 
     * @param bf magic content BF
     */
    @Inject
    public ReportRecordBO(MagicContentBF bf) {
        super(bf, "report-record");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String add(ReportRecordModel model) throws WebOSBOException {
        return super.add(model, new String[] { "site", "firm", "start", "end" });
    }

    /**
     * Loading with site, firm and period
     * 
     * @param site
     * @param firm
     * @param start
     * @param end
     * @return
     * @throws WebOSBOException
     */
    public ReportRecordModel load(String site, String firm, String start, String end) throws WebOSBOException {
        Query query = (Query) new QueryImpl().field("site").equal(site);
        query.field("firm").equal(firm);
        query.field("start").equal(start);
        query.field("end").equal(end);
        return load((QueryImpl) query);
    }

    /**
     * Querying with site and period
     * 
     * @param site
     * @param start
     * @param end
     * @return
     * @throws WebOSBOException
     */
    public SearchDTO<ReportRecordModel> query(String site, long start, long end) throws WebOSBOException {
        Query query = (Query) new QueryImpl().field("site").equal(site);
        query.field("start").equal(start);
        query.field("end").equal(end);
        return query((QueryImpl) query);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<ReportRecordModel> getClassConvetor() {
        return ReportRecordModel.class;
    }

}
