/*
 * Builds and stores activity-stream posts for the post endpoint and for the subclasses that edit
 * existing posts. loadActivityStream either defers to the inherited loader, when updateActivity()
 * returns true, or builds a new ActivityStream from the request and rejects it if the message is
 * empty. service then hands that model to createActivity and notifies members when a uuid comes
 * back. Subclasses call createActivity with save false to rewrite a stored record instead of
 * adding one.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.data.EventType;
import com.inet.xportal.social.model.ActivityStream;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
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

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public abstract class ActivityStreamPostAbstraction extends ActivityStreamAbstraction {

    /**
     * Stamps lastUpdate, then does one of two things: with save true it adds the record and keeps
     * the returned id as uuid; otherwise it removes the comma-separated ids in removeIDs without
     * saving, so "a,b" becomes the list [a, b]. Each uploaded file then goes to fileInfoBuilder
     * together with the activity uuid. The closing update runs on every edit, but on a new post
     * only when at least one fileInfoBuilder call returned true.
     */
    protected final ActivityStream createActivity(ActivityStream model, String removeIDs, boolean save, FileUploadAction fupload)
    {
        model.setLastUpdate(System.currentTimeMillis());
        if (save) 
        {
            // The uuid has to be set here, before the upload loop below, because each
            // fileInfoBuilder call is passed model.getUuid().
            model.setUuid(activityBO.add(model));
        }			
        else if (StringUtils.hasLength(removeIDs))
        {
            // This is reached only on the non-save path, and an empty or null removeIDs skips the
            // removal.
            activityBO.binaryRemoveWithoutSave(model, CollectionUtils.asList(removeIDs.split(",")));
        }
        boolean needupdate = false;
        if (fupload != null && !CollectionUtils.isEmpty(fupload.getFileUpload()))
        {
            for (int i = 0; i < fupload.getFileUpload().size(); i++) 
            {
                // Each stored name is the current millis, a hyphen and the upload's name, e.g.
                // 1234-report.pdf. The ternary keeps needupdate true once any call has returned
                // true.
                needupdate = fileInfoBuilder(model.getAttachments(), save, fupload.getFileUpload().get(i), System.currentTimeMillis() + "-" + fupload.getFileName(i), fupload.getFileType(i), model.getUuid()) ? true:needupdate;
            }
        }
        if (!save || needupdate)
        {
            // On an edit this is the only write to the store.
            activityBO.update(model.getUuid(), model);
        }   				
        return model;
    }

    /**
     * Returns false by default, so loadActivityStream builds a new activity. An override that
     * returns true makes it load the stored one through the inherited loader instead.
     */
    protected boolean updateActivity ()
    {
        return false;
    }

    /**
     * When the message is missing or empty, this adds a MESSAGE_MISSED violation and throws, so
     * service never runs. Creator, full name and avatar come from the current principal and
     * SecurityUtil. The type falls back to MESSAGE when getEventType returns null, and contextID
     * defaults to "".
     */
    @Override
    protected ActivityStream loadActivityStream (SiteDataModel dbModel, SubFirmProfile profile, Map<String, String> departments, String organId, String principal, AbstractBaseAction action, Map<String, Object> requestvalues) throws WebOSBOException
    {
        if (updateActivity())
        {
            return super.loadActivityStream(dbModel, profile, departments, organId, principal, action, requestvalues);
        }
        ActivityStream model = action.getModel(ActivityStream.class);
        if (!StringUtils.hasLength(model.getMessage())) 
        {
            logger.error("The message is required.");
            action.getViolation().add(new ViolationDTO("MESSAGE", "MESSAGE", 1, "MESSAGE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        model.setCreator(principal);
        model.setFullname(SecurityUtil.getAlias());
        model.setAvataUrl(SecurityUtil.avataUrl());
        aliasUpdate(model, requestvalues);
        EventType type = getEventType(action, requestvalues);
        if (type != null)
        {				
            model.setType(type.name());
        }
        else model.setType(EventType.MESSAGE.name());
        model.setApplication(WebContext.INSTANCE.cache().getApplication());
        model.setOrganId(organId);
        model.setContextID(XParamUtils.getString("contextID", requestvalues, ""));
        // policyActivity runs only after the application, organ and context fields are set, and
        // emptyPolicyCheck runs after it.
        policyActivity(dbModel, profile, model, applicationShare(model), departments, organId, principal, action, requestvalues);
        emptyPolicyCheck(organId, model, principal, action, requestvalues);
        return model;
    }

    /**
     * Any Throwable thrown while creating or notifying is logged and turned into a PROXY_FAIL
     * violation plus a WebOSBOException, so the caller never sees a partial result.
     */
    @Override
    protected WebDataService service (SiteDataModel dbModel, SubFirmProfile profile, String organId, Map<String, String> departments, final String principal, final ActivityStream model, AbstractBaseAction action, Map<String, Object> requestvalues) throws WebOSBOException
    {
        try
        {
            //Create new activity here
            createActivity(model, "", true, (FileUploadAction)action);
            // Notification is sent only when the add returned a non-empty uuid. The recipent list
            // starts empty and is passed both to memberBuilder and to notifyMessage.
            if (StringUtils.hasLength(model.getUuid())){
                logger.debug("Activity notify....");
                //Notify to member here
                List<String> recipent = new ArrayList<>();
                notifyMessage(recipent, memberBuilder(dbModel,profile,principal, recipent, model.getPolicies()), organId, model, model.getUuid(), "activity", action.getSiteID(), action.getMultilangual(), "SOCIAL-ACTIVITY-NOTIFY", "iSocial");
            }	
            // socialPolicy is applied to the model whether or not a notification was sent.
            socialPolicy(model);
            return new ObjectWebDataservice(model);
        }
        catch (Throwable b)
        {
            logger.error("Proxy load fail.", b);
            action.getViolation().add(new ViolationDTO("PROXY", "PROXY", 1, "PROXY_FAIL"));
            throw new WebOSBOException("Bad request!");
        }	
    }

}
