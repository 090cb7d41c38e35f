/*
 * Runs the openssexecute data service. The query text comes from the "sql" request parameter and
 * is sent to the data-service proxy from SiteProfileUtil, together with the page offset and page
 * size taken from the same parameter map. The result is returned wrapped in an
 * ObjectWebDataservice.
 */
package com.inet.xportal.nosql.web.dss.dataservice;

import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

/**
 * 源码注入数据服务
 *
 *
 */
@Named("openssexecute")
@XPortalDataService(description = "OpenSS execution")
public class OpenSSExecuteDataservice extends DataServiceMarker {

    /**
     * 微服务名称
     */
    public static final String SERVICE_NAME = "openssexecute";

    /**
     * The action argument is not used here; only the parameter map drives the query and its
     * paging.
     */
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
        return new ObjectWebDataservice(SiteProfileUtil.dssProxy().query(XParamUtils.getString("sql", param), this.getPageOffset(param), this.getPageSize(param)));
    }

}
