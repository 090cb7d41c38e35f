/*
 * Returns the known calendar report types, read from the keys of the type-to-name table in
 * CaltmplReportBO.
 */
package com.inet.xportal.calbuilder.subadmservice;

import com.inet.xportal.calbuilder.bo.CaltmplReportBO;
import com.inet.xportal.calbuilder.dataservice.CalBaseAbstraction;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Named;

/**
 * Unlike the other template services, it sets no role in its annotation and extends
 * CalBaseAbstraction, so it does not go through the organization lookup of CalTemplateAbstraction.
 */
@Named("calbuildertmptype")
@XPortalDataService(description = "Report Template service")
@XPortalPageRequest(uri = "calbuilder/template/type", inherit = true, result = "json-xstream")
public class CalRptTemplateTypeDataservice extends
        CalBaseAbstraction {

    @Override
    protected WebDataService biz(SiteDataModel site, SubFirmProfile org, AbstractBaseAction action,
            Map<String, Object> request) throws WebOSBOException {
        // The keys are copied into a new list, so the response holds its own list rather than a
        // view of the table.
        return new ListWebDataservice(new ArrayList<>(CaltmplReportBO.reports.keySet()));
    }
}
