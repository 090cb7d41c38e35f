package com.inet.xportal.nosql.web.dss.admservice;

import com.inet.xportal.nosql.web.bo.DataSSSourceBO;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/*
 * Data Service Abstraction
 */
public abstract class DataSSourceAbstraction extends DataServiceMarker {

    /**
     * Shared with subclasses so they can resolve sources and databases.
     */
    @Inject
    protected DataSSSourceBO sourceBO;

    /**
     * {@inheritDoc}
     *
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal.web.action.AbstractBaseAction,
     *      java.util.Map)
     */
    @Override
    protected final WebDataService service(AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {
        // The current application is appended so that its sources are always reachable.
        List<String> names = applicationNames(action);
        if (!names.contains(action.getApplication())) {
            names.add(action.getApplication());
        }
        String id = null;
        // A sourceID parameter takes precedence over a source name. Either way, the resolution is
        // checked against the allowed application names.
        String dssid = XParamUtils.getString("sourceID", params);
        if (StringUtils.hasLength(dssid)) {
            id = sourceBO.verifyID(dssid, names);
        } else {
            String datass = XParamUtils.getString("source", params);
            id = sourceBO.sourceID(datass, names);
        }
        // The JSON returned for the resolved id is what subclasses receive as source.
        return service(SiteProfileUtil.dssProxy().database(id), action, params);
    }

    /**
     * Gets the source name
     *
     * @param source {@link JSONObject} datass response
     * @return {@link String} source name
     */
    protected final String sourceName(JSONObject source) {
        // Returns "" rather than null when the source is null or has no name key.
        return source != null && JSONUtils.hasKey(source, "name") ? source.getString("name") : "";
    }

    /**
     * Gets the {@link List} of folders
     *
     * @param source {@link JSONObject} datass response
     * @param dbname {@link String} db name
     * @return {@link List} of folders
     */
    protected final List<String> sourceFolders(JSONObject source, String dbname) {
        return sourceFolders(sourceName(source), dbname);
    }

    /**
     * Gets the {@link List} of folders
     *
     * @param name {@link String} source name
     * @param dbname {@link String} db name
     * @return {@link List} of folders
     */
    protected final List<String> sourceFolders(String name, String dbname) {
        return SiteProfileUtil.dssProxy().folders(name, dbname);
    }

    /**
     * Gets the data bases from {@code source} datass response
     *
     * @param source {@link JSONObject} datass response
     * @return {@link List} of databases
     */
    protected final List<String> sourceDbs(JSONObject source) {
        // Collects path[1] of each item. For example, a path of ["src", "sales", "orders"] adds
        // "sales". Items with no path or fewer than two path entries are skipped, and a missing
        // items key gives an empty list.
        List<String> databases = new ArrayList<>();
        if (source != null && JSONUtils.hasKey(source, "items")) {
            JSONArray items = source.getJSONArray("items");
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (item != null && JSONUtils.hasKey(item, "path")) {
                        JSONArray path = item.getJSONArray("path");
                        if (path.size() >= 2) {
                            databases.add(path.getString(1));
                        }
                    }
                }
            }
        }
        return databases;
    }

    /**
     * Receives the response for the source resolved from sourceID or source.
     */
    protected abstract WebDataService service(JSONObject source, AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException;

}
