/*
 * Lists the administrative procedures of one firm. The firm comes from the "firm" filter or, when
 * only "_default" is given, from the first firm found for the current site. A firm without a
 * remote URI is answered from AdministrativeFormBO by keyword; otherwise the remote procedure task
 * is called and its items are mapped. Missing input and unknown firms get marker codes in an
 * IdentityDTO, while remote failures are wrapped in WebOSBOException.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.base.util.StringUtils;
import com.inet.web.ws.onegate.data.ap.AdministrativeProcedure;
import com.inet.web.ws.onegate.data.ap.AdministrativeProcedureResultSet;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.service.web.bo.AdministrativeFirmBO;
import com.inet.xportal.service.web.bo.AdministrativeFormBO;
import com.inet.xportal.service.web.model.AdministrativeFirmModel;
import com.inet.xportal.service.web.model.AdministrativeFormRemoteModel;
import com.inet.xportal.service.web.task.OGateProcedureTask;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * List onegate administrative procedure dataservice
 * 
 */
@Named("ogadtm")
@XPortalDataService(description = "Onegate procedure report service")
@XPortalPageRequest(uri = "og/ogadtm", dispatch = true, result = "json-xstream")
public class OGAdministrativeDataservice extends DataServiceMarker {

	protected static final Logger logger = LoggerFactory.getLogger(OGAdministrativeDataservice.class);

	@Inject
	private AdministrativeFirmBO admtFirmBO;

	@Inject
	private AdministrativeFormBO admtFormBO;

	@Override
	protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> filters) throws WebOSBOException {
		String firm = XParamUtils.getString("firm", filters);
		String defaultfirm = XParamUtils.getString("_default", filters);
		String category = null;
		// With neither parameter present, the reply is the MISSING-FIRM marker and no lookup is
		// made.
		if (!StringUtils.hasLength(firm) && !StringUtils.hasLength(defaultfirm)) {
			return new ObjectWebDataservice(new IdentityDTO("MISSING-FIRM"));
		}

		AdministrativeFirmModel firmModel = null;
		// When only "_default" is set, its value is just a switch: the firm is the first item of
		// the site query, and an empty or null query leaves firmModel null. A non-empty "firm"
		// takes precedence over "_default".
		if (!StringUtils.hasLength(firm) && StringUtils.hasLength(defaultfirm)) {
			SearchDTO<AdministrativeFirmModel> models = admtFirmBO.query(action.getSiteID());
			if (models != null && models.getItems() != null && models.getItems().size() > 0) {
				firmModel = models.getItems().get(0);
			}
		} else if (StringUtils.hasLength(firm)) {
			firmModel = admtFirmBO.load(firm);
		}

		if (firmModel == null) {
			return new ObjectWebDataservice(new IdentityDTO("FIRM-IS-NOT-EXIST"));
		}

		// The firm's uuid is the category. It is the local query key and is also stamped on every
		// remote procedure.
		category = firmModel.getUuid();
		String keyword = XParamUtils.getString("keyword", filters);
		if (!StringUtils.hasLength(firmModel.getRemoteURI())) {
			return new ObjectWebDataservice(admtFormBO.query(category, keyword));
		}

		String industry = XParamUtils.getString("industry", filters);
		String agency = XParamUtils.getString("agency", filters);
		AdministrativeProcedureResultSet resultSet;
		try {
			// call() runs the task on this thread, and its result is cast to the result set. A
			// different return type therefore surfaces as a ClassCastException that is wrapped
			// below.
			resultSet = (AdministrativeProcedureResultSet) new OGateProcedureTask(firmModel.getRemoteURI(), industry, keyword, agency).call();
			if (resultSet != null && resultSet.getItems() != null) {
				List<AdministrativeFormRemoteModel> procedures = new ArrayList<>();
				for (AdministrativeProcedure procedure : resultSet.getItems()) {
					// Each id is turned into text with String.valueOf. SearchDTO's total is the
					// list size, so three remote items give a total of 3.
					procedures.add(new AdministrativeFormRemoteModel(String.valueOf(procedure.getId()), category, procedure.getName(),
							procedure.getDepartment(), procedure.getField(), procedure.getEformUUID(), procedure.getAgency()));
				}
				return new ObjectWebDataservice(new SearchDTO<AdministrativeFormRemoteModel>(procedures, procedures.size()));
			}
		} catch (Exception e) {
			throw new WebOSBOException(e.getMessage(), e);
		}
		// This is reached when the remote call yields no result set or no items, so the response
		// is null rather than an empty SearchDTO.
		return null;
	}

}
