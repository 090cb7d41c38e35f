/*
 * Creates a child sub-firm under the caller's firm. The profile from loadSubFirm gets generated
 * tokens for a missing profile ID, ref code or prefix, and its prefix must be unused. It may also
 * get eliminated roles and an admin contact. It is then saved, registered with the service
 * context, and its account and organization domains are checked through the user profile handler.
 * A rejected prefix stops the request before anything is saved.
 */
package com.inet.xportal.nosql.web.subfirmservice;

import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * 企业账户信息数据库初始化
 */
@Named(value = "subfirmprofilecreate")
@XPortalDataService(description = "SubFirm service", roles = {"$sub_admin"})
@XPortalPageRequest(uri = "subfirm/profile/create", result = "json-xstream", inherit = true, transaction = true)
public class SubFirmProfileCreateDataservice extends SubFirmBaseAbstraction {

    @Inject
    private SiteBO siteBO;

    @Override
    protected WebDataService service(SubFirmProfile firm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        //查询firm信息
        SubFirmProfile sub = this.loadSubFirm(firm, action, params);
        // Each absent value gets its own StringUUID.uniqueToken.
        if(!StringUtils.hasLength(sub.getProfileID())){
            sub.setProfileID(StringUUID.uniqueToken());
        }
        if(!StringUtils.hasLength(sub.getFirmRefCode())){
            sub.setFirmRefCode(StringUUID.uniqueToken());
        }
        if(!StringUtils.hasLength(sub.getPrefix())){
            sub.setPrefix(StringUUID.uniqueToken());
        }
        // prefixVerify returning true means the prefix is taken; the check also covers generated
        // prefixes.
        if(this.subfirmBO.prefixVerify(sub.getPrefix())){
            this.logger.error("Prefix {} is existed.", sub.getPrefix());
            action.getViolation().add(new ViolationDTO("PREFIX","PREFIX", 1, "PREFIX_DUPLICATED"));
            throw new WebOSBOException("Bad request!");
        }
        String eliminantRole = XParamUtils.getString("eliminateRole", params);
        if(StringUtils.hasLength(eliminantRole)){
            // A comma-separated value such as "a,b" becomes [a, b]; the pieces are not trimmed.
            sub.setEliminateRoles(CollectionUtils.asList(eliminantRole.split(",")));
        }
        //管理员
        String subadmin = XParamUtils.getString("subadmin", params);
        // Admin setup runs only when subadmin is given. userRoles fills userNames while computing
        // the roles, and contactBuilder then uses both with the parent firm's prefix.
        if(StringUtils.hasLength(subadmin)) {
            List<String> userNames = new ArrayList<String>();
            List<String> userRoles = this.userRoles(sub, userNames, action, params);
            //接口信息
            this.contactBuilder(sub, firm.getPrefix(), userRoles, userNames, subadmin);
        }
        // The id returned by add becomes the uuid, so the registered and returned profile carries
        // it.
        sub.setUuid(this.subfirmBO.add(sub));
        //更新serviceContext中SubFirmProfile
        ConfigureLoader.INSTANCE.ini().getServiceContext().profileRegister(sub);
        //账户创建
        SiteDataModel siteDataModel = this.siteBO.load(action.getSiteID());
        try {
            ConfigureLoader.INSTANCE.ini().getHdlUserProfile().firmDomainVerify(SiteProfileUtil.getAccountDomain(siteDataModel,sub.getPrefix()),
                    SiteProfileUtil.getOrgDomain(siteDataModel,sub.getPrefix()));
        } catch (Throwable throwable) {
            // A domain failure is only logged; the profile stays saved and is still returned.
            this.logger.warn("Organization {} is not created.",sub.getPrefix(),throwable);
        }
        return new ObjectWebDataservice(sub);
    }
}
