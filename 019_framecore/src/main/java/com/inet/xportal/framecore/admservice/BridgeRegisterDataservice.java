/*
 * Registers the caller's firm with a bridge, then each of its subfirms, and stores the profile ids
 * that come back. The endpoint map is fetched once and reused for every registration. For the
 * firm, and for each subfirm that TaskRequestUtils.subfirmBuilder turns into a FirmProfileModel,
 * bridgeRegister is called with the same headers and serverUrl. Only a SUCCESS status with a
 * non-empty profile id leads to endpoint registration and to saving that id. Every status,
 * successful or not, is put in the returned list.
 */
package com.inet.xportal.framecore.admservice;

import com.inet.xportal.camel.data.DeliveryStatus;
import com.inet.xportal.camel.data.TransactionType;
import com.inet.xportal.camel.dataservice.BridgeBaseAbstraction;
import com.inet.xportal.framecore.util.TaskRequestUtils;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("camelbridgeregister")
@XPortalDataService(roles = { "$bridge" }, description = "Firm register")
@XPortalPageRequest(uri = "camel/bridge/register", inherit = true, result = "json-xstream")
public class BridgeRegisterDataservice extends BridgeBaseAbstraction {

	@Inject
	private SubFirmProfileBO subfirmBO;

	// The result holds the firm's status first, then one status for each subfirm whose builder
	// result was non-null, in query order. For example, three subfirms of which one builds to null
	// give three statuses in all.
	protected WebDataService service(SiteDataModel site, FirmProfileModel firm, Map<String, String> headers, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		DeliveryStatus firmStatus;
		List<DeliveryStatus> result = new ArrayList<DeliveryStatus>();

		logger.debug("Register profile {}: {}", firm.getOrganiId(), firm.getName());

		// to register all endpoints (server)
		Map endpoints = endpointQuery(action);

		String serverUrl = XParamUtils.getString("serverUrl", params);
		firmStatus = bridgeRegister(firm, headers, serverUrl, action);
		result.add(firmStatus);
		// Both a SUCCESS status and a profile id are needed, and a success without an id stores
		// nothing.
		if (TransactionType.SUCCESS.name().equals(firmStatus.getStatus()) && StringUtils.hasLength(firmStatus.getProfileID())) {
			// to register site endpoints
			endpointRegister(firm, endpoints, serverUrl, headers, action);
			logger.debug("Update organID {} with profileID {}!", firm.getOrganiId(), firmStatus.getProfileID());
			// The profile id is saved on both the firm profile and the site record.
			firm.setProfileID(firmStatus.getProfileID());
			profileBO.update(firm.getUuid(), firm);
			site.setProfileID(firmStatus.getProfileID());
			siteBO.update(site.getUuid(), site);
			logger.debug("Register success!");
		}

		// Subfirms are registered whether or not the firm registration succeeded.
		SearchDTO subfirm = subfirmBO.query();
		logger.debug("Load subfirm profile {} to register!", subfirm);
		if (subfirm != null && subfirm.getTotal() > 0) {
			// The items are cast through a raw List to reach them as SubFirmProfile elements.
			for (SubFirmProfile model : (List<SubFirmProfile>) (List) subfirm.getItems()) {
				logger.debug("Register subfirm {}: {}", model.getOrganiId(), model.getName());
				FirmProfileModel model1 = TaskRequestUtils.subfirmBuilder(site, firm, model);
				logger.debug("subfirm builder {}", model1);
				if (model1 != null) {
					DeliveryStatus status1 = bridgeRegister(model1, headers, serverUrl, action);
					result.add(status1);
					if (TransactionType.SUCCESS.name().equals(status1.getStatus()) && StringUtils.hasLength(status1.getProfileID())) {
						// to register subfirm endpoints
						endpointRegister(model1, endpoints, serverUrl, headers, action);
						logger.debug("Subfirm {} register success with profile {}", model1.getOrganiId(), status1.getProfileID());
						// The id is saved on the stored SubFirmProfile and not on model1, because
						// subfirmBO updates the former.
						model.setProfileID(status1.getProfileID());
						subfirmBO.update(model.getUuid(), model);
					}
				}
			}
		}
		return new ListWebDataservice(result);
	}
}
