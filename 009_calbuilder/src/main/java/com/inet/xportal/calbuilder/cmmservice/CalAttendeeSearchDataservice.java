/*
 * Serves calbuilder/attendee/search and returns a sorted list of candidate attendees. The list
 * merges the firm's department values, marked with a true flag, with the accounts matching a
 * "keyword" parameter, marked with false. The annotation declares no roles attribute, unlike its
 * sibling services.
 */
package com.inet.xportal.calbuilder.cmmservice;

import com.inet.xportal.calbuilder.data.SearchMember;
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

/**
 * Attendee search
 * 
 */
@Named("calbuilderattendeesearch")
@XPortalDataService(description = "CalBuilder service")
@XPortalPageRequest(uri = "calbuilder/attendee/search", inherit = true, result = "json-xstream")
public class CalAttendeeSearchDataservice extends CalElementAbstraction {
    @Override
    protected WebDataService biz(SiteDataModel dataModel, SubFirmProfile firmProfile, AbstractBaseAction action,
            Map<String, Object> jsonParamsMap) throws WebOSBOException {
        // Filled in place by keywordSearch, which sorts it after adding both groups.
        List<SearchMember> searchMembers = new ArrayList<SearchMember>();
        // The map's values become the pre-flagged entries, each used as both identifier and
        // display name, and a null map adds none.
        Map<String, String> result = this.departments(dataModel, firmProfile);
        // The firm prefix is passed as keywordSearch's loginEmail argument. Account matches are
        // added as username and full name with the flag false.
        this.keywordSearch(dataModel, firmProfile, searchMembers,
                result == null ? null : new ArrayList<String>(result.values()), firmProfile.getPrefix(),
                XParamUtils.getString("keyword", jsonParamsMap));
        // Returned as a list service, not an object service, so the response is a bare array of
        // members.
        return new ListWebDataservice(searchMembers);
    }
}
