/*
 * Base for sub-firm data services. The final service(action, params) finds the firm that has the
 * current principal as a member, using the action's firm prefix as context. It then passes that
 * firm to the subclass's service(firm, action, params). When no such firm exists, subfirmLoad is
 * called; here it records a SECURITY violation and throws, and a subclass that overrides it can
 * supply a firm instead. loadSubFirm builds a new child profile from the request model for create
 * flows.
 */
package com.inet.xportal.nosql.web.subfirmservice;

import com.inet.xportal.nosql.web.dataservice.SubFirmAbstraction;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import org.apache.shiro.util.StringUtils;

public abstract class SubFirmBaseAbstraction extends SubFirmAbstraction {

    @Override
    protected String getFirmContext(AbstractBaseAction action){
        return action.getFirmPrefix();
    }

    /**
     * Reads the request model as a new child profile. It requires an organization ID that no
     * sub-firm uses yet; a missing or duplicate ID adds an ORGANIZATION violation and throws.
     */
    protected SubFirmProfile loadSubFirm(SubFirmProfile firm, AbstractBaseAction action, Map<String,Object> params) throws WebOSBOException {
        SubFirmProfile sub = action.getModel(SubFirmProfile.class);
        if(!StringUtils.hasLength(sub.getOrganiId())){
            this.logger.error("Organization ID is required.");
            action.getViolation().add(new ViolationDTO("ORGANIZATION","ORGANIZATION", 1, "ORGANIZATION_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        if(this.subfirmBO.loadByOrganId(sub.getOrganiId()) != null){
            this.logger.error("Organization ID {} is existed.", sub.getOrganiId());
            action.getViolation().add(new ViolationDTO("ORGANIZATION","ORGANIZATION", 1, "ORGANIZATION_DUPLICATED"));
            throw new WebOSBOException("Bad request!");
        }
        // Links the new profile under the caller's firm by its uuid; the profile is not saved
        // here.
        sub.setParentID(firm.getUuid());
        return  sub;
    }

    /**
     * subfirm请求响应
     */
    protected abstract WebDataService service(SubFirmProfile firm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException;

    @Override
    protected final WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String firmPrefix = this.getFirmContext(action);
        this.logger.debug("Firm context {}", firmPrefix);
        // Membership is checked by firm prefix and the principal taken from SecurityUtil.
        SubFirmProfile firm = this.subfirmBO.loadByMember(firmPrefix, SecurityUtil.getPrincipal());
        if(firm == null){
            firm = this.subfirmLoad(firmPrefix, action, params);
            return this.service(firm, action, params);
        }
        return this.service(firm, action, params);
    }

    /**
     * Default handling when the principal belongs to no firm under this prefix: it logs the prefix
     * and rejects the request.
     */
    protected SubFirmProfile subfirmLoad(String firmPrefix, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        this.logger.error("You are dinied by {} firm!", firmPrefix);
        action.getViolation().add(new ViolationDTO("SECURITY", "SECURITY", 1, "SECURITY_DINIED"));
        throw new WebOSBOException("Bad request!");
    }

}
