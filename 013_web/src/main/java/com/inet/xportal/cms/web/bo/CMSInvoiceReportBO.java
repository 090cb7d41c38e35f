/*
 * Keeps one invoice report per firm and item in "cms-invoice-report", holding the author, the
 * price and rate copied from a CMSInvoiceRate, the computed amount and a paid flag with its time.
 * paymentUpdate creates the report, or later prices a report that was stored without a rate.
 * paidWithNote and unpaidWithNote then set the flag in bulk and stamp paidTime with the current
 * time. The report queries select one calendar month of paidTime for either flag, while paidFirm
 * and paidAuthor list distinct author firms and codes for filtering.
 */
package com.inet.xportal.cms.web.bo;

import com.inet.xportal.cms.web.model.CMSInvoiceRate;
import com.inet.xportal.cms.web.model.CMSInvoiceReport;
import com.inet.xportal.common.utils.DateUtil;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.Update;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;
import com.inet.xportal.xdb.util.CommonUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("CMSInvoiceReportBO")
public class CMSInvoiceReportBO extends MagicContentBO<CMSInvoiceReport> implements BeanInitiateInvoke {
    /**
     * Injected as a field rather than through the constructor; paymentUpdate uses it to look up a
     * rate by its code.
     */
    @Inject
    private CMSInvoiceRateBO rateBO;
    
    @Inject
    public CMSInvoiceReportBO(@ContentContext(context="CMSContext") MagicContentBF bf) {
        super(bf, "cms-invoice-report");
    }
    
    /**
     * The report is first looked up by firm and item, so a repeated call for the same item updates
     * the existing report instead of adding another one.
     */
    public void paymentUpdate(String firm, String itemId, String language, long publishedTime, String rateCode,
            String destFirm, String authorCode, String authorName) {
        CMSInvoiceReport obj = loadByItem(firm, itemId);
        if (obj == null) {
            obj = new CMSInvoiceReport();
            obj.setFirm(firm);
            obj.setItemID(itemId);
            obj.setAuthorFirm(destFirm);
            obj.setAuthorCode(authorCode);
            obj.setAuthorName(authorName);
            obj.setPublishedTime(publishedTime);
            // New reports start unpaid with paidTime 0, and the NO-RATE-APPLIED note marks them as
            // waiting for a rate; the note is cleared only when a rate is found.
            obj.setPaidTime(0);
            obj.setPaidStatus(false);            
            obj.setNote("NO-RATE-APPLIED");            
            if (StringUtils.hasLength(rateCode)) {
                CMSInvoiceRate rate = rateBO.load(rateCode);
                if (rate != null) {
                    obj.setNote("");
                    obj.setPrice(rate.getPrice());
                    obj.setRate(rate.getRate());                
                    // The language value is set only when a language is given and the rate's
                    // language map contains it; otherwise setLanguage is not called.
                    if (StringUtils.hasLength(language) && !CollectionUtils.isEmpty(rate.getLanguages()) && rate.getLanguages().containsKey(language))
                        obj.setLanguage(rate.getLanguages().get(language));    
                    // Amount is price times the sum of rate and language value, e.g. price 100,
                    // rate 2 and language 1 give 100 * (2 + 1) = 300.
                    obj.setAmount(obj.getPrice()*(obj.getRate() + obj.getLanguage()));
                }
            }
            // The report is stored even when no rate was found, keeping the NO-RATE-APPLIED note
            // so that a later call can price it.
            super.add(obj);
        } else {
            // a report stored without a rate gets the rate applied later
            if (StringUtils.hasLength(rateCode) && "NO-RATE-APPLIED".equals(obj.getNote())) {
                // Reaching here needs a rate code and the NO-RATE-APPLIED note, so a report that
                // already carries a rate is never re-priced by this method.
                CMSInvoiceRate rate = rateBO.load(rateCode);
                if (rate != null) {
                    obj.setNote("");        
                    obj.setPrice(rate.getPrice());
                    obj.setRate(rate.getRate());  
                    // Payment state is reset so the newly priced report counts as unpaid from
                    // scratch.
                    obj.setPaidStatus(false);
                    obj.setPaidTime(0);
                    if (StringUtils.hasLength(language) && !CollectionUtils.isEmpty(rate.getLanguages()) && rate.getLanguages().containsKey(language))
                        obj.setLanguage(rate.getLanguages().get(language));                    
                    obj.setAmount(obj.getPrice()*(obj.getRate() + obj.getLanguage()));
                    // The whole object is written back by its uuid; author fields keep the values
                    // stored when the report was created.
                    super.update(obj.getUuid(), obj);
                }
            }
        }
    }

    public CMSInvoiceReport loadByItem(String firm, String itemId) {
        QueryImpl query = (QueryImpl) new QueryImpl().field("firm").equal(firm).field("itemID").equal(itemId);
        return super.load(query);
    }
    
