/*
 * Lists notification activity streams for the task-notify URI, one page at a time. Like the
 * local-news listing, it overrides the ActivityStreamAbstraction hooks with a blank stream loader
 * and a service that searches activityBO. Here the search is for NOTIFY events in the organisation
 * and the caller's departments, filtered by the optional "application" parameter. Each returned
 * stream goes through socialPolicy, and a null result is replaced by an empty SearchDTO, so the
 * JSON reply always carries a search object.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.model.ActivityStream;
import com.inet.xportal.social.data.EventType;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

@Named("socialtasknotify")
@XPortalDataService(roles = "$community", description = "Social Task service")
@XPortalPageRequest(uri = "social/task/notify", inherit = true, result = "json-xstream")
public class ActivityTaskNotifyDataservice extends ActivityStreamAbstraction {

    @Override
    protected ActivityStream loadActivityStream(SiteDataModel site, SubFirmProfile subfirm, Map<String, String> departments,
            String organId, String principal, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // Blank stream, because the search below supplies the data.
        return new ActivityStream();
    }

    @Override
    protected WebDataService service(SiteDataModel site, SubFirmProfile subfirm, String organId,
            Map<String, String> departments, String principal, ActivityStream activityStream, AbstractBaseAction action,
            Map<String, Object> params) throws WebOSBOException {
        int page = getPageNumber(params, 0);
        // Page size falls back to 5 here, so page 2 gives an offset of 10.
        int size = getPageSize(params, 5);
        // Unlike the local-news search, the creator filter is always an empty string here, and no
        // "createdBy" parameter is read.
        SearchDTO dto = activityBO.search(organId, XParamUtils.getString("application", params, ""), "", principal,
                "", Arrays.asList(EventType.NOTIFY.name()),
                new ArrayList<String>(departments.keySet()), size * page, size);
        if (dto == null) {
            dto = new SearchDTO();
        } else if(dto.getTotal() > 0) {
            // The untyped item list is cast to ActivityStream. This step is skipped when the total
            // is 0.
            for(ActivityStream stream:(List<ActivityStream>)(List)dto.getItems()) {
                socialPolicy(stream);
            }
        }
        return new ObjectWebDataservice(dto);
    }

}
