/*
 * Admin endpoint that adds addresses to the push blacklist. It reads a comma-separated "blacklist"
 * parameter and an optional "notes" parameter and passes them to
 * BacklistAddressBO.updateBlackList. The resulting SearchDTO is returned as JSON.
 */
package com.inet.xportal.unifiedpush.admservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.unifiedpush.bo.BacklistAddressBO;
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

@Named("unifiedpushblacklistcreate")
@XPortalDataService(roles = "$firm_admin", description = "Unified blacklist service")
@XPortalPageRequest(uri = "unipush/blacklist/create", result = "json-xstream")
public class BlockAddressCreateDataservice extends DataServiceMarker {

    @Inject
    private BacklistAddressBO backlistBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
        String addresses = XParamUtils.getString("blacklist", params);
        SearchDTO searchDTO = null;
        if (StringUtils.hasLength(addresses)) {
            // split(",") keeps spaces around entries and drops trailing empty ones, so "a, b,"
            // yields "a" and " b". The same notes value is passed for the whole batch.
            searchDTO = backlistBO.updateBlackList(XParamUtils.getString("notes", params), addresses.split(","));
        }
        // Covers both a missing or empty "blacklist" parameter and a null result from the store.
        // The response then carries an empty SearchDTO instead of null.
        if (searchDTO == null) {
            searchDTO = new SearchDTO();
        }
        return new ObjectWebDataservice(searchDTO);
    }
}
