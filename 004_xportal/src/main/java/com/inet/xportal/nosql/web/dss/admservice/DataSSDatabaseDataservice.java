/*
 * Returns the database names of a data source as a JSON list for the opendatass/database request.
 * Before this override runs, the inherited final service methods resolve the source from the
 * sourceID or source parameter. They also add the caller's own application to the allowed
 * application names and ask sourceBO for that source's databases.
 */
package com.inet.xportal.nosql.web.dss.admservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

import net.sf.json.JSONObject;

/*
 * Lists the databases of a data source
 */
@Named("opendatadatabase")
@XPortalDataService(roles = "$subfirm_dss", description = "Data Platform service")
@XPortalPageRequest(uri = "opendatass/database", inherit = true, result = "json-xstream")
public class DataSSDatabaseDataservice extends DataSSDatabaseAbstraction {

    /**
     * {@inheritDoc}
     *
     * @see com.inet.xportal.nosql.web.dss.admservice.DataSSDatabaseAbstraction#service(net.sf.json.JSONObject,
     *      java.util.List, java.util.List, com.inet.xportal.web.action.AbstractBaseAction,
     *      java.util.Map)
     */
    @Override
    protected final WebDataService service(JSONObject source, List<String> applications, List<String> databases,
            AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // The database list is wrapped as passed in; the source object, the action and the request
        // parameters are not read here.
        return new ListWebDataservice(databases);
    }

}
