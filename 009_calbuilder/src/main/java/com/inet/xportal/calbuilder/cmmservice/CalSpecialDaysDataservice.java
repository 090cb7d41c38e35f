/*
 * Returns the special days configured for an organisation and year as a JSON list.
 */
package com.inet.xportal.calbuilder.cmmservice;

import com.inet.xportal.calbuilder.api.CalFactoryManager;
import com.inet.xportal.calbuilder.dataservice.CalBaseAbstraction;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

@Named("calbuilderspecialdays")
@XPortalDataService(roles = { "$community" }, description = "CalBuilder service")
@XPortalPageRequest(uri = "calbuilder/special/days", inherit = true, result = "json-xstream")
public class CalSpecialDaysDataservice extends CalBaseAbstraction {
    @Override
    protected WebDataService biz(SiteDataModel site, SubFirmProfile subfirm, AbstractBaseAction act,
            Map<String, Object> params) throws WebOSBOException {
        // The Calendar is used only for its year, which serves as the default when the year
        // parameter is absent.
        Calendar calendar = Calendar.getInstance();
        // The organ id is derived by FirmServiceUtil from both the site and the sub-firm. The
        // special-days list from the loaded configuration profile is passed straight to
        // ListWebDataservice.
        List datas =
                CalFactoryManager.INSTANCE.service().configureProfile(FirmServiceUtil.getOrganId(site, subfirm),
                        XParamUtils.getInteger("year", params, calendar.get(Calendar.YEAR))).getSpecialDays();
        return new ListWebDataservice(datas);
    }
}
