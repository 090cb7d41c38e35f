/*
 * Returns the folders of one database of a data source, minus the folders that exclusiveBO lists
 * for that database. The inherited flow supplies the resolved source and its database list. This
 * override checks the requested database against that list and fetches the folders through the
 * data service proxy. It then strips the exclusions and wraps the rest as a JSON list.
 */
package com.inet.xportal.nosql.web.dss.admservice;

import com.inet.xportal.nosql.web.bo.DataSSExclusiveBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/*
 * Lists the folders of a database, without the excluded ones
 */
@Named("opendatafolders")
@XPortalDataService(roles = "$subfirm_dss", description = "Data Platform service")
@XPortalPageRequest(uri = "opendatass/folders", inherit = true, result = "json-xstream")
public class DataSSFolderDataservice extends DataSSDatabaseAbstraction {

    /**
     * Supplies, per database name, the folder names that are removed from the result.
     */
    @Inject
    private DataSSExclusiveBO exclusiveBO;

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
        String dbname = XParamUtils.getString("database", params);
        // A missing database parameter, a null database list, or a database the source does not
        // report all yield an empty list rather than an error.
        if (databases == null || !StringUtils.hasLength(dbname) || !databases.contains(dbname)) {
            return new ListWebDataservice(Arrays.asList(new Object[0]));
        }
        List<String> folders = sourceFolders(source, dbname);
        if (folders != null && folders.size() > 0) {
            List<String> efolders = exclusiveBO.folders(dbname);
            if (efolders != null && efolders.size() > 0) {
                for (String folder : efolders) {
                    // Removal is by value on the list returned by the proxy, so an excluded name
                    // that is not present changes nothing, and only its first occurrence is
                    // removed.
                    folders.remove(folder);
                }
            }
        }
        return new ListWebDataservice(folders);
    }

}
