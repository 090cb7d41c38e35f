/*
 * Admin endpoint that removes addresses from the push blacklist. The addresses come as a
 * comma-separated "whitelist" parameter and are passed to BacklistAddressBO.removeByCode. The
 * SearchDTO it returns is sent back as JSON, or an empty one when nothing was given or the result
 * is null.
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

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("unifiedpushblacklistdelete")
@XPortalDataService(roles = "$firm_admin", description = "Unified blacklist service")
@XPortalPageRequest(uri = "unipush/blacklist/delete", result = "json-xstream")
public class BlockAddressDeleteDataservice extends DataServiceMarker {

    @Inject
    private BacklistAddressBO backlistBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
        String whiteAddress = XParamUtils.getString("whitelist", params);
        SearchDTO searchDTO = null;
        if (StringUtils.hasLength(whiteAddress)) {
            // The array from split is turned into a list, so "a,b" becomes [a, b]. Spaces are not
            // trimmed and trailing empty entries are dropped.
            searchDTO = backlistBO.removeByCode(CollectionUtils.asList(whiteAddress.split(",")));
        }
        // Falls back when the parameter was missing or empty, or when removeByCode returned null,
        // so the response always holds an object.
        if (searchDTO == null) {
            searchDTO = new SearchDTO();
        }
        return new ObjectWebDataservice(searchDTO);
    }
}
