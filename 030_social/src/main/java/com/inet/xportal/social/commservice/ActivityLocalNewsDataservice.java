/*
 * Lists local-news activity streams for the local-news URI, one page at a time. It overrides the
 * ActivityStreamAbstraction hooks: the stream loader returns an empty ActivityStream, and service
 * searches activityBO for LOCALNEWS events in the organisation. The search is filtered by the
 * optional "application" and "createdBy" parameters and by the caller's departments. Each returned
 * stream passes through socialPolicy before the page is wrapped as JSON, and a null result becomes
 * an empty SearchDTO.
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

@Named("sociallocalnews")
@XPortalDataService(roles = "$community", description = "Social LocalNews service")
@XPortalPageRequest(uri = "social/local/news", inherit = true, result = "json-xstream")
public class ActivityLocalNewsDataservice extends ActivityStreamAbstraction {

    @Override
    protected ActivityStream loadActivityStream(SiteDataModel site, SubFirmProfile subfirm, Map<String, String> departments,
            String organId, String principal, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // Blank stream, because this listing works on search results rather than on one loaded
        // stream.
        return new ActivityStream();
    }

    @Override
    protected WebDataService service(SiteDataModel site, SubFirmProfile subfirm, String organId,
            Map<String, String> departments, String principal, ActivityStream activityStream, AbstractBaseAction action,
            Map<String, Object> params) throws WebOSBOException {
        int page = getPageNumber(params, 0);
        // Page size falls back to 3 here, which is smaller than the comment and notify listings
        // use.
        int size = getPageSize(params, 3);
        // The offset is page times size, so page 1 with size 3 starts at item 3. A missing
        // "application" or "createdBy" parameter becomes an empty string, and the fourth argument
        // is always an empty string.
        SearchDTO dto = activityBO.search(organId, XParamUtils.getString("application", params, ""), "", principal,
                XParamUtils.getString("createdBy", params, ""), Arrays.asList(EventType.LOCALNEWS.name()),
                new ArrayList<String>(departments.keySet()), page * size, size);
        if (dto == null) {
            dto = new SearchDTO();
        } else if(dto.getTotal() > 0) {
            // Items come back untyped and are cast to ActivityStream. socialPolicy runs on each
            // one only when the total is positive.
            for(ActivityStream stream:(List<ActivityStream>)(List)dto.getItems()) {
                socialPolicy(stream);
            }
        }
        return new ObjectWebDataservice(dto);
    }

}
