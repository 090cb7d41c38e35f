/*
 * Detaches a workflow graph, named by the "graph" request parameter, from its UI form, then
 * deletes what was built on it. If a form is found, the workflow context is refreshed from the
 * site and the caller's sub-firm. The process-detach and instance-delete services then run, and
 * the form and its requests are removed. Last, the afterDetached hook runs. The removed form is
 * returned, or an IdentityDTO of "FAIL" when no form matches the graph.
 */
package com.inet.xportal.itask.wfldataservice;

import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.bo.TaskUIFormBO;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FirmTaskDetachAbstraction extends DataServiceMarker {

	protected static final Logger logger = LoggerFactory
			.getLogger(FirmTaskDetachAbstraction.class);
	
	@Inject
	protected SiteBO siteBO;

	@Inject
	protected TaskUIFormBO uiformBO;
	
	@Inject
	private TaskRequestBO requestBO;

	protected final WebDataService service(final AbstractBaseAction action,
			final Map<String, Object> params) throws WebOSBOException {

		// The site is loaded before the form lookup, so it is loaded even when the request ends in
		// "FAIL".
		final SiteDataModel siteModel = siteBO.load(action.getSiteID());

		final String graph = XParamUtils.getString("graph", params);
		logger.debug("The graph: {}", graph);
		
		final TaskUIForm uiform = uiformBO.loadUIForm(graph);
		if (uiform != null) {
			// The context is refreshed before the two serviceExecute calls, so they run on the
			// action and params after this update.
			UIFormUtil.updateWFContext(siteModel, WebContext.INSTANCE.cache()
					.getBean(SubFirmProfileBO.class)
					.loadByMember(action.getFirmPrefix(), SecurityUtil.getPrincipal()), action, params);

			// service detach graph
			action.serviceExecute("cloudwflprocessdetach", false);
			// Instance deletion runs after the process detach, in that order.
			action.serviceExecute("cloudwflprocinstancedelete", false);
			
			// The form is removed by its uuid only after both workflow services have returned.
			uiformBO.remove(uiform.getUuid());
			
			//Clean up request
			requestBO.removeByGraph(graph);

			// The hook receives the form object even though its stored record is already removed.
			afterDetached(uiform, siteModel, action, params);
			
		} else {
			// When no form matches, nothing is detached or removed.
			return new ObjectWebDataservice(new IdentityDTO("FAIL"));
		}

		return new ObjectWebDataservice(uiform);
	}

	/**
	 * This does nothing by default. Subclasses override it to add cleanup, which then runs only on
	 * the success path.
	 */
	protected void afterDetached(final TaskUIForm uiForm, final SiteDataModel siteModel, final AbstractBaseAction action,
			final Map<String, Object> params) throws WebOSBOException {
		
		
	}
}
