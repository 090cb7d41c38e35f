/*
 * Returns RecordLogBO.query results for a time window taken from the fromtime and totime
 * parameters, both read as longs. A missing, zero or negative bound is replaced by the start or
 * end of the current day as DateUtil computes them.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.common.utils.DateUtil;
import com.inet.xportal.nosql.web.bo.RecordLogBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Date;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 *
 * The service to provide session access audit report
 *
 */
@Named("systemaccessreport")
@XPortalDataService(roles = "$firm_admin", description = "Session report service")
@XPortalPageRequest(uri = "system/access/report", result = "json-xstream")
public class SessionAccessReportDataservice extends DataServiceMarker {

    @Inject
    private RecordLogBO logBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {


        /*
         * check fromtime
         */
        long fromtime = 0;
        long totime = 0;
        // containsKey guards each read, so an absent key leaves that bound at 0 for the defaulting
        // below.
        if (params.containsKey("fromtime")) {
            fromtime = XParamUtils.getLong("fromtime", params, 0L);
        }
        if (params.containsKey("totime")) {
            totime = XParamUtils.getLong("totime", params, 0L);
        }

        // Each bound is defaulted on its own: sending only a fromtime from yesterday gives
        // yesterday through the end of today, and sending neither gives today only.
        if (fromtime <= 0) {
            fromtime = DateUtil.getBeginDate(new Date()).getTime();
        }
        if (totime <= 0) {
            totime = DateUtil.getEndDate(new Date()).getTime();
        }

        return new ObjectWebDataservice(logBO.query(fromtime, totime));
    }
}
