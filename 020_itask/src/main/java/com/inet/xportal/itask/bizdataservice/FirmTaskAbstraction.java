/*
 * Base request handler that builds the caller's firm-task context before running the subclass
 * business logic. service is final and always runs in the same order: load the site for the
 * action's site ID, look up the caller's sub-firm profile by firm prefix and principal, and
 * resolve the workflow process IDs for that zone and firm context. Those three values go to the
 * abstract biz method together with the action and its parameters. editMode is a helper that
 * subclasses can use to test a status string.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.workflow.web.bo.ProcessActorBO;
import com.inet.xportal.itask.data.FirmTaskStatus;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Firm Task Abstraction service
 *
 */
public abstract class FirmTaskAbstraction extends DataServiceMarker {

    protected static final Logger logger = LoggerFactory.getLogger(FirmTaskAbstraction.class);

    @Inject
    protected SiteBO              siteBO;

    @Inject
    private ProcessActorBO        taskActorBO;

    /**
     * Loading site from database.
     * 
     * @param siteID
     * @return
     */
    protected final SiteDataModel getSiteModel(String siteID) {
        // Delegates straight to the injected site BO, so an unknown site ID produces whatever that
        // BO returns, without a check here.
        return siteBO.load(siteID);
    }

    /**
     * Returns true for CREATED, QUEUE or UPDATE in any letter case, so "queue" matches too. A null
     * status gives false because equalsIgnoreCase(null) is false.
     */
    protected final boolean editMode(String firmTaskStatus) {
        return FirmTaskStatus.CREATED.name()
                                     .equalsIgnoreCase(firmTaskStatus)
               || FirmTaskStatus.QUEUE.name().equalsIgnoreCase(firmTaskStatus)
               || FirmTaskStatus.UPDATE.name().equalsIgnoreCase(firmTaskStatus);
    }

    /**
     * Service business. 
     * 
     * @param siteModel
     * @param firmProfile
     * @param flowID
     * @param baseAction
     * @param parameter HTTP parameter
     * @return
     * @throws WebOSBOException
     */
    protected abstract WebDataService biz(SiteDataModel siteModel,
                                          SubFirmProfile firmProfile,
                                          List<String> flowID,
                                          AbstractBaseAction baseAction,
                                          Map<String, Object> parameter) throws WebOSBOException;

    @Override
    protected final WebDataService service(AbstractBaseAction baseAction,
                                           Map<String, Object> parameter) throws WebOSBOException {

        SiteDataModel siteModel = getSiteModel(baseAction.getSiteID());

        logger.debug("Load site profile: {}", siteModel);

        // The profile BO comes from the web context's bean cache rather than injection. It is
        // keyed by the action's firm prefix and the logged-in principal, so the profile belongs to
        // the current user.
        SubFirmProfile subFirmProfile = WebContext.INSTANCE.cache()
                                                           .getBean(SubFirmProfileBO.class)
                                                           .loadByMember(baseAction.getFirmPrefix(),
                                        SecurityUtil.getPrincipal());

        // The site model is dereferenced here for its firm context, so a site that failed to load
        // fails at this point. The zone is derived from both the site and the member profile.
        List<String> flowIDList = taskActorBO.processIDByContext(UIFormUtil.getZone(siteModel, subFirmProfile),
                                        siteModel.getFirmContext());

        logger.debug("Biz is going to execution");

        return biz(siteModel, subFirmProfile, flowIDList, baseAction, parameter);
    }

}
