/*
 * Starts the download of the packages waiting for the caller's firm under EXPWAY-FRAME-FACTORY. A
 * firm registration is built from the firm profile and given the organ ID of the resolved firm.
 * That registration both lists the waiting packages through CamelUtilBO and drives an
 * EDXMLDownloadRunable on its own thread. The response is the waiting list itself.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.camel.bo.CamelUtilBO;
import com.inet.xportal.camel.data.UndeliveryPackage;
import com.inet.xportal.camel.model.FirmRegister;
import com.inet.xportal.camel.util.CamelUtil;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.scheduler.EDXMLDownloadRunable;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

@Named("onegateexpwaydownload")
@XPortalDataService(roles = "$receiver", description = "Expway service")
@XPortalPageRequest(inherit = true, uri = "onegate/expway/download", result = "json-xstream")
public class DeptExpwayDownloadDataservice extends DeptBaseAbstraction {

    @Inject
    private CamelUtilBO camelBO;

    /**
     * Lists the packages waiting under "EXPWAY-FRAME-FACTORY" for this firm and downloads them on a
     * new thread. The response returns the packages without waiting for the download. A null or empty
     * result becomes an empty list.
     */
    @Override
    protected WebDataService service(FirmRegisterDTO firm, FirmProfileModel model,
                                     SubFirmProfile subfirm, AbstractBaseAction action, Map<String, Object> param)
            throws WebOSBOException {
        // firmBuilder works from the profile model, and the organ ID is then overwritten from the
        // registration resolved by the base class, so the register carries that organ.
        FirmRegister register = CamelUtil.firmBuilder(model);
        register.setOrganId(firm.getOrganiId());
        List<UndeliveryPackage> waitingPackageIDs = camelBO.packageWaiting(register,
                "EXPWAY-FRAME-FACTORY");
        if (!CollectionUtils.isEmpty(waitingPackageIDs)) {
            logger.debug("download content of {}", model.getName());
            // The thread gets its own copy of the list, so the list returned below is not shared
            // with the running download. Each call that finds waiting packages starts another
            // thread.
            new Thread(new EDXMLDownloadRunable(camelBO, register, firm, "EXPWAY-FRAME-FACTORY", new ArrayList<UndeliveryPackage>(waitingPackageIDs))).start();
        } else {
            waitingPackageIDs = new ArrayList<UndeliveryPackage>();
        }
        return new ListWebDataservice(waitingPackageIDs);
    }

}
