/*
 * Removes a query statement of the caller's organisation by name and returns what the removal call
 * hands back, as a JSON object. Unlike the listing and define services here, it requires the
 * $firm_dssdata role.
 */
package com.inet.xportal.nosql.web.dss.admservice;

import com.inet.xportal.nosql.web.bo.DataSSStatementBO;
import com.inet.xportal.nosql.web.model.DataSSStatement;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * {@link DataSSOpenQueryRemoveDataservice} Data Service
 */
@Named("opendatassqueryremove")
@XPortalDataService(roles = "$firm_dssdata", description = "OpenQuery service")
@XPortalPageRequest(uri = "opendatass/queryremove", inherit = true, transaction = true,
        result = "json-xstream")
public class DataSSOpenQueryRemoveDataservice extends DataServiceMarker {

    @Inject
    private DataSSStatementBO sttmBO;

    /**
     * {@inheritDoc}
     *
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal.web.action.AbstractBaseAction,
     *      java.util.Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        DataSSStatement statement = null;
        String name = XParamUtils.getString("name", params);
        // With no name parameter, removeStatement is not called.
        if (StringUtils.hasLength(name)) {
            statement = sttmBO.removeStatement(action.getOrganId(), name);
        }
        // An absent name and a null result from removeStatement both give an empty
        // DataSSStatement, so the two cases look the same in the response.
        return new ObjectWebDataservice(statement != null ? statement : new DataSSStatement());
    }

}
