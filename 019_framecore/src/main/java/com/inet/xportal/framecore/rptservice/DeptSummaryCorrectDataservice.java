/*
 * Registers an endpoint under "onegate/summarycorrect" that only the "$xgate_admin" role may call.
 * Its service reads a from/to window from the parameters and answers with an IdentityDTO.
 */
package com.inet.xportal.framecore.rptservice;

import com.inet.xportal.framecore.bo.ReportSummaryBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Calendar;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("onegatesummarycorrect")
@XPortalDataService(description = "Correct report service", roles = { "$xgate_admin" })
@XPortalPageRequest(uri = "onegate/summarycorrect", inherit = true, result = "json-xstream")
public class DeptSummaryCorrectDataservice extends DataServiceMarker {

	@Inject
	private ReportSummaryBO reportBO;

	// Takes only the action and parameters, with no organization or profile arguments.
	protected WebDataService service(AbstractBaseAction action,
			Map<String, Object> parameters) throws WebOSBOException {
		Calendar now = Calendar.getInstance();
		long to = XParamUtils.getLong("to", parameters, now.getTimeInMillis());
		// Only the day of month is reset, not the time fields. So the default "from" keeps the
		// current time of day: a call on the 20th at 14:30 gives a default of the 1st at 14:30.
		now.set(Calendar.DAY_OF_MONTH, 1);
		long from = XParamUtils.getLong("from", parameters, now.getTimeInMillis());

		return new ObjectWebDataservice(new IdentityDTO(""));
	}

}
