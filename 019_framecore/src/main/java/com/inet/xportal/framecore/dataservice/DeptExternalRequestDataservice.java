/*
 * Returns the dictionary search supplied by the parent abstraction, replacing a missing one with
 * an empty search so the JSON result always has a body.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.model.AdditionalDictionary;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * Returns the additional dictionary of an external data request
 * 
 *
 */
@Named("onegateexternaldatarequest")
@XPortalDataService(roles = "$firm_user", description = "External Data service")
@XPortalPageRequest(uri = "onegate/externaldata/request", inherit = true, result = "json-xstream")
public class DeptExternalRequestDataservice extends DeptExternalAbstraction {

    /**
     * Read-only: the package, params and action are not used, and unlike the submit service no
     * transaction is declared.
     */
    @Override
    protected WebDataService service(final FirmRegisterDTO dto, final FirmProfileModel fconf,
            final AdditionalPackage pack, final SearchDTO<AdditionalDictionary> dictionarysearch, final AbstractBaseAction action,
            final Map<String, Object> params) throws WebOSBOException {
        // A null search becomes a new empty SearchDTO rather than a null payload.
        return new ObjectWebDataservice(dictionarysearch == null ? new SearchDTO<AdditionalDictionary>() : dictionarysearch);
    }

}
