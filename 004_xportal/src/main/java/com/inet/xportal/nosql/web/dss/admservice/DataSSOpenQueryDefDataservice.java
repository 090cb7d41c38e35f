/*
 * Loads or prepares a query statement and runs it through sttmBO.sttmBuilder with the request
 * parameters, returning the built statement as JSON. Given a database and a folder, the statement
 * name is derived from that database's data source name, the database and the folder. A new
 * statement is prepared when none is stored under that name. Otherwise an existing statement is
 * looked up by its name parameter and built only if found.
 */
package com.inet.xportal.nosql.web.dss.admservice;

import com.inet.xportal.nosql.web.bo.DataSSSourceBO;
import com.inet.xportal.nosql.web.bo.DataSSStatementBO;
import com.inet.xportal.nosql.web.dss.DataSSProvider;
import com.inet.xportal.nosql.web.model.DataSSStatement;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cmmservice.ApplicationAbstraction;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * {@link DataSSOpenQueryDefDataservice} Data Service
 */
@Named("opendatassquerydefine")
@XPortalDataService(roles = "$subfirm_dss", description = "DataSS Builder service")
@XPortalPageRequest(uri = "opendatass/querydefine", inherit = true, transaction = true,
        expose = 1, result = "json-xstream")
public class DataSSOpenQueryDefDataservice extends ApplicationAbstraction {

    @Inject
    private DataSSStatementBO sttmBO;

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
        List<String> names = applicationNames(applications);
        // The caller's own application is allowed even when the supplied application list omits
        // it.
        if (!names.contains(action.getApplication())) {
            names.add(action.getApplication());
        }
        DataSSStatement statement = null;
        String dbname = XParamUtils.getString("dbname", params);
        String from = XParamUtils.getString("folder", params);
        if (StringUtils.hasLength(dbname) && StringUtils.hasLength(from)) {
            String appname = XParamUtils.getString("appname", params);
            // An appname that is absent or outside the allowed names falls back to the caller's
            // application instead of failing.
            if (!StringUtils.hasLength(appname) || !names.contains(appname)) {
                appname = action.getApplication();
            }
            String datass = sourceBO.loadDssName(dbname, appname);
            // With no data source name for this database and application, the statement stays null
            // and an empty statement is returned.
            if (StringUtils.hasLength(datass)) {
                String name = DataSSProvider.nameFormat(datass, dbname, from);
                statement = sttmBO.loadByName(action.getOrganId(), name);
                if (statement == null) {
                    // A statement not yet stored starts with its brief set to the folder and an
                    // sql object holding only datass and dbname.
                    statement = new DataSSStatement();
                    statement.setName(name);
                    statement.setOrganId(action.getOrganId());
                    statement.setBrief(from);
                    statement.setSql(new JSONObject());
                    statement.getSql().put("datass", datass);
                    statement.getSql().put("dbname", dbname);
                }
                // The folder is put into params under 'from' before building, which also changes
                // the map the caller passed in.
                params.put("from", from);
                statement = sttmBO.sttmBuilder(statement, params);
            }
        } else {
            String name = XParamUtils.getString("name", params);
            if (StringUtils.hasLength(name)) {
                statement = sttmBO.loadByName(action.getOrganId(), name);
                if (statement != null) {
                    statement = sttmBO.sttmBuilder(statement, params);
                }
            }
        }
        return new ObjectWebDataservice(statement != null ? statement : new DataSSStatement());
    }

}
