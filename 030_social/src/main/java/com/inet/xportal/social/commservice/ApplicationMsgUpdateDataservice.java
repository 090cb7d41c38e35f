/*
 * Lets an application change the type of its own activity. The activity is identified by the
 * application held in the web cache together with the request's contextID. loadActivityStream
 * fetches it through loadVisible, limited to the department keys, and returns null when either
 * value is missing. service writes the new type only when the activity alias equals "#" followed
 * by codeshared.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.model.ActivityStream;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named(value = "socialapplicationupdate")
@XPortalDataService (roles = {"$community"}, description = "Social Application service")
public class ApplicationMsgUpdateDataservice extends ActivityStreamPostAbstraction
{
	@Override
	protected ActivityStream loadActivityStream (SiteDataModel dbModel, SubFirmProfile profile, Map<String, String> departments,String organId, String principal, AbstractBaseAction action, Map<String, Object> requestvalues) throws WebOSBOException
	{
		String application = WebContext.INSTANCE.cache().getApplication();
		String contextID = XParamUtils.getString("contextID", requestvalues);
		if (StringUtils.hasLength(application) && StringUtils.hasLength(contextID))
		{
			// The department keys limit which activity can be loaded for this principal.
			return activityBO.loadVisible(organId, principal, application, contextID, new ArrayList<>(departments.keySet()));
		}
		return null;
	}
	@Override
	protected WebDataService service (SiteDataModel dbModel, SubFirmProfile profile, String organId, Map<String, String> departments, String principal, ActivityStream model, AbstractBaseAction action, Map<String, Object> requestvalues) throws WebOSBOException
	{
		String codeshare = XParamUtils.getString("codeshared", requestvalues);
		String type = XParamUtils.getString("type", requestvalues);
		// The alias, codeshared and type must all be non-empty; otherwise an empty ActivityStream
		// is returned.
		if (model != null && StringUtils.hasLength(model.getAlias()) &&  StringUtils.hasLength(codeshare) && StringUtils.hasLength(type))
		{
			// If codeshared is abc, the alias must be exactly #abc for the type to change.
			if (model.getAlias().equals("#"  + codeshare))
			{
				model.setType(type);
				// With a null upload action no files are processed. The save false path still
				// removes the gridfsUUID ids and updates the record.
				createActivity(model, XParamUtils.getString("gridfsUUID", requestvalues), false, null);
			}
			// When the alias does not match, the loaded model is returned unchanged and nothing is
			// written.
			return new ObjectWebDataservice(model);
		}
		return new ObjectWebDataservice(new ActivityStream());
	}
}
