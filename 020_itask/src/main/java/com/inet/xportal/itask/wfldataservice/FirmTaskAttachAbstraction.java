/*
 * Binds a designed page to a workflow process graph. The service sets the workflow context,
 * fetches the graph through the "cloudwfldefprocview" data service, and loads or creates the
 * TaskUIForm keyed by the graph's uuid. It then compiles the design into content pieces, collects
 * the tiles' data services and saves the form before calling the afterAttached hook. service is
 * final, so subclasses can change behaviour only through afterAttached. A missing graph yields an
 * IdentityDTO of "FAIL" instead of a form.
 */
package com.inet.xportal.itask.wfldataservice;

import com.inet.workflow.web.model.GraphProcessModel;
import com.inet.xportal.design.dataservice.DesignUIPublishAbstraction;
import com.inet.xportal.design.model.DesignPage;
import com.inet.xportal.design.utils.DesignPageUtil;
import com.inet.xportal.itask.bo.TaskUIFormBO;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.TileDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bind current design to one BPM process model.
 */
public abstract class FirmTaskAttachAbstraction extends DesignUIPublishAbstraction {

    /**
     * Default class logger definition.
     */
    protected static final Logger logger = LoggerFactory.getLogger(FirmTaskAttachAbstraction.class);

    /**
     * Web object service definition.
     */
    @Inject
    protected SiteBO siteBO;

    /**
     * UIForm service definition.
     */
    @Inject
    protected TaskUIFormBO uiformBO;

    /**
     * Hook called after the form has been attached and saved.
     *
     * @param formInfo
     * @param siteDTO
     * @param action
     * @param params
     * @throws WebOSBOException
     */
    protected void afterAttached(final TaskUIForm formInfo, final SiteDataModel siteDTO, final AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
    }

    /**
     * Define rest service execution.
     *
     * @param design Web object service with Design Designer input.
     * @param action Web request action.
     * @param params Parameter object.
     * @return Output Web object.
     * @throws WebOSBOException Throws exception while request has violations or
     * service is fail.
     */
    @Override
    protected final WebDataService service(final DesignPage design, final AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {

        // The site is loaded once and reused for the workflow context and for the hook.
        final SiteDataModel siteDTO = siteBO.load(action.getSiteID());
        logger.debug("xform content is {}", (design.getContent() == null ? "null" : "not null"));
        // Zone and context are written into params before the graph query runs, so they are
        // present for it.
        UIFormUtil.updateWFContext(
                siteDTO,
                WebContext.INSTANCE.cache().getBean(SubFirmProfileBO.class).loadByMember(action.getFirmPrefix(), SecurityUtil.getPrincipal()),
                action, params
        );
        /**
         * Query definition details from cloud
         */
        final GraphProcessModel graphProcess = (GraphProcessModel) action.serviceExecute("cloudwfldefprocview", false);
        logger.debug("Query graph: {}", graphProcess);

        // With no graph nothing is loaded or saved, and the FAIL result below is returned.
        if (graphProcess != null) {
            //Load UIForm from server
            TaskUIForm formInfo = uiformBO.loadUIForm(graphProcess.getUuid());
            // A new form gets the graph's uuid but no form uuid, which later selects add over
            // update. An existing form has its attributes and labels cleared, so fields from an
            // earlier design do not survive recompilation.
            if (formInfo == null) {
                formInfo = new TaskUIForm();
                formInfo.setGraphID(graphProcess.getUuid());
            } else {
                formInfo.getAttributes().clear();
                formInfo.getAttrlabels().clear();
            }

            // Each attach overwrites creator and fullname with the current user.
            formInfo.setCreator(SecurityUtil.getPrincipal());
            formInfo.setFullname(SecurityUtil.getAlias());
            // The plugin name defaults to "SYSTEM", the same key getPluginServiceDTO uses as its
            // fallback.
            formInfo.setPluginName(XParamUtils.getString("application", params, "SYSTEM"));
            formInfo.setGraphInput(XParamUtils.getString("graphInput", params));

            String name = XParamUtils.getString("name", params);
            // A non-empty request "name" wins; otherwise the design's own name is used.
            if (!StringUtils.hasLength(name)) {
                name = design.getName();
            }
            formInfo.setName(name);
            // The brief holds the process graph's name.
            formInfo.setBrief(graphProcess.getName());
            logger.debug("The FormUI: {} with name: {}", formInfo.getUuid(), name);

            // Filled by zformMakeup and then read by dataserviceBuilder.
            final List<TileDTO> tiles = new ArrayList<>();
            /**
             * Process content with makeup tags.
             */
            final String[] massContent = DesignPageUtil.zformMakeup(design, formInfo.getAttributes(), tiles, "formreqdata", "editmode");
            /**
             * get dataservices from tile elements.
             */
            dataserviceBuilder(formInfo, tiles);
            // The mapping is positional: [0] content, [1] mobile content, [2] JS function, [3] JS
            // mask, [4] mobile flag. A shorter array leaves the remaining fields as loaded; for
            // example, length 2 sets only content and mcontent.
            if (massContent != null && massContent.length > 0) {
                formInfo.setContent(massContent[0]);
            }
            if (massContent != null && massContent.length > 1) {
                formInfo.setMcontent(massContent[1]);
            }
            if (massContent != null && massContent.length > 2) {
                formInfo.setJsfunction(massContent[2]);
            }
            if (massContent != null && massContent.length > 3) {
                formInfo.setJsmask(massContent[3]);
            }
            if (massContent != null && massContent.length > 4) {
                formInfo.setMobile(XParamUtils.getBoolean(massContent[4]));
            }

            // Whether attachments are enabled is taken from the design on every attach.
            formInfo.setAttachment(DesignPageUtil.attachmentEnabled(design));
            if (!CollectionUtils.isEmpty(formInfo.getAttributes())) {
                // Labels are refilled from the attributes, so after an attach attrlabels mirrors
                // the attribute map.
                formInfo.getAttrlabels().putAll(formInfo.getAttributes());
            }
            // Assumes the content is non-null at this point.
            logger.debug("The content after compile length: {}", formInfo.getContent().length());
            // A form that already has a uuid is updated in place; otherwise it is added and the
            // returned id is stored on it.
            if (StringUtils.hasLength(formInfo.getUuid())) {
                uiformBO.update(formInfo.getUuid(), formInfo);
            } else {
                formInfo.setUuid(uiformBO.add(formInfo));
            }

            // Attach other customer process
            afterAttached(formInfo, siteDTO, action, params);

            // The saved form is returned as the service output.
            return new ObjectWebDataservice(formInfo);
        }

        // return fail
        return new ObjectWebDataservice(new IdentityDTO("FAIL"));
    }

    /**
     * Rebuilds the form's data service list from scratch: it is cleared first, then filled with
     * the union of every tile's data service keys in encounter order, with duplicates dropped.
     * Tiles with keys {a,b} and {b,c} give [a,b,c]. No tiles leaves the list empty.
     */
    private void dataserviceBuilder(final TaskUIForm formInfo, final List<TileDTO> tiles) {
        formInfo.getDataservices().clear();
        if (CollectionUtils.isEmpty(tiles)) {
            return;
        }
        /**
         * Combine dataservices into one list
         */
        for (TileDTO dto : tiles) {
            if (!CollectionUtils.isEmpty(dto.getDataservices())) {
                // The raw cast is needed because the key set carries no type.
                for (String service : (Set<String>) (Set) dto.getDataservices().keySet()) {
                    if (!formInfo.getDataservices().contains(service)) {
                        formInfo.getDataservices().add(service);
                    }
                }
            }
        }
    }
}
