/*
 * Returns the calling user's firms from firmAvailable and marks the ones whose URI prefix the user
 * may reset a password for. The prefix list comes from a second service call, userResetPassPrefix,
 * made for the same principal. For each firm whose URI prefix appears in that list, the prefix is
 * copied into the firm's secret. The marks are made on the items inside the search result that is
 * returned.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.module.web.api.MngmFactoryManager;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

/**
 * Fetch the Member's own firms, Check if any firm was satisfied the restricted uri.for firm reset password<br/>
 * 
 *
 */
@Named("userprofilemyfirm")
@XPortalDataService(roles = "$community", description = "User Firm service")
@XPortalPageRequest(uri = "system/userprofile/myfirm", inherit = true, result = "json-xstream")
public class UserProfileMyFirmDataservice extends DataServiceMarker {
    /**
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(AbstractBaseAction, Map)
     */
    @Override
    protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> model) throws WebOSBOException {
        String usrcd = SecurityUtil.getPrincipal();
        // When dto is null or has no items, the prefix lookup is skipped and dto is returned
        // unchanged, so a null result is wrapped as is.
        SearchDTO dto = MngmFactoryManager.INSTANCE.service().firmAvailable(usrcd);
        if (dto != null && dto.getTotal() > 0) {
            // This second call is made only when at least one firm was found.
            List<String> firms = MngmFactoryManager.INSTANCE.service().userResetPassPrefix(usrcd);
            if (!CollectionUtils.isEmpty(firms)) {
                for (FirmInformation info : (List<FirmInformation>) dto.getItems()) {
                    // For example, with prefixes ["a","b"] and firms whose URI prefixes are "a"
                    // and "c", only the first firm gets secret "a", and the "c" firm keeps its
                    // secret.
                    if (firms.contains(info.getUriPrefix())) {
                        info.setSecret(info.getUriPrefix());
                    }
                }
            }
        }
        return new ObjectWebDataservice(dto);
    }
}
