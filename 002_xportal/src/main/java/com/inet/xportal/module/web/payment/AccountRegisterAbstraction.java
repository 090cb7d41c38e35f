package com.inet.xportal.module.web.payment;

import com.inet.xportal.common.profile.BaseAccountDTO;
import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.module.datacenter.bo.ApplicationClusterBO;
import com.inet.xportal.module.web.bo.AppRedirectBO;
import com.inet.xportal.cloud.bo.ClientApplicationBO;
import com.inet.xportal.module.web.bo.FirmAccountBO;
import com.inet.xportal.module.web.bo.FirmInformationBO;
import com.inet.xportal.module.web.bo.FirmMapGroupBO;
import com.inet.xportal.module.web.bo.FirmRoleGroupBO;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.FirmMapGroup;
import com.inet.xportal.module.web.model.FirmRoleGroup;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.data.FirmProfileDTO;
import com.inet.xportal.nosql.web.data.MemberDTO;
import com.inet.xportal.nosql.web.data.UserRegisterForm;
import com.inet.xportal.nosql.web.dataservice.UserCreateAbstraction;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * All registered users in the context must be stored in firm account
 * repository that is used for firm information modification.<br>
 * Registering an account grants the user roles of the firm and registers
 * client key pairs for the applications of the firm.
 * <ul>
 * <li><code>note</code><br>
 * Firm prefix will be extracted from the web flow context passed
 * by user request.<br>
 * </li>
 * </ul>
 */
public abstract class AccountRegisterAbstraction extends UserCreateAbstraction<UserRegisterForm> {

    @Inject
    private FirmInformationBO firmBO;

    @Inject
    private FirmAccountBO firmAccBO;

    @Inject
    private FirmRoleGroupBO roleBO;

    @Inject
    private FirmMapGroupBO groupBO;

    @Inject
    private AppRedirectBO redirecBO;

    @Inject
    private ClientApplicationBO clientBO;

    /**
     * The prefix is taken from the action alone; the request form is not read.
     */
    protected final String getFirmPrefix(final AbstractBaseAction action, final Map<String, Object> requestForm) throws WebOSBOException {
        return FirmServiceUtil.getFirmPrefix(action);
    }

    /**
     * Always false, so no account restriction is ever applied.
     */
    protected final boolean AccountRestriction(final AbstractBaseAction action) {
        // No account restriction applies.
        return false;
    }

    @Override
    protected final FirmProfileDTO getFirmProfile(final SiteDataModel modelSite, final String firmPrefix,
            final AbstractBaseAction action, final Map<String, Object> requestForm) {

        // A known firm replaces the site profile with a copy of the firm; otherwise the given site
        // model is returned unchanged.
        final FirmInformation firm = firmBO.loadByPrefix(firmPrefix);
        if (firm != null) {
            return FirmServiceUtil.copy2Site(firm);
        }
        return modelSite;
    }

    /**
     * Returns the role names to grant to the registered user.
     *
     * @param firm
     *            prefix information.
     * @param formModel
     *            form class has parameter to copy into inserting model.
     * @param action
     * @param requestForm
     *            request parameters passed by class.
     * @throws WebOSBOException
     *             retrieve data from site information fail.
     */
    abstract protected List<String> userRoles(FirmInformation firm, BaseUserModel formModel,
            final AbstractBaseAction action, final Map<String, Object> requestForm) throws WebOSBOException;

    /**
     * Takes responsibility for updating current prefix user of the model.
     *
     * @param firm
     *            prefix information.
     * @param formModel
     *            form class has parameter to copy into inserting model.
     * @param action
     * @param requestForm
     *            request parameters passed by class.
     * @throws WebOSBOException
     *             retrieve data from site information fail.
     */
    protected final void business(final FirmInformation firm, final BaseUserModel formModel,
            final AbstractBaseAction action, final Map<String, Object> requestForm) throws WebOSBOException {
        // Builds member for the firm account.
        MemberDTO member = new MemberDTO(formModel.getUsername(),
                StringUtils.hasLength(formModel.getFullname()) ? formModel.getFullname()
                        : BaseAccountDTO.getFullname(formModel.getFname(), formModel.getMname(), formModel.getLname()));
        // The member above falls back to the first, middle and last names joined when the form has
        // no full name.
        logger.debug("Add {} into {} organization", member.getUsername(), firm.getOrganId());

        /*
         * Adds the member to the firm account of the organization.
         */
        firmAccBO.add(firm.getOrganId(), member);

        // Roles are resolved after the account is added, so a failure here leaves the member
        // already in the firm account.
        List<String> roles = userRoles(firm, formModel, action, requestForm);

        if (!CollectionUtils.isEmpty(roles)) {
            // Find and register role according to role name.
            for (String role : roles) {
                // Each role gets its own model from the action, filled with the prefix,
                // organization and role name.
                FirmMapGroup model = action.getModel(FirmMapGroup.class);
                model.setPrefix(firm.getUriPrefix());
                model.setOrganId(firm.getOrganId());
                model.setGroup(role);
                model.setUuid("");
                FirmRoleGroup roleModel = roleBO.loadByName(firm.getUriPrefix(), model.getGroup());
                // Role names with no role group under the prefix are skipped without an error.
                if (roleModel != null) {
                    model.setCodeGroup(roleModel.getCodeGroup());
                    groupBO.add(model);
                }
            }
        }

        /*
         * Registers client key pairs for each application context of the firm.
         */
        List<String> clientList = redirecBO.firmContext(firm.getOrganId(), firm.getCloudDomain());
        // A key pair is registered for the user in every application context of the firm under its
        // cloud domain.
        if (!CollectionUtils.isEmpty(clientList)) {
            for (String appID : clientList) {
                clientBO.clientPairKeyRegister(formModel.getUsername(), appID, firm.getCloudDomain(), false);
            }
        }
    }

    /**
     *
     * @param formModel
     *            form class has parameter to copy into inserting model.
     * @param requestForm
     *            parameter of register page, the key-value is fixed.
     * @throws WebOSBOException
     *             retrieve data from site information fail.
     */
    protected final WebDataService service(final BaseUserModel formModel, final AbstractBaseAction action,
            final Map<String, Object> requestForm) throws WebOSBOException {

        // With no firm for the prefix, nothing is registered and the form model is returned.
        FirmInformation firm = firmBO.loadByPrefix(getFirmPrefix(action, requestForm));
        if (firm != null) {
            business(firm, formModel, action, requestForm);

            // The callback is the home index of the collaboration context for the firm prefix.
            String callbackURL = WebContext.INSTANCE.cache().getBean(ApplicationClusterBO.class).homeIndex(
                    ConfigureLoader.INSTANCE.serviceContext().collaborataion(), getFirmPrefix(action, requestForm));
            if (StringUtils.hasLength(callbackURL)) {
                logger.debug("Load url callback of {} with {} prefix", callbackURL, getFirmPrefix(action, requestForm));

                if (StringUtils.hasLength(callbackURL)) {
                    return new ObjectWebDataservice(callbackURL);
                }
            }
        }

        // Reached when the firm is missing or no callback URL is found.
        return new ObjectWebDataservice(formModel);
    }
}
