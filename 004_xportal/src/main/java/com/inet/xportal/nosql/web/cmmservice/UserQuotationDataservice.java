/*
 * Builds one QuotationDTO describing storage quotas for the signed-in user and for the whole
 * system. Quota limits come from the security context and the web cache, while usage sizes come
 * from stored quotation reports: one keyed by the user's principal and one under the fixed key
 * SYSTEM. QuotationUtil.unitConvert writes each size into the same DTO, called with false for the
 * user's size and true for the system's.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.nosql.web.bo.QuotationReportBO;
import com.inet.xportal.nosql.web.data.QuotationDTO;
import com.inet.xportal.analysis.web.model.QuotationReport;
import com.inet.xportal.nosql.web.util.QuotationUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * fetching quotation information
 */
@Named("userquotaview")
@XPortalDataService(roles = "$community", description = "Account Firm service")
@XPortalPageRequest(uri = "userquota/view",
    inherit = true,
    result = "json-xstream")
public class UserQuotationDataservice extends DataServiceMarker
{

    @Inject
    private QuotationReportBO quotationBO;

    /**
     * Execute business logic
     * 
     * @param webAction
     * @param args additional parameter
     * @return result
     * @throws WebOSBOException
     */
    protected WebDataService service(AbstractBaseAction webAction, Map<String, Object> args) throws WebOSBOException
    {
        // Limits are set first and do not depend on any report, so they are present even when no
        // usage is recorded.
        QuotationDTO dto = new QuotationDTO();
        dto.setUserQuota(SecurityUtil.getQuota());
        dto.setEmailQuota(SecurityUtil.getEmailQuota());
        
        // Usage of the current user
        QuotationReport quota = quotationBO.loadByUser(SecurityUtil.getPrincipal());
        // A user with no report keeps only the quota limits; usercode and user usage stay unset.
        if (quota != null){
            dto.setUsercode(quota.getUsercode());
            QuotationUtil.unitConvert(dto, quota.getSize(), false);
        }
        
        // Usage of the whole system
        dto.setSystemQuota(WebContext.INSTANCE.cache().getQuotation());
        // If no SYSTEM report exists, the DTO carries the system limit without system usage.
        QuotationReport systemQuota = quotationBO.loadByUser("SYSTEM");
        if (systemQuota != null){
            QuotationUtil.unitConvert(dto, systemQuota.getSize(), true);
        }

        return new ObjectWebDataservice(dto);
    }

}
