/*
 * Acts on one named group for the logged-in account. The endpoint is group/action, and the group
 * parameter is required. If a comma-separated members parameter is given, the factory's
 * three-argument groupOperator receives the split member list. Otherwise the two-argument form is
 * called with just the group name. The resulting GroupAddress is returned.
 */
package com.inet.xportal.unifiedpush.dataservice;

import com.inet.xportal.unifiedpush.api.PushFactory;
import com.inet.xportal.unifiedpush.model.GroupAddress;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Group operation data service
 */
@Named(value = "unifiedpushgroupaction")
@XPortalDataService(roles = "$community", description = "Unified Push service")
@XPortalPageRequest(uri = "group/action", inherit = true, result = "json-xstream")
public class GroupOperationDataservice extends AbstractPushService {

    @Override
    protected WebDataService service(PushFactory service, AbstractBaseAction aba, Map<String, Object> parameters)
            throws WebOSBOException {
        String group = XParamUtils.getString("group", parameters);
        if (!StringUtils.hasLength(group)) {
            logger.error("The group name is required");
            aba.getViolation().add(new ViolationDTO("GROUP_ADDRESS", "GROUP_ADDRESS", 1, "GROUP_ADDRESS_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        String members = XParamUtils.getString("members", parameters);
        GroupAddress groupAddress = null;
        // An absent or empty members value picks the overload without a member list.
        if (!StringUtils.hasLength(members)) {
            groupAddress = service.groupOperator(SecurityUtil.getPrincipal(), group);
        } else {
            // The split is on plain commas with no trimming, so "a, b" yields "a" and " b".
            // String.split drops trailing empty entries, so "a,b," gives ["a","b"].
            groupAddress = service.groupOperator(SecurityUtil.getPrincipal(), group,
                    CollectionUtils.asList(members.split(",")));
        }

        return new ObjectWebDataservice(groupAddress);
    }

}
