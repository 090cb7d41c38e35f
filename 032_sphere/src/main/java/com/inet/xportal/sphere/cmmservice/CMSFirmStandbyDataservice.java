/*
 * Web data service at cmsfirm/profile/standby that returns the member records
 * memberBO.waitingOfMember finds for the principal. The HTTP service path and the converge entry
 * both run converge, which replaces a null result with an empty SearchDTO so the JSON result is
 * never null.
 */
package com.inet.xportal.sphere.cmmservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSMemberBO;
import com.inet.xportal.sphere.model.CMSMember;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.ConvergeAnnotation;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanConverge;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("cmsfirmprofilestandby")
@XPortalDataService(roles = { "$community" }, description = "CMSFirm service")
@XPortalPageRequest(uri = "cmsfirm/profile/standby", inherit = true, result = "json-xstream")
public class CMSFirmStandbyDataservice extends DataServiceMarker implements BeanConverge {

    @Inject
    private CMSMemberBO memberBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        return new ObjectWebDataservice(this.converge(action, params));
    }

    @Override
    public SearchDTO<CMSMember> converge(AbstractBaseAction action, Map<String, Object> properties)
            throws WebOSBOException {
        SearchDTO<CMSMember> members = null;

        members = memberBO.waitingOfMember(SecurityUtil.getPrincipal());
        // An empty SearchDTO stands in for a null lookup, so the serializer always has an object
        // to write.
        if (members == null) {
            members = new SearchDTO<CMSMember>();
        }

        return members;
    }

    /**
     * Converge entry, registered by the data service scanner; the guid is not read, the
     * list always comes from the logged in principal.
     */
    @ConvergeAnnotation(application = "sphere")
    public SearchDTO<CMSMember> profilestandby(String guid, Map<String, Object> parameters) throws WebOSBOException {
        // A null action is passed; converge reads neither the action nor the properties, so the
        // result depends only on the principal.
        return converge(null, parameters);
    }
}
