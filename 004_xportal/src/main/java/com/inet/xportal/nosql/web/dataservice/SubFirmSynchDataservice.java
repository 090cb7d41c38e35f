/*
 * Runs the sub-firm synchronisation for the cached web context, then answers with the result of
 * querying sub-firms with an empty string. The synchronisation runs first so the query reads what
 * it stored, and a null query result is answered with an empty search result.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("firmtasksubfirmsynch")
@XPortalDataService(roles = {"$firm_admin"}, description = "SubFirm service")
@XPortalPageRequest(uri = "firmtask/subfirmsynch", transaction = true, result = "json-xstream")
public class SubFirmSynchDataservice extends DataServiceMarker {

    @Inject
    private SubFirmProfileBO subfirmBO;

    @Override
    protected WebDataService service(AbstractBaseAction act, Map<String, Object> parameters) throws WebOSBOException {
        // Synchronisation runs inside this request's transaction, as declared on the class.
        ConfigureLoader.INSTANCE.ini().getSubfirmService().synch(WebContext.INSTANCE.cache().getWebContext());
        SearchDTO result = subfirmBO.query("");
        if (result != null) {
            return new ObjectWebDataservice(result);
        }
        // Returns an empty search result rather than null so the client always gets an object.
        return new ObjectWebDataservice(new SearchDTO<>());
    }

}
