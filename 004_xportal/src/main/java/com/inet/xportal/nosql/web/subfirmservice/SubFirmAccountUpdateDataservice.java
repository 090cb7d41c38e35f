/*
 * Lets a sub-firm operator reset a member's department list. The usercode and department params
 * are read, and the user must belong to the firm that the base class resolved. The department is
 * expanded through SiteProfileUtil.departmentBuilder and the result is saved on the account. Each
 * failed check adds a ViolationDTO to the action and throws WebOSBOException before anything is
 * written. systemLogBuilder turns a non-null result into JSON.
 */
package com.inet.xportal.nosql.web.subfirmservice;

import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.model.AccountDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * 用户的部门属性由SubFirm操作员来进行更新
 */
@Named(value = "subfirmaccountupdate")
@XPortalDataService(description = "SubFirm service", roles = {"$sub_admin"}, systemLog = true)
@XPortalPageRequest(uri = "subfirm/account/update", result = "json-xstream", transaction = true, inherit = true)
public class SubFirmAccountUpdateDataservice extends SubFirmBaseAbstraction {

    @Inject
    private AccountBO accountBO;

    @Override
    protected WebDataService service(SubFirmProfile firm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // Checks run in a fixed order (usercode, membership, department, built list), so a request
        // missing several values reports only the first violation.
        String userName = XParamUtils.getString("usercode", params);
        if(!StringUtils.hasLength(userName)){
            this.logger.error("Usercode is required!");
            action.getViolation().add(new ViolationDTO("USER_CODE", "USER_CODE", 1, "USER_CODE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        if(!this.subfirmBO.memberAssigned(firm, userName)){
            this.logger.error("User {} is not found from this firm!", userName);
            action.getViolation().add(new ViolationDTO("USER", "USER", 1, "USER_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        String department = XParamUtils.getString("department", params);
        if(!StringUtils.hasLength(department)){
            this.logger.error("Department is required!");
            action.getViolation().add(new ViolationDTO("DEPARTMENT", "DEPARTMENT", 1, "DEPARTMENT_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        this.logger.debug("The department {} attachment",department);
        //更新部门属性
        List<String> departments = new ArrayList<>();
        // departmentBuilder fills the departments list in place. It is given the role derived from
        // the firm and the caller's sub-firm role, plus the firm and site prefixes. If it adds
        // nothing, the request is rejected below even though a department string was supplied.
        SiteProfileUtil.departmentBuilder(this.departBO, departments,
                SiteProfileUtil.subfirmRole(firm, this.subfirmRole(firm, action, params)), firm.getPrefix(),
                action.getSitePrefix(), department);
        if(CollectionUtils.isEmpty(departments)){
            this.logger.error("Department is required!");
            action.getViolation().add(new ViolationDTO("DEPARTMENT", "DEPARTMENT", 1, "DEPARTMENT_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        // The account is looked up again, by name and firm prefix. If this returns null, no update
        // happens and the response is an empty AccountDataModel rather than an error, even though
        // memberAssigned passed.
        AccountDataModel model = this.accountBO.checkUserFirm(userName, firm.getPrefix());
        if(model != null){
            model.setDepartments(departments);
            this.accountBO.update(model.getUuid(), model);
        }
        return new ObjectWebDataservice(model != null ? model : new AccountDataModel());
    }

    @Override
    protected JSONObject systemLogBuilder(Object result){
        // A null result is handed to the parent builder instead of being serialized.
        if(result != null){
            return JSONObject.fromObject(result);
        }
        return super.systemLogBuilder(null);
    }

}
