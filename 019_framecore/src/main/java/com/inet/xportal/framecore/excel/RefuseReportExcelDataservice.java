/*
 * Builds the data map for the refused-package Excel report. It resolves the site and firm profile
 * like the other report services and copies the request parameters into paramsreport. It then
 * builds an additional-package query for the firm's organisation and narrows it by keyword and
 * procedure. The query is ordered on requestTime and its result goes into resultreport. Any
 * failure is logged and the method returns null.
 */
package com.inet.xportal.framecore.excel;

import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.data.DataStatus;
import com.inet.xportal.module.web.bo.FirmProfileBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.report.ReportService;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("onegaterefuseexcel")
public class RefuseReportExcelDataservice implements ReportService {
    
    
    private static final Logger logger = LoggerFactory.getLogger(RefuseReportExcelDataservice.class);
    
    
    
    @Inject
    protected FirmProfileBO profileBO;
    
    @Inject
    private AdditionalPackageBO packageBO;
    
    @Inject
    private SiteBO siteBO;
    

    /**
     * The no-argument constructor does nothing; the BO fields are filled by field injection after
     * construction.
     */
    public RefuseReportExcelDataservice() {
    }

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
            // siteData is dereferenced with no null check, so a site that fails to load ends in
            // the catch with a null return.
            FirmProfileModel firmProfileModel = profileBO.loadByDomain(siteData.getFirmContext(), siteData.getCloudDomain());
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
            outVars.put("paramsreport", jParams);
            

            // Query for data
            String procedure = XParamUtils.getString("procedure", params);
            String keyword = XParamUtils.getString("keyword", params);
            // status defaults to the name of the CREATED data status when the parameter is absent.
            String tmpStatus = DataStatus.CREATED.name();
            String status = XParamUtils.getString("status", params, tmpStatus);
            
            // The builder receives the organisation id, status, type (default 0), a 0L argument,
            // orgname and subject; the Query it returns is then extended in place by the steps
            // below.
            Query query = packageBO.queryBuilder(firmProfileModel.getOrganiId(), status, XParamUtils.getInteger("type", params, 0), 0L, XParamUtils.getString("orgname", params), XParamUtils.getString("subject", params));
            // A non-empty keyword adds one OR group, so a like-match on any of subject, procedure
            // name, industry code, serial number, source organ name or source organ id qualifies.
            if(StringUtils.hasLength(keyword)){
                query.or(
                    (Criteria) query.criteria("subject").like(keyword),
                    (Criteria) query.criteria("requestData.procedureName").like(keyword),
                    (Criteria) query.criteria("requestData.industryCode").like(keyword),
                    (Criteria) query.criteria("requestData.serialNo").like(keyword),
                    (Criteria) query.criteria("sourceAddress.organName").like(keyword),
                    (Criteria) query.criteria("sourceAddress.organId").like(keyword)
                );
            }

            // A non-empty procedure adds an equality condition on the procedure id in the request
            // data.
            if(StringUtils.hasLength(procedure)){
                query.field("requestData.procedureID").equal(procedure);
            }
            query.order("-requestTime");
            
            // If the builder's query is not a QueryImpl the cast throws and the catch returns
            // null; otherwise the result is stored unchanged.
            Object queryResult = packageBO.query((QueryImpl)query);
            outVars.put("resultreport", queryResult);
            return outVars;
        }catch(Throwable ex){
            logger.warn("Report [onegaterefuseexcel] fail: {}", ex);
            return null;
        }
        
    }

    
}
