/*
 * Handles group/load by returning the room with the requested code as seen by the signed-in user.
 * The code parameter is required. The lookup goes through the push service's loadRoom with the
 * user's principal, and any failure becomes a violation and a bad-request exception.
 */
package com.inet.xportal.unifiedpush.dataservice;

import com.inet.xportal.unifiedpush.api.PushFactory;
import com.inet.xportal.unifiedpush.api.PushFactoryManager;
import com.inet.xportal.module.web.model.ConferenceGroup;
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

import org.apache.shiro.util.StringUtils;

@Named("unifiedpushgroupload")
@XPortalDataService(roles = "$community", description = "Group Conference service")
@XPortalPageRequest(uri = "group/load", inherit = true, result = "json-xstream")
public class GroupLoadDataservice extends AbstractPushService {

    @Override
    protected WebDataService service(PushFactory pushFactory, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        //Get parameter
        String code = XParamUtils.getString("code", params);
        // A missing code adds CODE_MISSED and stops before any lookup.
        if (!StringUtils.hasLength(code)) {
            this.logger.error("Code of room is required!");
            action.getViolation().add(new ViolationDTO("CODE", "CODE", 1, "CODE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        try {
            // When no room matches, an empty ConferenceGroup is returned instead of null, so the
            // client gets an empty object rather than nothing.
            ConferenceGroup group = PushFactoryManager.INSTANCE.service().loadRoom(SecurityUtil.getPrincipal(), code);
            if (group == null) {
                group = new ConferenceGroup();
            }
            return new ObjectWebDataservice(group);
        } catch (Throwable thr) {
            this.logger.error("Conference group create fail!", thr);
            action.getViolation().add(new ViolationDTO("CONFERENCE_GROUP", "CONFERENCE_GROUP", 1, "CONFERENCE_GROUP_FAIL"));
            throw new WebOSBOException("Bad request!");
        }
    }
}
