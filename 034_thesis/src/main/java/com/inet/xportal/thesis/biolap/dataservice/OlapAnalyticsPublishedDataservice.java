/*
 * Marks an analytics as published and stores an uploaded image with it. The annotation runs the
 * request as a FileUploadAction, and the cast before the image upload depends on that. The preview
 * coupling is removed on every call, even when the analytics is already published.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.nosql.web.bo.PagePluginSystemBO;
import com.inet.xportal.thesis.bo.OlapImageBO;
import com.inet.xportal.thesis.model.OlapAnalytics;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * OLAP Analytics save analytics and make it published
 *
 */
@Named("olapanalyticspublished")
@XPortalDataService(roles = "$user_analytic", description = "Olap Analytics service")
@XPortalPageRequest(uri = "olapanalytics/published", inherit = true, transaction = true, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class OlapAnalyticsPublishedDataservice extends OlapAnalyticsCompileAbstraction {
    @Inject
    private OlapImageBO imageBO;
    @Inject
    private PagePluginSystemBO systemBO;

    @Override
    protected WebDataService service(String organId, List<String> ids, List<String> pageIds, OlapAnalytics olapAnalytics, String compiled, AbstractBaseAction action, Map<String, Object> map) throws WebOSBOException {
        // The removal result is ignored, so a missing preview coupling is not an error.
        systemBO.removePreview(olapAnalytics.getUuid(), "OlapBIPreview");

        // An already published analytics gets no image upload and no update, so repeating the call
        // changes only the preview coupling.
        if (!olapAnalytics.isPublished()) {
            // The flag is set before update, so the saved record is stored as published.
            olapAnalytics.setPublished(true);
            // The cast holds only because the page request annotation names FileUploadAction as
            // the action class.
            imageUpload(imageBO, olapAnalytics.getUuid(), olapAnalytics, (FileUploadAction) action, map);
            analyticsBO.update(olapAnalytics.getUuid(), olapAnalytics);
        }

        return new ObjectWebDataservice(olapAnalytics);
    }
}
