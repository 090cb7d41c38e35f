/*
 * Returns a mainboard calendar report as a JSON object, choosing a range, week or day report from
 * the request parameters for the sub-firm's organ id and an optional department.
 */
package com.inet.xportal.calbuilder.cmmservice;

import com.inet.xportal.calbuilder.api.CalFactoryManager;
import com.inet.xportal.calbuilder.dataservice.CalBaseAbstraction;
import com.inet.xportal.calbuilder.util.CalElementUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

@Named("calbuildermainboardview")
@XPortalDataService(roles = { "$community" }, description = "CalDepartment service")
@XPortalPageRequest(uri = "calbuilder/mainboard/view", inherit = true, result = "json-xstream")
public class MainboardCalViewDataservice extends CalBaseAbstraction {
    @Override
    protected WebDataService biz(SiteDataModel site, SubFirmProfile subfirm, AbstractBaseAction act,
            Map<String, Object> params) throws WebOSBOException {
        // The year defaults to ymwd[0]. A from value of -1, which is also the default, means no
        // range was asked for.
        int[] ymwd = CalElementUtil.ymwd();
        int year = XParamUtils.getInteger("year", params, ymwd[0]);
        int from = XParamUtils.getInteger("from", params, -1);
        String departmentId = XParamUtils.getString("department", params);
        // With from=10 and to=16 this requests a "range" report from 10 to 16. Without a to
        // parameter, the end defaults to ymwd[3].
        if (from != -1) {
            return new ObjectWebDataservice(CalFactoryManager.INSTANCE.service().report(subfirm.getOrganiId(),
                    departmentId, "range", year, from, XParamUtils.getInteger("to", params, ymwd[3])));
        } else {
            // When day is absent or -1, the report type comes from getWeekType(act) and the week
            // defaults to ymwd[2]. Any other day, such as day=45, gives a "day" report for that
            // value. Both calls pass 0 as the last argument.
            if (XParamUtils.getInteger("day", params, -1) == -1) {
                return new ObjectWebDataservice(CalFactoryManager.INSTANCE.service().report(subfirm.getOrganiId(),
                        departmentId, getWeekType(act), year,
                        XParamUtils.getInteger("week", params, ymwd[2]), 0));
            } else {
                return new ObjectWebDataservice(CalFactoryManager.INSTANCE.service().report(subfirm.getOrganiId(),
                        departmentId, "day", year, XParamUtils.getInteger("day", params, ymwd[3]), 0));
            }
        }
    }
}
