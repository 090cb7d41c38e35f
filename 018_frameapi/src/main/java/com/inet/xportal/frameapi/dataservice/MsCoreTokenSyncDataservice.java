/*
 * Rebuilds the token firm list from the current site's firm and all sub-firm profiles. It loads
 * the site by the action's site ID and finds the main firm by the site's firm context and cloud
 * domain. It then registers that firm and every queried sub-firm with the token business object
 * through addFirm, collecting their organization IDs, and finally passes the collected IDs to
 * syncFirms. A missing site, or any Throwable along the way, produces a FAIL reply.
 */
package com.inet.xportal.frameapi.dataservice;

import com.inet.xportal.frameapi.bo.MsCoreTokenBO;
import com.inet.xportal.module.web.bo.FirmProfileBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("mscorefirmtokensync")
@XPortalDataService(roles = "$mscore_admin", description = "MsCore Admin Service")
@XPortalPageRequest(uri = "mscore/firmtoken/sync", inherit = true, transaction = true, result = "json-xstream")
public class MsCoreTokenSyncDataservice extends DataServiceMarker {
    
    @Inject
    private MsCoreTokenBO msCoreTokenBO = null;
    @Inject
    private SiteBO siteBO = null;
    @Inject
    private FirmProfileBO profileBO = null;
    @Inject
    private SubFirmProfileBO subFirmProfileBO = null;
    
    @Override
    protected final WebDataService service(AbstractBaseAction action,
        Map<String, Object> bizParams) throws WebOSBOException {
        SiteDataModel site = this.siteBO.load(action.getSiteID());
        if(site != null){
            FirmProfileModel firm = null;
            try {
                // The main firm goes in first and the sub-firms follow in query order, so the list
                // handed to syncFirms matches the addFirm calls one to one.
                List<String> firmIds = new ArrayList<String>();
                // A null firm here would make the next line throw, and that ends in FAIL.
                firm = this.profileBO.loadByDomain(site.getFirmContext(),
                    site.getCloudDomain());
                this.msCoreTokenBO.addFirm(firm.getOrganiId(),
                    firm.getName());
                firmIds.add(firm.getOrganiId());
    
                SearchDTO search = this.subFirmProfileBO.query();
                if (search != null && search.getItems() != null) {
                    SubFirmProfile subFirm = null;
                    for (Object object : search.getItems()) {
                        // Each item is cast to SubFirmProfile; an item of any other type throws
                        // and the whole sync reports FAIL.
                        subFirm = (SubFirmProfile) object;
                        this.msCoreTokenBO.addFirm(
                            subFirm.getOrganiId(),
                            subFirm.getName());
                        firmIds.add(subFirm.getOrganiId());
                    }
                }
                // This is reached only after every addFirm call has succeeded, so syncFirms always
                // sees the main firm's ID first.
                this.msCoreTokenBO.syncFirms(firmIds);
            } catch (Throwable e) {
                // The caught exception is discarded, so the reply carries no detail about which
                // step failed.
                return new ObjectWebDataservice("FAIL");
            }
            return new ObjectWebDataservice("SUCCESS");
        } else {
            return new ObjectWebDataservice("FAIL");
        }
    }
    
}
