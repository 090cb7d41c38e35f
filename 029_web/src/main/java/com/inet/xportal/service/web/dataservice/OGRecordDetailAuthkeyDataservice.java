/*
 * Returns a remote record's full flow only to a caller who presents that record's auth key. The
 * page request binds the input into a RecordAuthKeyModel carrying firm, id and authkey. The firm
 * is loaded to get its remote URI, and OGateRecordDetailTask fetches the flow by id. The flow is
 * returned only when the supplied key equals the key on its receiving record. Refusals are
 * IdentityDTO values: "MISSING AUTHKEY", "FIRM IS NOT EXIST", or "false".
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.base.util.StringUtils;
import com.inet.web.ws.onegate.data.rr.ReceivingRecordFlow;
import com.inet.xportal.service.web.bo.AdministrativeFirmBO;
import com.inet.xportal.service.web.model.AdministrativeFirmModel;
import com.inet.xportal.service.web.model.RecordAuthKeyModel;
import com.inet.xportal.service.web.task.OGateRecordDetailTask;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("ogrdetailauthkey")
@XPortalDataService(description = "Onegate record detail with key service")
@XPortalPageRequest(uri = "og/detailauthkey", dispatch = true, result = "json-xstream", model = "com.inet.xportal.service.web.model.RecordAuthKeyModel")
public class OGRecordDetailAuthkeyDataservice extends AbstractFirmDataservice {
	@Inject
	private AdministrativeFirmBO firmBO;

	@Override
	protected WebDataService service(AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		Object model = action.getModel();
		// Any other model type skips straight to the "false" answer at the end.
		if (model instanceof RecordAuthKeyModel) {
			RecordAuthKeyModel authKeyModel = (RecordAuthKeyModel) model;
			if (StringUtils.hasLength(authKeyModel.getAuthkey())) {
				AdministrativeFirmModel firmModel = this.firmBO
						.load(authKeyModel.getFirm());
				// A firm without a remote URI is treated as absent, since there is no service to
				// fetch from.
				if (firmModel == null
						|| !StringUtils.hasLength(firmModel.getRemoteURI())) {
					return new ObjectWebDataservice(new IdentityDTO(
							"FIRM IS NOT EXIST"));
				}
				try {
					ReceivingRecordFlow result = new OGateRecordDetailTask(
							firmModel.getRemoteURI(), authKeyModel.getId())
							.call();
					// The supplied key is the receiver of equals, so a record whose own key is
					// null simply fails the match.
					if (result != null
							&& authKeyModel.getAuthkey().equals(
									result.getReceivingRecord().getAuthKey())) {
						return new ObjectWebDataservice(result);
					}
				} catch (Exception e) {
					throw new WebOSBOException(
							"Could not load details of record.", e);
				}
			} else {
				return new ObjectWebDataservice(new IdentityDTO(
						"MISSING AUTHKEY"));
			}
		}
		// Reached on a key mismatch, a null fetch result, or a model that is not a
		// RecordAuthKeyModel.
		return new ObjectWebDataservice(new IdentityDTO(Boolean.FALSE
				.toString()));
	}
}
