package com.inet.xportal.service.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.service.web.model.ReportRecordDetailModel;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * This is operator with topic of {@link ReportRecordDetailModel}
 * 
 */
@Named("ReportRecordDetailBO")
public class ReportRecordDetailBO extends MagicContentBO<ReportRecordDetailModel> {

    /**
     * Constructor
     * 
     * @param bf magic content BF
     */
    @Inject
    public ReportRecordDetailBO(MagicContentBF bf) {
        super(bf, "report-record-detail");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String add(ReportRecordDetailModel model) throws WebOSBOException {
        return super.add(model, new String[] { "firm", "start", "end", "industry" });
    }

    /**
     * Loading with firm, industry and period
     * 
     * @param firm
     * @param industry
     * @param start
     * @param end
     * @return
     * @throws WebOSBOException
     */
    public ReportRecordDetailModel load(String firm, String industry, String start, String end)
            throws WebOSBOException {
        Query query = (Query) new QueryImpl().field("firm").equal(firm);
        query.field("start").equal(start);
        query.field("end").equal(end);
        query.filter("industry", industry);
        return load((QueryImpl) query);
    }

    /**
     * Querying with firm and period
     * 
     * @param firm
     * @param start
     * @param end
     * @return
     * @throws WebOSBOException
     */
    public SearchDTO<ReportRecordDetailModel> query(String firm, String start, String end) throws WebOSBOException {
        QueryImpl query = new QueryImpl().field("firm").equal(firm);
        query.field("start").equal(start);
        query.field("end").equal(end);
        return query(query);
    }

    /**
     * Querying with period
     * 
     * @param start
     * @param end
     * @return
     * @throws WebOSBOException
     */
    public SearchDTO<ReportRecordDetailModel> query(long start, long end) throws WebOSBOException {
        QueryImpl query = new QueryImpl().field("start").equal(start);
        query.field("end").equal(end);
        return query(query);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<ReportRecordDetailModel> getClassConvetor() {
        return ReportRecordDetailModel.class;
    }

}
