/*
 * Answers location searches within the caller's sub-firm, returning the matches for a keyword as a
 * JSON list.
 */
package com.inet.xportal.calbuilder.cmmservice;

import com.inet.xportal.calbuilder.api.CalFactoryManager;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("calbuilderlocationsearch")
@XPortalDataService(roles = { "$community" }, description = "CalBuilder service")
@XPortalPageRequest(uri = "calbuilder/location/search", inherit = true, result = "json-xstream")
public class CalLocaltionSearchDataservice extends CalElementAbstraction {

    @Override
    protected WebDataService biz(SiteDataModel site, SubFirmProfile subFirm, AbstractBaseAction act,
            Map<String, Object> params) throws WebOSBOException {
        List list = null;
        String keyword = XParamUtils.getString("keyword", params);
        // Only a non-empty keyword queries the calendar service, which is scoped by the sub-firm's
        // organ id.
        if (StringUtils.hasLength(keyword)) {
            list = CalFactoryManager.INSTANCE.service().location(subFirm.getOrganiId(), keyword);
        }
        // A missing keyword and a null service result both end up as an empty list, so the
        // response is a list in either case.
        if (list == null) {
            list = new ArrayList<>();
        }
        return new ListWebDataservice(list);
    }

}
