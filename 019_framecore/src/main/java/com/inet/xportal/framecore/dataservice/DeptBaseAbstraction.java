/*
 * Base for the department data services: it turns a raw request into the caller's site, firm
 * profile, subfirm and firm registration, then hands them to the subclass's own service method.
 * The framework calls the final two-argument service, which loads each of these and dispatches.
 * Subclasses may also call two helpers. One collects the workflow graph IDs open to the caller's
 * roles. The other resolves the organization a recorded process replies to.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.edxml.header.Organization;
import com.inet.workflow.web.model.GraphProcessModel;
import com.inet.workflow.web.model.ProcessActorModel;
import com.inet.workflow.web.model.TaskNodeModel;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.model.RecordProcess;
import com.inet.xportal.framecore.util.PackageUtil;
import com.inet.xportal.framecore.util.TaskRequestUtils;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.module.web.bo.FirmProfileBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DeptBaseAbstraction extends DataServiceMarker {
    /**
     * The logger is static and protected, so every subclass that logs through this field writes
     * under DeptBaseAbstraction's logger name, not its own.
     */
    protected static final Logger logger = LoggerFactory.getLogger(DeptBaseAbstraction.class);

    @Inject
    protected FirmProfileBO profileBO;

    @Inject
    protected SubFirmProfileBO subfirmBO;

    @Inject
    protected SiteBO siteBO;

    /**
     * Implemented by each concrete service. firm comes from TaskRequestUtils.loadFirmRegister, and
     * subfirm may be null.
     */
    protected abstract WebDataService service(FirmRegisterDTO firm, FirmProfileModel model, SubFirmProfile subfirm,
                                              AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException;

    /**
     * Finds the subfirm whose members include the current principal under the action's firm
     * prefix. Any Throwable from the lookup is swallowed and yields null, so every subclass must
     * accept a null subfirm.
     */
    protected SubFirmProfile loadSubFirmProfile(AbstractBaseAction action,
                                                Map<String, Object> params) {
        SubFirmProfile firmProfile = null;

        try {
            logger.debug("load subfirm by firmPrefix {} and {}", action.getFirmPrefix(), SecurityUtil.getPrincipal());
            firmProfile = subfirmBO.loadByMember(action.getFirmPrefix(), SecurityUtil.getPrincipal());
        } catch (Throwable e) {
            // No internal exception
        }

        logger.debug("Subfirm profile {} is loaded!",firmProfile);

        return firmProfile;
    }

    /**
     * Final, so subclasses cannot change how the context is resolved; they receive it through the
     * five-argument service. The site is loaded first because the profile lookup needs the site's
     * firm context and cloud domain.
     */
    protected final WebDataService service(AbstractBaseAction action,
                                           Map<String, Object> params) throws WebOSBOException {
        SiteDataModel sdm = siteBO.load(action.getSiteID());
        FirmProfileModel model = profileBO.loadByDomain(
                sdm.getFirmContext(), sdm.getCloudDomain());
        SubFirmProfile subfirm  = loadSubFirmProfile(action, params);
        return service(
                TaskRequestUtils.loadFirmRegister(sdm, model, subfirm), model, subfirm, action, params);
    }

    /**
     * Returns the UUIDs of the workflow graphs the caller may work with. The workflow context is
     * updated from the request before any service runs. A $management caller gets the graphs
     * listed by cloudwfldefproclist, and no other source is read. Otherwise the graphs of
     * $process_user task nodes and of $receiver enabled actors are merged. A caller with both
     * roles gets the union, and one with neither gets an empty list.
     */
    protected List<String> graphProcessEnabled(FirmProfileModel model, SubFirmProfile subfirm,
                                               AbstractBaseAction action, Map<String, Object> params) {
        UIFormUtil.updateWFContext(model, subfirm, action, params);
        List<String> lstGraphIDs = new ArrayList<String>();
        if (action.matchedRoles(new String[]{"$management"})) {
            SearchDTO results = (SearchDTO) action.serviceExecute("cloudwfldefproclist", false);
            logger.debug("found graph process {} with role {}", results, "$management");
            if (results != null && results.getTotal() > 0) {
                for (GraphProcessModel graphModel : (List<GraphProcessModel>) results.getItems()) {
                    lstGraphIDs.add(graphModel.getUuid());
                }
            }
        } else {
            if (action.matchedRoles(new String[]{"$process_user"})) {
                SearchDTO taskResults = (SearchDTO) action.serviceExecute("cloudwfltasknodelist", false);
                logger.debug("found task node {} with role {}", taskResults, "$process_user");
                if (taskResults != null && taskResults.getTotal() > 0) {
                    for (TaskNodeModel tm : (List<TaskNodeModel>) taskResults.getItems()) {
                        // The contains check keeps each graph UUID once; for example, a graph with
                        // three task nodes adds one entry, not three.
                        if (!lstGraphIDs.contains(tm.getGraphProcessUUID())) {
                            lstGraphIDs.add(tm.getGraphProcessUUID());
                        }
                    }
                }
            }
            if (action.matchedRoles(new String[]{"$receiver"})) {
                SearchDTO processResults = (SearchDTO) action.serviceExecute("cloudwfldefprocenabled", false);
                logger.debug("found process actor {} with role {}", processResults, "$receiver");
                if (processResults != null && processResults.getTotal() > 0) {
                    for (ProcessActorModel pm : (List<ProcessActorModel>) processResults.getItems()) {
                        if (!lstGraphIDs.contains(pm.getGraphProcessUUID())) {
                            lstGraphIDs.add(pm.getGraphProcessUUID());
                        }
                    }
                }
            }
        }
        logger.debug("graph enabled: {}", lstGraphIDs);
        return lstGraphIDs;
    }

    /**
     * Looks up the organization a recorded process replies to. The record's additional package is
     * loaded within the record's organ, and its request data yields the reply-for organ ID. A firm
     * profile for that ID is preferred, and a subfirm profile is tried only when no firm profile
     * exists. Null comes back when there is no additional ID, no package, no reply-for ID, or no
     * matching profile.
     */
    protected final Organization replyMarked(RecordProcess record) {
        if (StringUtils.hasLength(record.getAdditionalID())) {
            // AdditionalPackageBO is taken from the web context's bean cache here, since this base
            // class does not inject it.
            AdditionalPackageBO packageBO = WebContext.INSTANCE.cache()
                    .getBean(AdditionalPackageBO.class);
            AdditionalPackage ap = packageBO
                    .loadByOrganId(record.getAdditionalID(), record.getOrganId());
            if (ap != null) {
                String replyforOrganID = PackageUtil.getReplyForOrgID(ap.getRequestData());
                if (StringUtils.hasLength(replyforOrganID)) {
                    FirmProfileModel model = profileBO.loadByOrganId(replyforOrganID);
                    if (model != null) {
                        return new Organization(replyforOrganID, "", model.getName(),
                                model.getAddress1(), model.getEmail(), model.getPhone(),
                                model.getFax(), model.getWebsite());
                    }
                    SubFirmProfile subfirm = subfirmBO.loadByOrganId(replyforOrganID);
                    if (subfirm != null) {
                        return new Organization(replyforOrganID, "", subfirm.getName(),
                                subfirm.getAddress1(), subfirm.getEmail(), subfirm.getPhone(),
                                subfirm.getFax(), subfirm.getWebsite());
                    }
                }
            }
        }
        return null;
    }

}
