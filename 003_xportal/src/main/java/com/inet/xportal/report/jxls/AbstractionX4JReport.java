/*
 * Lets report data services fill a template file into a report file by handing
 * ReportBuilder.velocityGeneration the caller's parameters and the scope returned by
 * action.getWebScope().copeScope().
 */
package com.inet.xportal.report.jxls;

import com.inet.xportal.report.utils.ReportBuilder;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;

import java.io.File;
import java.util.Map;

public abstract class AbstractionX4JReport extends DataServiceMarker {
    
    protected void velocityGeneration(File reportTemlate, File report,
            AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        
        ReportBuilder.velocityGeneration(reportTemlate, report, action.getWebScope().copeScope(), params);
    }
}
