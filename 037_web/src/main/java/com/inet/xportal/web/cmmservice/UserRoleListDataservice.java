/*
 * Lists the current user's roles as a JSON object keyed by context. Roles held in the subject's
 * "roles" attribute are stripped of the prefix up to the first underscore, de-duplicated, and
 * stored under the web context name. Roles that SecurityUtil.firmContext returns for the action's
 * firm prefix are stored under that prefix. A key is added only when it has values, so a user with
 * neither set gets an empty object.
 */
package com.inet.xportal.web.cmmservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Return the roles of current user.<br>
 * 
 */
@Named("systemuserrolelist")
@XPortalDataService(roles = "$community", description = "Service Authorized")
@XPortalPageRequest(uri = "system/userrole/list", inherit = true, result = "json-xstream")
public class UserRoleListDataservice extends DataServiceMarker {

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        JSONObject rs = new JSONObject();
        Subject subject = SecurityUtil.getSubject();
        String roles = SecurityUtil.getAttribute("roles", subject);
        if (StringUtils.hasLength(roles)) {
            List url = new ArrayList();
            for (String role : roles.split(",")) {
                // idx > 0 turns "p_admin" into "admin". A role with no underscore, or one starting
                // with "_", is kept whole.
                int idx = role.indexOf("_");
                if (idx > 0) {
                    role = role.substring(idx + 1);
                }
                // Duplicates are compared after stripping, so "a_admin,b_admin" yields a single
                // "admin".
                if (!url.contains(role)) {
                    url.add(role);
                }
            }
            rs.put(WebContext.INSTANCE.cache().getWebContext(), url);
        }
        List frimRole = SecurityUtil.firmContext(subject, action.getFirmPrefix());
        if (!CollectionUtils.isEmpty(frimRole)) {
            // If the firm prefix equals the web context name, this list replaces the stripped role
            // list stored under that key above.
            rs.put(action.getFirmPrefix(), frimRole);
        }
        return new ObjectWebDataservice(rs);
    }

}
