/*
 * Handles the group/chat request by creating a text chat room owned by the signed-in user. It
 * requires a members parameter and builds a ConferenceGroup with a generated "#" code and video
 * turned off. It adds the owner and the requested members with the TEXT role, then passes the
 * group to the push service's createRoom. On success the new room code is the result; a missing
 * parameter or any failure while creating adds a violation and throws a bad-request exception.
 */
package com.inet.xportal.unifiedpush.dataservice;

import com.inet.xportal.unifiedpush.api.PushFactory;
import com.inet.xportal.unifiedpush.api.PushFactoryManager;
import com.inet.xportal.module.web.data.GroupMember;
import com.inet.xportal.unifiedpush.data.RoleMember;
import com.inet.xportal.module.web.model.ConferenceGroup;
import com.inet.xportal.unifiedpush.utils.TimeUtils;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("unifiedpushgroupchat")
@XPortalDataService(roles = "$community", description = "Group Chat service")
@XPortalPageRequest(uri = "group/chat", transaction = true, inherit = true, result = "json-xstream")
public class GroupChatDataservice extends AbstractPushService {

    @Override
    protected WebDataService service(PushFactory pushFactory, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        //Get parameter
        String members = XParamUtils.getString("members", params);
        // An empty or absent members value stops the request before any group is built.
        if (!StringUtils.hasLength(members)) {
            this.logger.error("Member is required!");
            action.getViolation().add(new ViolationDTO("MEMBER", "MEMBER", 1, "MEMBER_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        //Create new group
        ConferenceGroup group = new ConferenceGroup();
        // The code is always generated here, so the caller cannot choose it. The name joins alias
        // and code, so alias "owner" with code "#x1" gives "owner-#x1".
        group.setCode("#" + StringUUID.uniqueToken());
        group.setFullname(SecurityUtil.getAlias());
        group.setUsercode(SecurityUtil.getPrincipal());
        group.setName(group.getFullname() + "-" + group.getCode());
        group.setVideomedia(false);
        group.setStartAt(System.currentTimeMillis());
        //Add owner
        GroupMember member0 = new GroupMember();
        member0.setFullname(group.getFullname());
        member0.setUsercode(group.getUsercode());
        member0.setRole(RoleMember.TEXT.name());
        // The contains check keeps the owner from being listed twice; memberBuilder then adds
        // members from the members parameter with the same TEXT role.
        if (!group.getMembers().contains(member0)) {
            group.getMembers().add(member0);
        }
        TimeUtils.memberBuilder(group, members, RoleMember.TEXT.name());
        try {
            PushFactoryManager.INSTANCE.service().createRoom(group.getUsercode(), group);
            return new ObjectWebDataservice(group.getCode());
        } catch (Throwable thr) {
            this.logger.error("Chat group create fail!", thr);
            action.getViolation().add(new ViolationDTO("CHAT_GROUP", "CHAT_GROUP", 1, "CHAT_GROUP_FAIL"));
            throw new WebOSBOException("Bad request!");
        }
    }
}
