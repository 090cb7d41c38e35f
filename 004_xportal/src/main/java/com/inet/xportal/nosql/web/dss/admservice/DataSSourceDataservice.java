/*
 * Lists the data sources for the application names from the inherited ApplicationAbstraction flow
 * plus the caller's own application, and returns them as a JSON object.
 */
package com.inet.xportal.nosql.web.dss.admservice;

import com.inet.xportal.nosql.web.bo.DataSSSourceBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cmmservice.ApplicationAbstraction;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * {@link DataSSourceDataservice} Data Service
 */
@Named("opendatassource")
@XPortalDataService(roles = "$subfirm_dss", description = "Data Platform service")
@XPortalPageRequest(uri = "opendatass/source", inherit = true, result = "json-xstream")
public class DataSSourceDataservice extends ApplicationAbstraction {

    /**
     * Resolves which data sources belong to a set of application names.
     */
    @Inject
    private DataSSSourceBO sourceBO;

    /**
     * {@inheritDoc}
     *
     * @see com.inet.xportal.web.cmmservice.ApplicationAbstraction#service(java.util.List,
     *      com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected WebDataService service(List<ApplicationDTO> applications, AbstractBaseAction action,
            Map<String, Object> params) throws WebOSBOException {
        List<String> appnames = applicationNames(applications);
        // The caller's application is added only when absent, so it is never listed twice.
        if (!appnames.contains(action.getApplication())) {
            appnames.add(action.getApplication());
        }
        // The result of sourceBO.sources is wrapped as returned.
        return new ObjectWebDataservice(sourceBO.sources(appnames));
    }

}
