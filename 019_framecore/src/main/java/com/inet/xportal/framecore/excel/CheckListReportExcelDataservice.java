/*
 * Builds the data map for the check-list Excel report. It resolves the site from siteID and loads
 * the firm profile that matches the site's firm context and cloud domain. It copies every request
 * parameter into a JSON object along with print-time stamps and the current user. It then runs one
 * record query, filtered by the remaining parameters, for the firm profile's organisation. The
 * result map holds sitereport, paramsreport and resultreport, and any failure is logged and turned
 * into a null return instead of an exception.
 */
package com.inet.xportal.framecore.excel;

import com.inet.xportal.framecore.bo.RecordProcessBO;
import com.inet.xportal.module.web.bo.FirmProfileBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.report.ReportService;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The bean name is the same report key that appears in the failure log message at the end of
 * invoke.
 */
@Named("onegatechecklistexcel")
public class CheckListReportExcelDataservice implements ReportService {
    
    
    private static final Logger logger = LoggerFactory.getLogger(CheckListReportExcelDataservice.class);
    
    @Inject
    protected FirmProfileBO profileBO;
    
    @Inject
    private SiteBO siteBO;
    @Inject
    private RecordProcessBO recordBO;

    @Override
    public Object invoke(Map<String, Object> params) throws WebOSBOException {
        
        try{
            logger.debug("preparing data ...........................................");
            
            Map<String, Object> outVars = new HashMap<>();
            
            // templateID and orgID are only logged here; the query below uses the organisation id
            // taken from the firm profile, not orgID.
            String templateId = XParamUtils.getString("templateID", params);
            logger.debug("templateID : {} ", templateId);
            
            String organizationId = XParamUtils.getString("orgID", params);
            logger.debug("Organization ID : {} ", organizationId);
            
            String siteId = XParamUtils.getString("siteID", params);
            logger.debug("Site/subfirm ID : {} ", siteId);

            // get site informations
            SiteDataModel siteData = siteBO.load(siteId);
            // siteData is dereferenced with no null check, so if the site cannot be loaded the
            // call throws and the outer catch returns null.
            FirmProfileModel firmProfileModel = profileBO.loadByDomain(siteData.getFirmContext(), siteData.getCloudDomain());
            // When a sub-firm profile exists for the same id it is used as sitereport in place of
            // the raw site data.
            SubFirmProfile sitePro = WebContext.INSTANCE.cache().getBean(SubFirmProfileBO.class).load(siteId);
            if(sitePro != null)
                outVars.put("sitereport",sitePro);
            else
                outVars.put("sitereport",siteData);
            
            
            // build param info
            JSONObject jParams = new JSONObject();
            for (String p : params.keySet()){
                jParams.put(p, params.get(p));
            }
            // A single timestamp feeds all four print fields, so day, month and year always agree
            // with printDate; the formatters use the JVM default time zone.
            long time = System.currentTimeMillis();
            jParams.put("printDate", time);
            jParams.put("printDay", (new SimpleDateFormat("dd")).format(new Date(time)));
            jParams.put("printMonth", (new SimpleDateFormat("MM")).format(new Date(time)));
            jParams.put("printYear", (new SimpleDateFormat("yyyy")).format(new Date(time)));
            // usercode and username are written after the copied request parameters, so they
            // overwrite any parameter of the same name, as printDate and its parts do.
            jParams.put("usercode", SecurityUtil.getPrincipal());
            jParams.put("username", SecurityUtil.getAlias());            
            outVars.put("paramsreport", jParams);
            
            
            //build page info
            int currentPage = -1;
            int itemPerPage = -1;
            
            // Query for data
            String groupId = XParamUtils.getString("records", params, "");
            int warnHour = XParamUtils.getInteger("warnHour", params, 0);
            String procedureID = XParamUtils.getString("procedure", params, "");
            String status = XParamUtils.getString("status", params, "");
            String keyword = XParamUtils.getString("keyword", params, "");
            String serial = XParamUtils.getString("serial", params, "");
            String receipt = XParamUtils.getString("receipt", params, "");
            
            
            List<String> graphs = null;
            try {
                // graphs is a comma-separated list, so "a,b" becomes [a, b]; an empty or missing
                // value, or any error while reading it, leaves graphs null.
                String graphs_ = XParamUtils.getString("graphs", params, "");
                logger.debug("param graphs {}",graphs_);
                if(StringUtils.hasLength(graphs_))
                    graphs = CollectionUtils.asList(graphs_.split(","));
            } catch (Throwable ext) {}
            
            
            // The record BO's return value is stored under resultreport unchanged, whatever type
            // it has.
            Object queryResult = recordBO.query(groupId, firmProfileModel.getOrganiId(), procedureID, graphs, status, keyword, serial, receipt, currentPage*itemPerPage, itemPerPage);
            outVars.put("resultreport", queryResult);
            return outVars;
        } catch (Throwable ex){
            logger.warn("Report [onegatechecklistexcel] fail: {}", ex);
            return null;
        }
    }

    
}
