/*
 * Builds the data map for the record Excel report. It puts the site data under sitereport, and
 * under recordreport the records created between from and to for the organisation passed as orgID.
 * Unlike the other report services here, it expects graphs as a ready-built list object rather
 * than a comma-separated string, and it resolves no firm profile. Any failure is logged and
 * returns null.
 */
package com.inet.xportal.framecore.excel;

import com.inet.xportal.framecore.bo.RecordProcessBO;
import com.inet.xportal.itask.excel.TaskExcelDataservice;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.report.ReportService;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("onegaterecordexcel")
public class RecordExcelDataservice implements ReportService {
    
    private static final Logger logger = LoggerFactory.getLogger(TaskExcelDataservice.class);

    @Inject
    private RecordProcessBO recordBO;
    
    @Inject
    private SiteBO siteBO;
    
    
    @Override
    public Object invoke(Map<String, Object> params) throws WebOSBOException {
        try{
            logger.debug("preparing data ...........................................");
            
            Map<String, Object> outVars = new HashMap<>();
            
            String templateId = XParamUtils.getString("templateID", params);
            logger.debug("templateID : {} ", templateId);
            
            String organizationId = XParamUtils.getString("orgID", params);
            logger.debug("Organization ID : {} ", organizationId);
            
            String siteId = XParamUtils.getString("siteID", params);
            logger.debug("Site/subfirm ID : {} ", siteId);

            // get site informations
            SiteDataModel siteData = siteBO.load(siteId);
            // The sub-firm profile, when present, is used as sitereport in place of the raw site
            // data.
            SubFirmProfile sitePro = WebContext.INSTANCE.cache().getBean(SubFirmProfileBO.class).load(siteId);
            if(sitePro != null)
                outVars.put("sitereport",sitePro);
            else
                outVars.put("sitereport",siteData);
            
            List<String> graphs = null;
            try {
                // graphs must already be a list in the parameter map; a missing value leaves
                // graphs null, and a value of another type throws on the cast, which is swallowed
                // and also leaves it null.
                Object graphs_ = params.get("graphs");
                if (graphs_ != null){
                    graphs = (List<String>)graphs_;
                }
            } catch (Throwable ext) {}
            
            // from and to default to 0 when absent, and the organisation comes straight from the
            // orgID parameter.
            outVars.put("recordreport",
                    recordBO.queryCreatedOnTime(
                        XParamUtils.getLong("from", params, 0L),
                        XParamUtils.getLong("to", params, 0L),
                        organizationId,
                        XParamUtils.getString("procedure", params),
                        graphs, 
                        XParamUtils.getString("status", params),
                        XParamUtils.getString("keyword", params),
                        XParamUtils.getString("serial", params),
                        XParamUtils.getString("receipt", params),
                        -1, -1));
            
            return outVars;
        } catch (Throwable ex){
            logger.warn("Report [onegaterecordexcel] fail: {}", ex);
            return null;
        }
    }
    
}
