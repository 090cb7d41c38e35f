/*
 * Queries the record log with optional filters and an optional time window. The keys application,
 * user, table, record and action are copied into a filter map, with user stored as usercode and
 * table as tablename. The detail flag, false by default, is passed through. A time-bounded query
 * runs only when both bounds end up positive; otherwise the filter-only query is used.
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
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

/**
 *
 * The service to provide session audit report
 *
 */
@Named("systemsessionreport")
@XPortalDataService(roles = "$firm_admin", description = "Session report service")
@XPortalPageRequest(uri = "system/session/report", result = "json-xstream")
public class SessionReportDataservice extends DataServiceMarker {

    @Inject
    private RecordLogBO logBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        boolean detail = XParamUtils.getBoolean("detail", params, false);

        long fromtime = 0;
        long totime = 0;
        Map<String, Object> filter = new HashMap<>();

        // With no params, every filter and both times are skipped, so the filter-only query runs
        // with an empty filter map.
        if (!CollectionUtils.isEmpty(params)) {
            /*
             * Check application
             */
            if (params.containsKey("application")) {
                // Values are copied as given, including null when the key is present with no
                // value.
                filter.put("application", params.get("application"));
            }

            /*
             * Check usercode
             */
            if (params.containsKey("user")) {
                filter.put("usercode", params.get("user"));
            }

            /*
             * Check tablename
             */
            if (params.containsKey("table")) {
                filter.put("tablename", params.get("table"));
            }

            /*
             * Check record
             */
            if (params.containsKey("record")) {
                filter.put("record", params.get("record"));
            }

            /*
             * Check action
             */
            if (params.containsKey("action")) {
                filter.put("action", params.get("action"));
            }

            if (params.containsKey("fromtime")) {
                fromtime = XParamUtils.getLong("fromtime", params, 0L);
            }

            if (params.containsKey("totime")) {
                totime = XParamUtils.getLong("totime", params, 0L);
            }

            // A start with no end is closed at the end of the current day. An end with no start is
            // not filled in, so the request falls through to the filter-only query and the end is
            // ignored.
            if (fromtime > 0 && totime <= 0) {
                totime = DateUtil.getEndDate(new Date()).getTime();
            }
        }
        if (totime > 0 && fromtime > 0) {
            return new ObjectWebDataservice(logBO.query(fromtime, totime, filter, detail));
        }
        return new ObjectWebDataservice(logBO.query(filter, detail));
    }
}
