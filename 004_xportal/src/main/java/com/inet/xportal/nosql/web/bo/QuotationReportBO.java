/*
 * Tracks accumulated storage size per usercode in "icloudplatform-quotation", with a shared
 * "SYSTEM" record holding the platform total. The public quotationUpdate adds a size change to
 * SYSTEM first and then to the user, checking each against its quota. On success it pushes a
 * QuotationMessage with the size, the firm domain and the module. The protected overload creates,
 * clamps, checks and saves one record.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.message.QuotationMessage;
import com.inet.xportal.analysis.web.model.QuotationReport;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.web.exception.OverQuotaException;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("QuotationReportBO")
public class QuotationReportBO extends MagicBaseContent<QuotationReport> implements BeanInitiateInvoke {

    @Inject
    protected QuotationReportBO(MagicContentBF businessFacade) {
        super(businessFacade, "icloudplatform-quotation");
    }

    @Override
    public String add(QuotationReport object) throws WebOSBOException {
        return super.add(object, "usercode");
    }

    public QuotationReport loadByUser(String usercode) throws WebOSBOException {
        return super.load((QueryImpl) new QueryImpl().field("usercode").equal(usercode));
    }

    /**
     * A quota of 0 means no limit. The system quota is the cached quotation times 1024, for
     * example 2 gives 2048. It is compared against the stored size divided by 1048576.
     */
    public void quotationUpdate(String usercode, long size) throws OverQuotaException {
        int systemQuota = 0;
        if (WebContext.INSTANCE.cache().getQuotation() > 0) {
            systemQuota = WebContext.INSTANCE.cache().getQuotation() * 1024;
        }
        // If SYSTEM goes over quota, the exception leaves before the user record is touched and
        // nothing is saved.
        quotationUpdate(loadByUser("SYSTEM"), "SYSTEM", systemQuota, size);
        if (StringUtils.hasLength(usercode)) {
            // A user quota of zero or less falls back to the system quota.
            int quota = SecurityUtil.getQuota();
            try {
                quotationUpdate(loadByUser(usercode), usercode, quota <= 0 ? systemQuota : quota, size);
            } catch (OverQuotaException e) {
                // Take the rejected size back out of the SYSTEM total.
                quotationUpdate(loadByUser("SYSTEM"), "SYSTEM", 0, -size);
                throw e;
            }
        }
        QuotationMessage info = new QuotationMessage();
        info.setSize(size);
        // Any failure while reading the request scope is ignored, leaving the domain empty so the
        // fallback below fills it.
        try {
            WebRequestScope webrequest = (WebRequestScope) WebContext.INSTANCE.cache().getBean(WebRequestScope.class);
            if (webrequest != null) {
                info.setDomain(
                        SiteProfileUtil.getFirmFQN(WebContext.INSTANCE.cache().getCloudDomain(), webrequest.getFirmPrefix()));
                if (webrequest.getPageContext() != null) {
                    info.setModule(webrequest.getPageContext().getModule());
                }
            }
        } catch (Throwable t) {
        }
        if (!StringUtils.hasLength(info.getDomain())) {
            info.setDomain(SiteProfileUtil.getFirmFQN(WebContext.INSTANCE.cache().getCloudDomain(), WebContext.INSTANCE.cache().getWebContext()));
        }
        ((PushEventBO) WebContext.INSTANCE.cache().getBean(PushEventBO.class)).message(info);
    }

    /**
     * A missing record is created with the size clamped to at least 0, and no quota is checked on
     * that first add.
     */
    protected void quotationUpdate(QuotationReport quotation, String usercode, int quota, long size) throws OverQuotaException {
        if (quotation == null) {
            QuotationReport report = new QuotationReport();
            report.setSize(size > 0 ? size : 0L);
            report.setUsercode(usercode);
            super.add(report);
        } else {
            // Totals never go below zero. For example, a stored 100 with a change of -300 is saved
            // as 0.
            if ((quotation.getSize() + size) < 0) {
                quotation.setSize(0);
            } else {
                quotation.setSize(quotation.getSize() + size);
            }
            // Integer division is used. With quota 2048, a size of 2048×1048576+1 still passes,
            // while 2049×1048576 throws before the update, so the over-quota size is not saved.
            if (quota > 0 && quotation.getSize() / (1024 * 1024) > quota) {
                throw new OverQuotaException("QUOTATION-OVER");
            }
            super.update(quotation.getUuid(), quotation);
        }
    }

    @Override
    protected Class<QuotationReport> getClassConvetor() {
        return QuotationReport.class;
    }

    @Override
    public void init() {
        ensureIndex("usercode");
    }

}
