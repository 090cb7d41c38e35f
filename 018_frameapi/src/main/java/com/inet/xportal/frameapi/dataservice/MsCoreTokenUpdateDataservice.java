/*
 * Overwrites a stored token with the model bound from the request, at mscore/firmtoken/update. The
 * update runs only when three conditions hold: the tokenID parameter is non-empty, a model was
 * bound, and a token with that ID already loads. An unknown ID therefore leads to no update call.
 * The bound model is echoed back in every case, even when nothing was saved.
 */
package com.inet.xportal.frameapi.dataservice;

import com.inet.xportal.frameapi.bo.MsCoreTokenBO;
import com.inet.xportal.frameapi.model.MsCoreToken;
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

@Named("mscorefirmtokenupdate")
@XPortalDataService(roles = "$mscore_admin", description = "MsCore Admin Service")
@XPortalPageRequest(uri = "mscore/firmtoken/update", inherit = true, transaction = true, result = "json-xstream")
public class MsCoreTokenUpdateDataservice extends DataServiceMarker {
    
    @Inject
    private MsCoreTokenBO msCoreTokenBO = null;
    
    @Override
    protected final WebDataService service(AbstractBaseAction action,
        Map<String, Object> bizParams) throws WebOSBOException {
        MsCoreToken token = action.getModel(MsCoreToken.class);
        String tokenID = XParamUtils.getString("tokenID", bizParams);
        if(StringUtils.hasLength(tokenID) && (token != null)){
            MsCoreToken saved = this.msCoreTokenBO.load(tokenID);
            if(saved != null){
                // Sets the model's uuid to tokenID so that the stored record keeps the ID it was
                // loaded under, whatever uuid the request carried.
                token.setUuid(tokenID);
                this.msCoreTokenBO.update(tokenID, token);
            }
        }
        // This may be null when no model was bound. With an empty or unknown tokenID the input
        // comes back untouched, so callers cannot tell a skipped update from a saved one.
        return new ObjectWebDataservice(token);
    }
    
}
