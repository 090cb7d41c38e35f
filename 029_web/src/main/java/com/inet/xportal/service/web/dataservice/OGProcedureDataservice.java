/*
 * Lists the procedures from a firm's remote service as ProcedureItem entries, filtered by the
 * industry, keyword and agency parameters. The URL comes from the inherited getAvailableFirms. A
 * null or empty URL, or a remote result with no items, gives a null response, and remote failures
 * are wrapped in WebOSBOException.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.base.util.StringUtils;
import com.inet.web.ws.onegate.data.ap.AdministrativeProcedure;
import com.inet.web.ws.onegate.data.ap.AdministrativeProcedureResultSet;
import com.inet.xportal.service.web.bo.ServiceCategoryBO;
import com.inet.xportal.service.web.data.ProcedureItem;
import com.inet.xportal.service.web.task.OGateProcedureTask;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * List onegate procedure dataservice
 * 
 */
@Named("ogprocedure")
@XPortalDataService(description = "Onegate procedure service")
public class OGProcedureDataservice extends AbstractFirmDataservice {

	@Inject
	private ServiceCategoryBO categoryBO;

	@Override
	protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> filters) throws WebOSBOException {
		String remoteUrl = getAvailableFirms(categoryBO, action.getSiteID(), XParamUtils.getString("firm", filters));
		if(remoteUrl == null) {
			return null;
		}

		// The null check above lets an empty string through, so this guard also sends an empty URL
		// to the null response without calling the task.
		if (StringUtils.hasLength(remoteUrl)) {
			String industry = XParamUtils.getString("industry", filters);
			String keyword = XParamUtils.getString("keyword", filters);
			String agency = XParamUtils.getString("agency", filters);
			AdministrativeProcedureResultSet resultSet;
			try {
				// call() runs on this thread, the three filters are passed through as read, and
				// the result is cast to AdministrativeProcedureResultSet.
				resultSet = (AdministrativeProcedureResultSet) new OGateProcedureTask(remoteUrl, industry, keyword, agency).call();
				if (resultSet != null && resultSet.getItems() != null) {
					List<ProcedureItem> procedures = new ArrayList<>();
					for (AdministrativeProcedure och : resultSet.getItems()) {
						// Fields are given in the order the ProcedureItem constructor takes them:
						// id, name, eform uuid, field, department, agency.
						ProcedureItem item = new ProcedureItem(och.getId(), och.getName(), och.getEformUUID(), och.getField(),
								och.getDepartment(), och.getAgency());
						procedures.add(item);
					}
					return new ListWebDataservice(procedures);
				}
			} catch (Exception e) {
				throw new WebOSBOException(e.getMessage(), e);
			}
		}
		return null;
	}

}
