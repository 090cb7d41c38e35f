/*
 * Shared flow for services that take an AdditionalPackage reached through a task and hand it to
 * the ExpwayBridgeAbstraction sending hooks. getObject resolves the task and graph parameters to a
 * task history and then to its TaskRequest, which it keeps in the requestInfo field. It returns
 * the package stored for the caller's organisation under that request's additional ID.
 * metaformBuilder and service later read requestInfo, so they depend on getObject having run
 * first. Subclasses supply only metaformAppended; the other hooks are final.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.edxml.attachment.Attachment;
import com.inet.edxml.header.Organization;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.util.TaskRequestUtils;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.bo.TaskHistoryBO;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.itask.model.TaskHistory;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Sharing data dataservice.
 */
public abstract class DeptRecordExpwayAbstraction extends ExpwayBridgeAbstraction<AdditionalPackage>{
    
    @Inject
    protected TaskRequestBO requestBO;
    
    @Inject
    protected TaskHistoryBO historyBO;
    
    /**
     * This field is set by getObject and read by metaformBuilder and service. It stays null until
     * getObject has loaded a request.
     */
    private TaskRequest requestInfo;
    
    @Override
    protected final AdditionalPackage getObject(FirmRegisterDTO firmDto, AbstractBaseAction action,
            Map<String, Object> webData) throws WebOSBOException {
        /**
         * Try tracking pointer of task-history by giving task ID && graph ID request data on webdata immutable map
         */
        String taskID = XParamUtils.getString("task", webData);
        // A blank task or graph parameter stops the flow here, each with its own violation code,
        // before any lookup is made.
        if(!StringUtils.hasLength(taskID)){
            logger.error("The task ID is required");
            action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        String graphID = XParamUtils.getString("graph", webData);
        if(!StringUtils.hasLength(graphID)){
            logger.error("There is no graph in this user context");
            action.getViolation().add(new ViolationDTO("GRAPH_ID", "GRAPH_ID", 1, "GRAPH_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        /**
         * Load task-history info on graph && task ID pointer tracked
         */
        TaskHistory history = historyBO.loadTaskInGraph(graphID, taskID);
        // The task is accepted only when loadTaskInGraph returns a history for this graph and task
        // pair.
        if(history == null){
            logger.error("Task ID {} is not found", taskID);
            action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        /**
         * Load task-request info on uuid of related
         */
        requestInfo = requestBO.load(history.getRequestID());
        // requestInfo is assigned before this check, so after this failure the field holds null.
        // On success, the package is fetched through the bean cache rather than injection, keyed
        // by the request's additional ID and the caller's organisation ID. Whatever that lookup
        // returns, including null, is returned unchanged.
        if(requestInfo == null){
            logger.error("There is no data of task matched");
            action.getViolation().add(new ViolationDTO("TASKREQUEST", "TASKREQUEST", 1, "TASKREQUEST_EMPTY"));
            throw new WebOSBOException("Bad request!");
        }
        /**
         * Load expway package data in recieved
         */
        return WebContext.INSTANCE.cache().getBean(AdditionalPackageBO.class).loadByOrganId(requestInfo.getAdditionalID(), firmDto.getOrganiId());
    }

    @Override
    protected final List<Attachment> attachmentBuilder(AdditionalPackage object, FirmRegisterDTO firmDto,
            AbstractBaseAction action, Map<String, Object> webData) throws WebOSBOException {
        // When the package has no attachments, an empty list comes back, never null. Otherwise the
        // inherited overload fills the list from the package's attachments.
        List<Attachment> attachments = new ArrayList<>();
        if(!CollectionUtils.isEmpty(object.getAttachments()))
            this.attachmentBuilder(attachments, firmDto, object.getAttachments(), action, webData);
        return attachments;
    }

    protected abstract void metaformAppended(JSONObject json, FirmRegisterDTO firmDto,
            AdditionalPackage object, TaskRequest requestInfo, AbstractBaseAction action,
            Map<String, Object> webData) throws WebOSBOException;
    
    @Override
    protected final JSONObject metaformBuilder(AdditionalPackage object, FirmRegisterDTO firmDto,
            AbstractBaseAction action, Map<String, Object> webData) throws WebOSBOException {
        // The form starts from the package's stored request data. The subclass hook runs before
        // the two routing keys are cleared, so any value it writes under those keys is dropped.
        JSONObject json = JSONObject.fromObject(object.getRequestData());
        metaformAppended(json, firmDto, object, requestInfo, action, webData);
        if(json.has("taskRequestID"))
            json.remove("taskRequestID");
        if(json.has("replyForOrgID"))
            json.remove("replyForOrgID");
        // The routing keys are written back only when a request was loaded. For a request with
        // uuid R and caller organisation O, the form ends with taskRequestID R and replyForOrgID
        // O.
        if(requestInfo != null){
            json.put("taskRequestID", requestInfo.getUuid());
            json.put("replyForOrgID", firmDto.getOrganiId());
        }
        return json;
    }

    @Override
    protected final String getSubject(AdditionalPackage object, AbstractBaseAction action, Map<String, Object> webData) throws WebOSBOException {
        // A non-empty subject parameter overrides the package subject. A blank or missing one
        // falls back to it.
        String subject = XParamUtils.getString("subject", webData);
        if(StringUtils.hasLength(subject))
            return subject;
        else
            return object.getSubject();
    }

    @Override
    protected final WebDataService service(FirmRegisterDTO firmDto, List<Organization> organizaionSend,
            AdditionalPackage object, AbstractBaseAction action, Map<String, Object> webData) throws WebOSBOException {
        // Each receiver that TaskRequestUtils does not find on the request (index below zero) is
        // appended to its external data as JSON. The request is saved once, only if at least one
        // receiver was added.
        if(requestInfo != null && !CollectionUtils.isEmpty(organizaionSend)){
            boolean dirtyReceiver = false;
            for(Organization orgn : organizaionSend){
                int index = TaskRequestUtils.getOrganization(requestInfo, orgn.getOrganId());
                if(index < 0){
                    dirtyReceiver = true;
                    requestInfo.getExternalData().add(toJSON(orgn));
                }
            }
            if(dirtyReceiver)
                requestBO.update(requestInfo.getUuid(), requestInfo);
        }
        // notifyUpdate runs whether or not the request changed, and the package itself is the
        // response.
        notifyUpdate(firmDto, organizaionSend, object, action, webData);
        return new ObjectWebDataservice(object);
    }
    
    private JSONObject toJSON(Organization organ){
        // The JSON starts from the organisation's own fields. senderCode is the principal and
        // senderName the alias of the user in the current security context, and actionType is a
        // fixed marker.
        JSONObject json = JSONObject.fromObject(organ);
        /** 
         * Organization fields plus:
         * {
         *   "senderCode": "...",
         *   "senderName": "...",
         *   "sentDate": [epoch milliseconds],
         *   "actionType": "..." 
         * }
         **/
        json.put("sentDate", System.currentTimeMillis());
        json.put("senderName", SecurityUtil.getAlias());
        json.put("senderCode", SecurityUtil.getPrincipal());
        json.put("actionType", "EXPWAY-FRAME-FACTORY");

        return json;
    }
    
}
