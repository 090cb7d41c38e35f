/*
 * Transactional data service at cmsfirm/member/update that lets the owner of a firm add, change or
 * remove its members in one request. The inherited check loads the firm, and the memberNotAllowed
 * override also rejects callers for whom firmBO.owner is false. The "members" parameter holds
 * either a JSON array or a single object. Each entry is applied by usercode, and the firm itself
 * is returned as the result.
 */
package com.inet.xportal.sphere.cmmservice;

import com.inet.xportal.sphere.bo.CMSMemberBO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSMember;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

@Named("cmsfirmmemberupdate")
@XPortalDataService(roles = { "$community" }, description = "CMSFirm service")
@XPortalPageRequest(uri = "cmsfirm/member/update", inherit = true, transaction = true, result = "json-xstream")
public class CMSMemberUpdateDataservice extends CMSFirmAbstraction {

    @Inject
    private CMSMemberBO memberBO;

    @Override
    protected boolean memberNotAllowed(String firm, AbstractBaseAction action, Map<String, Object> params) {
        return !this.firmBO.owner(firm, SecurityUtil.getPrincipal());
    }

    @Override
    protected WebDataService service(CMSFirm sphereWeblog, AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {

        logger.debug("Update member to this weblog...");

        this.MemberUpdate(sphereWeblog, action, params);

        return new ObjectWebDataservice(sphereWeblog);
    }

    private final void MemberUpdate(CMSFirm sphereWeblog, AbstractBaseAction action, Map<String, Object> params) {
        String newAdmins = XParamUtils.getString("members", params);
        if (StringUtils.hasLength(newAdmins)) {
            // Wrapping the raw text as the value of "items" lets one parse accept an array or a
            // single object. For example, [{"usercode":"u1"}] yields a JSONArray of one entry;
            // values that are neither an array nor an object are ignored.
            Object json = JSONObject.fromObject("{items:" + newAdmins + "}").get("items");
            if (json instanceof JSONArray) {
                int size = ((JSONArray) json).size();
                for (int index = 0; index < size; index++) {
                    JSONObject member = ((JSONArray) json).getJSONObject(index);
                    this.MemberUpdate(sphereWeblog, member);
                }
            } else if (json instanceof JSONObject) {
                this.MemberUpdate(sphereWeblog, (JSONObject) json);
            }
        }
    }

    private void MemberUpdate(CMSFirm sphereWeblog, JSONObject jsonMember) {
        // Entries without usercode are skipped.
        if (jsonMember.containsKey("usercode")) {
            String member = jsonMember.getString("usercode");
            // For an existing member, {"usercode":"u1","activated":"false"} sets u1 inactive,
            // while {"usercode":"u1"} alone removes u1 from the firm.
            if (this.memberBO.existedMember(sphereWeblog.getPrefix(), member)) {
                // 如果指定activated字段，就更新它，否则删除
                if (jsonMember.has("activated")) {
                    this.memberBO.updateMember(sphereWeblog.getPrefix(), member,
                            XParamUtils.getBoolean(jsonMember.getString("activated")));
                } else {
                    memberBO.removeMember(sphereWeblog.getPrefix(), member);
                }
            } else if (jsonMember.has("fullname")) {
                CMSMember sphereWeblogMember = new CMSMember();
                sphereWeblogMember.setFullname(jsonMember.getString("fullname"));
                sphereWeblogMember.setActivated(
                        jsonMember.has("activated") ? XParamUtils.getBoolean(jsonMember.getString("activated")) : false);
                sphereWeblogMember.setMember(member);
                sphereWeblogMember.setPrefix(sphereWeblog.getPrefix());
                this.memberBO.add(sphereWeblogMember);
            }
        }
    }
}
