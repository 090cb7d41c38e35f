/*
 * Builds the data map for the detail Excel report. It resolves the site and firm profile, then
 * queries records created between from and to. The window defaults to the start of the current
 * month through the current instant. When attrs is given, it loads each record's task request and
 * turns the named request-data fields into one row of values, with labels as the column headers.
 * Without attrs it returns the raw search result. Failures are logged and produce null.
 */
package com.inet.xportal.framecore.excel;

import com.inet.xportal.framecore.bo.RecordProcessBO;
import com.inet.xportal.framecore.data.DetailReportDTO;
import com.inet.xportal.framecore.model.RecordProcess;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.module.web.bo.FirmProfileBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.report.ReportService;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("onegatedetailexcel")
public class DetailReportExcelDataservice implements ReportService {
    
    
    private static final Logger logger = LoggerFactory.getLogger(DetailReportExcelDataservice.class);

    @Inject
    private SiteBO siteBO;

    @Inject
    protected FirmProfileBO profileBO;
    
    @Inject
    private TaskRequestBO requestBO;

    @Inject
    private RecordProcessBO reportBO;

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
            // siteData has no null check, so an unknown siteID throws here and the method ends in
            // the catch with a null result.
            FirmProfileModel firmProfileModel = profileBO.loadByDomain(siteData.getFirmContext(), siteData.getCloudDomain());
            SubFirmProfile sitePro = WebContext.INSTANCE.cache().getBean(SubFirmProfileBO.class).load(siteId);
            if(sitePro != null)
                outVars.put("sitereport",sitePro);
            else
                outVars.put("sitereport",siteData);
            
            
            // build param info
            JSONObject jParams = new JSONObject();
            // Every request parameter, including attrs and labels, is copied unchanged into
            // paramsreport; no print date or user fields are added here.
            for (String p : params.keySet()){
                jParams.put(p, params.get(p));
            }
            outVars.put("paramsreport", jParams);
            
            
            // to is read before the calendar is rewound, so its default is the current instant.
            Calendar cal = Calendar.getInstance();
            
            long to = XParamUtils.getLong("to", params, cal.getTimeInMillis());
            
            // Rewinding the same calendar to day 1 at 00:00:00.000 gives the default from; at any
            // point in a month the default window is that month so far, in the JVM default time
            // zone.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long from = XParamUtils.getLong("from", params, cal.getTimeInMillis());
            
            // Query for data
            List<String> graphs = null;
            try {
          
                String graphs_ = XParamUtils.getString("graphs", params, "");
                logger.debug("param graphs {}",graphs_);
                if(StringUtils.hasLength(graphs_))
                    graphs = CollectionUtils.asList(graphs_.split(","));
              
          } catch (Throwable ext) {}
            
      
            // organID overrides the firm profile's organisation id when supplied; status, keyword,
            // serial and receipt are read without a default, unlike procedure.
            SearchDTO queryResult = reportBO.queryCreatedOnTime(from , to,
                    XParamUtils.getString("organID", params, firmProfileModel.getOrganiId()),
                    XParamUtils.getString("procedure", params, ""), graphs,    
                    XParamUtils.getString("status", params),
                    XParamUtils.getString("keyword", params),
                    XParamUtils.getString("serial", params),
                    XParamUtils.getString("receipt", params),
                    -1, -1);
            
            // attrs and labels are comma-separated lists matched by position: attrs "a,b" with
            // labels "A,B" gives columns A and B filled from request-data keys a and b.
            String paramAttrs = XParamUtils.getString("attrs", params, "");
            String paramAlias = XParamUtils.getString("labels", params, "");
            
            if(StringUtils.hasLength(paramAttrs)){
                DetailReportDTO dtoReport = new DetailReportDTO();
                // With a null result or a null item list the DTO is still returned, only with no
                // columns and no rows.
                if (queryResult != null && queryResult.getItems() != null ) {

                    List<String> attrs = CollectionUtils.asList(paramAttrs.split(","));
                    // An empty labels string splits into one empty element, so the column list
                    // then has a single blank header whatever attrs holds.
                    List<String> alias = CollectionUtils.asList(paramAlias.split(","));
                    logger.debug("alias {} for attrs {}", alias, paramAttrs);

                    dtoReport.setCols(alias);

                    for(RecordProcess recordProcess : (List<RecordProcess>) queryResult.getItems()){
                        // One task request is loaded per record; a missing request, missing
                        // request data or missing key yields an empty string, so each row has
                        // exactly one value per attr.
                        TaskRequest request = requestBO.load(recordProcess.getRequestID());
                        
                        List<Object> aValues = new ArrayList<>();
                        for(String key : attrs){
                            // Found values are converted to strings and HTML-unescaped, so "&amp;"
                            // in stored data becomes "&" in the cell.
                            if(request != null && request.getRequestData() != null && request.getRequestData().has(key))
                                aValues.add(StringEscapeUtils.unescapeHtml(request.getRequestData().get(key).toString()));
                            else 
                                aValues.add("");
                        }
                        // Each row keeps its source record alongside the extracted values.
                        dtoReport.add(recordProcess, aValues);
                    }
                    
                }
                outVars.put("resultreport", dtoReport);
                
            } else {
                outVars.put("resultreport", queryResult);
            }
            
            return outVars;
        } catch (Throwable ex){
            logger.warn("Report [onegatedetailexcel] fail: {}", ex);
            return null;
        }
    }

    
}
