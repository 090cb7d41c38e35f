/*
 * Removes a member from a sub-firm and can hand that member's owned content to another user.
 * service checks that a usercode is given and belongs to this sub-firm, removes the membership,
 * and then calls accountTaken if replaceByUser is set. accountTaken looks up each class registered
 * under the data-security service group, fetches its bean and asks it to move ownership from the
 * removed user to the replacement. The removed account model, or an empty one, is returned and
 * logged.
 */
package com.inet.xportal.nosql.web.subfirmservice;

import com.inet.xportal.nosql.web.NoSQLConstant;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.model.AccountDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.ExposeAnnotation;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.ServiceScanManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * Delete member from the organtization
 */
@Named("subfirmaccountdelete")
@XPortalDataService(roles = { "$sub_admin" }, systemLog = true, description = "SubFirm service")
@XPortalPageRequest(uri = "subfirm/account/delete", inherit = true, transaction = true, result = "json-xstream")
public class SubFirmAccountDeleteDataservice extends SubFirmBaseAbstraction {

    @Override
    protected WebDataService service(SubFirmProfile subFirmProfie, AbstractBaseAction actionInstance,
            Map<String, Object> rawData) throws WebOSBOException {
        // A missing or empty usercode stops the request with USER_CODE_MISSED before anything
        // changes.
        String frCode = XParamUtils.getString("usercode", rawData);
        if (!StringUtils.hasLength(frCode)) {
            logger.error("Usercode is required!");
            actionInstance.getViolation().add(
                    new ViolationDTO("USER_CODE", "USER_CODE", 1, "USER_CODE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        // Only members of this sub-firm can be removed; any other code gets USER_NOT_FOUND.
        if (!subfirmBO.memberAssigned(subFirmProfie, frCode)) {
            logger.error("User {} is not found from this firm!", frCode);
            actionInstance.getViolation().add(
                    new ViolationDTO("USER", "USER", 1, "USER_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // Removal comes first, and the ownership transfer follows only when a replacement is
        // named; the page request is marked transactional.
        AccountDataModel model = subfirmBO.removeMember(subFirmProfie.getPrefix(), frCode);
        String taken = XParamUtils.getString("replaceByUser", rawData);
        // An empty replaceByUser skips the transfer and leaves the content with the removed user.
        if (StringUtils.hasLength(taken)) {
            accountTaken(subFirmProfie.getOrganiId(), frCode, taken);
        }
        return new ObjectWebDataservice<AccountDataModel>(model != null ? model : new AccountDataModel());
    }

    @ExposeAnnotation
    public String accountTaken(String organId, String from, String to) {
        // return a value of taken user
        if (StringUtils.hasLength(to) && StringUtils.hasLength(from)
                && ServiceScanManager.INSTANCE.services().contains(NoSQLConstant.DATASECURITY)) {
            for (Class<?> clazz : (List<Class<?>>) (List) ServiceScanManager.INSTANCE.services()
                    .getItem(NoSQLConstant.DATASECURITY)) {
                MagicContentBO bean = (MagicContentBO) WebContext.INSTANCE.cache().getBean(clazz);
                logger.debug("Function {} is found {}", clazz, bean);
                // Registered classes with no bean in the context are skipped, and the loop moves
                // on to the next one.
                if (bean != null) {
                    bean.changeOwner(organId, from, to);
                }
            }
        }
        return from;
    }

    @Override
    protected JSONObject systemLogBuilder(Object resultData) {
        // Serialises the removed account for the system log; null goes to the base entry.
        return resultData != null ? JSONObject.fromObject(resultData) : super.systemLogBuilder(resultData);
    }
}
