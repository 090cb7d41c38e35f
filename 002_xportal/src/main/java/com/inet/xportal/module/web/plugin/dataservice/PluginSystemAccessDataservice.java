/*
 * Returns system log records for the current principal in the current organisation as JSON under
 * plugin/memberaccess. The "loginout" flag, true by default, chooses between the access log and a
 * paged query of log entries filtered by "appname". In both cases the start time comes from
 * "from", defaulting to seven days before now.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.bo.SystemLogBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Calendar;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 *
 * Plugin loading related system access log information
 *
 */
@Named("pluginmemberaccess")
@XPortalDataService(roles = "$community", description = "Organization service")
@XPortalPageRequest(uri = "plugin/memberaccess", inherit = true, result = "json-xstream")
public class PluginSystemAccessDataservice extends PluginSubfirmAbstraction {


    @Inject
    private SystemLogBO systemLogBO;

    @Override
    protected WebDataService service(SiteDataModel model, SubFirmProfile profile, AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException {
        Calendar calendar = Calendar.getInstance();
        // The default start is now minus seven days, so a request at 10:00 on a Friday defaults to
        // 10:00 on the previous Friday, in milliseconds.
        calendar.add(Calendar.DAY_OF_YEAR, -7);
        SearchDTO dto = null;
        if (XParamUtils.getBoolean("loginout", context, true)) {
            // Both branches pass -1L as the bound after the start time, and only the query branch
            // uses the paging parameters.
            dto = systemLogBO.access(FirmServiceUtil.getOrganId(model, profile), SecurityUtil.getPrincipal(), XParamUtils.getLong("from", context, calendar.getTimeInMillis()), -1L);
        } else {
            dto = systemLogBO.query(FirmServiceUtil.getOrganId(model, profile), XParamUtils.getString("appname", context), SecurityUtil.getPrincipal(), XParamUtils.getLong("from", context, calendar.getTimeInMillis()), -1L, getPageOffset(context), getPageSize(context));
        }
        // A null result from either branch becomes an empty SearchDTO.
        if (dto == null) {
            dto = new SearchDTO();
        }
        return new ObjectWebDataservice(dto);
    }

}