    /**
     * Each id is converted to the store's id form, and the firm filter limits the bulk update to
     * that firm's reports. paidTime is set to now even when marking unpaid, which places these
     * reports in the current month for unpaidReport.
     */
    public void unpaidWithNote(String firm, Collection<String> reportIds, String note) {
        List<Object> lst = new ArrayList<Object>();
        for(String id : reportIds) {
            lst.add(CommonUtil.getId(id));
        }
        QueryImpl query = (QueryImpl) new QueryImpl().field("firm").equal(firm).field("_id").in(lst);
        UpdateImpl ups = (UpdateImpl) new UpdateImpl().set("paidTime", System.currentTimeMillis()).set("paidStatus", false).set("note", note);
        super.update(ups, query);
    }
    
    /**
     * Same id conversion and firm scope as unpaidWithNote, but paidStatus becomes true; the
     * current-time stamp places the reports in the current month for paidReport.
     */
    public void paidWithNote(String firm, Collection<String> reportIds, String note) {
        List<Object> lst = new ArrayList<Object>();
        for(String id : reportIds) {
            lst.add(CommonUtil.getId(id));
        }
        QueryImpl query = (QueryImpl) new QueryImpl().field("firm").equal(firm).field("_id").in(lst);
        UpdateImpl ups = (UpdateImpl) new UpdateImpl().set("paidTime", System.currentTimeMillis()).set("paidStatus", true).set("note", note);
        super.update(ups, query);
    }
    
    /**
     * Returns the distinct authorFirm values across all of the firm's reports, paid or not.
     */
    public List<String> paidFirm(String firm) {
        QueryImpl query = (QueryImpl) new QueryImpl().field("firm").equal(firm);
        return super.distinct("authorFirm", query);
    }
    
    /**
     * An empty or null authorFirm drops that filter, so author codes of every author firm are
     * returned.
     */
    public List<String> paidAuthor(String firm, String authorFirm) {
        QueryImpl query = (QueryImpl) new QueryImpl().field("firm").equal(firm);
        if (StringUtils.hasLength(authorFirm))
            query.field("authorFirm").equal(authorFirm);
        return super.distinct("authorCode", query);        
    }

    /**
     * Matches paid reports of the firm whose paidTime lies between the first and last date of the
     * given month; empty author filters are skipped. The month goes straight into Calendar.MONTH,
     * which counts from 0, so 0 selects January.
     */
    public SearchDTO<CMSInvoiceReport> paidReport(String firm, int year, int month, String authorFirm, String authorCode) {
        @SuppressWarnings("unchecked")
        QueryImpl query = (QueryImpl)new QueryImpl().field("firm").equal(firm).field("paidStatus").equal(true);
        if (StringUtils.hasLength(authorFirm))
            query.field("authorFirm").equal(authorFirm);
        if (StringUtils.hasLength(authorCode))
            query.field("authorCode").equal(authorCode);        
        Calendar cal = Calendar.getInstance();
        // The day is set to 1 before year and month so a current day such as the 31st cannot roll
        // the date over into the following month.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        // Both bounds are joined with and, so a report must fall inside the month on both sides.
        Criteria start = (Criteria)query.criteria("paidTime").greaterThanOrEq(DateUtil.getFirstDateOfMonth(cal).getTime());
        Criteria end = (Criteria)query.criteria("paidTime").lessThanOrEq(DateUtil.getLastDateOfMonth(cal).getTime());
        query.and(start, end);
        return super.query(query);
    }
    
    /**
     * Same month window and optional author filters as paidReport, but for paidStatus false.
     * Reports created by paymentUpdate keep paidTime 0 until a bulk update stamps them, so only
     * stamped reports fall inside a month window.
     */
    public SearchDTO<CMSInvoiceReport> unpaidReport(String firm, int year, int month, String authorFirm, String authorCode) {
        @SuppressWarnings("unchecked")
        QueryImpl query = (QueryImpl)new QueryImpl().field("firm").equal(firm).field("paidStatus").equal(false);
        if (StringUtils.hasLength(authorFirm))
            query.field("authorFirm").equal(authorFirm);
        if (StringUtils.hasLength(authorCode))
            query.field("authorCode").equal(authorCode);        
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        Criteria start = (Criteria)query.criteria("paidTime").greaterThanOrEq(DateUtil.getFirstDateOfMonth(cal).getTime());
        Criteria end = (Criteria)query.criteria("paidTime").lessThanOrEq(DateUtil.getLastDateOfMonth(cal).getTime());
        query.and(start, end);
        return super.query(query);
    }
    
    @Override
    public void init() {
        // The compound indexes follow the filter combinations used by loadByItem, the monthly
        // reports with their optional author fields, and the distinct lookups.
        super.ensureIndex("firm");        
        super.ensureIndex("firm,itemID");
        super.ensureIndex("firm,paidStatus,paidTime,authorFirm");
        super.ensureIndex("firm,paidStatus,paidTime,authorCode");
        super.ensureIndex("firm,paidStatus,paidTime,authorFirm,authorCode");
        super.ensureIndex("firm,authorFirm");
        super.ensureIndex("firm,authorCode");
        super.ensureIndex("firm,authorFirm,authorCode");
        super.ensureIndex("authorFirm,authorCode,paidTime");
        super.ensureIndex("authorCode,paidTime");        
    }    

    @Override
    protected Class<CMSInvoiceReport> getClassConvetor() {
        return CMSInvoiceReport.class;
    }
    

}
