package com.inet.xportal.nosql.web.dss.admservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/*
 * Data Service Abstraction
 */
public abstract class DataSSDatabaseAbstraction extends DataSSourceAbstraction {

    /**
     * {@inheritDoc}
     *
     * @see com.inet.xportal.nosql.web.dss.admservice.DataSSourceAbstraction#service(net.sf.json.JSONObject,
     *      com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected final WebDataService service(JSONObject source, AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {
        // The current application is appended when absent, so the database lookup always covers
        // the caller's own application as well as the others found for the action.
        List<String> applications = applicationNames(action);
        if (!applications.contains(action.getApplication())) {
            applications.add(action.getApplication());
        }
        // The databases are looked up by source name, and a null or unnamed source gives an empty
        // name through sourceName.
        return service(source, applications, sourceBO.databases(sourceName(source), applications), action, params);
    }

    /**
     * Builds the {@link WebDataService} from the databases of the source
     *
     * @param source {@link JSONObject} data source details
     * @param applications {@link List} applications
     * @param databases {@link List} databases of the source
     * @param action {@link AbstractBaseAction} action class
     * @param params {@link Map} parameters
     * @return {@link WebDataService} web data service
     * @throws WebOSBOException throwable error
     */
    protected abstract WebDataService service(JSONObject source, List<String> applications, List<String> databases,
            AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException;

}
