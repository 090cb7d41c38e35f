/*
 * Builds a receipt number for a new record in the caller's organization. It reads the department's
 * receipt pattern and counter reset mode, then asks RecordProcessBO for the counters since the
 * reset point. Those counters and the current date and time parts go into a variable map, and the
 * pattern is evaluated as an expression over that map. The result is returned as JSON, or an empty
 * string when evaluation throws.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.expressway.util.DateUtils;
import com.inet.xportal.framecore.bo.DeptAdditionalBO;
import com.inet.xportal.framecore.bo.RecordProcessBO;
import com.inet.xportal.framecore.model.DeptAdditional;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.ExpressionUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * generate the Receipt Number
 * 
 */
@Named(value = "onegatedeptrecordreceiverno")
@XPortalDataService(roles = "$receiver", description = "Record service")
@XPortalPageRequest(uri = "onegate/deptrecord/receiverno", inherit = true, result = "json-xstream")
public class DeptRecordReceiverNoDataservice extends DeptBaseAbstraction {
	@Inject
	private DeptAdditionalBO deptBO;
	@Inject
	private RecordProcessBO recordBO;

	@Override
	protected WebDataService service(FirmRegisterDTO firmRegisterDTO,
			FirmProfileModel firmProfileModel,
			SubFirmProfile subFirmProfileModel,
			AbstractBaseAction webOSAbstractAction, Map<String, Object> values)
			throws WebOSBOException {
		Map<String, Object> valuse = new HashMap<String, Object>();
		Calendar calendar = Calendar.getInstance();
		DeptAdditional dept = deptBO.loadAddOrganId(firmRegisterDTO
				.getOrganiId());
		String receiptPattern = dept.getReceiptPattern();
		// A missing or empty pattern falls back to a default that joins year, month, day and the
		// record counter. Any stored pattern must be a valid expression body, because "return " is
		// put in front of it below.
		if (!StringUtils.hasLength(receiptPattern)) {
			receiptPattern = "year + '/' + month + '/' + day + '-' + recordNo";
		}
		// Chooses the moment from which the counters restart. Reset flag 0 uses DateUtils.getDate
		// of now, 1 uses the first date returned by getDayMonth for now, and any other value uses
		// beginOfYear of the current year; the chosen date is passed on as milliseconds.
		long resetDate = (dept.getResetFlag() == 0) ? DateUtils.getDate(
				calendar.getTime()).getTime()
				: (dept.getResetFlag() == 1) ? DateUtils.getDayMonth(
						calendar.getTime())[0].getTime() : DateUtils
						.beginOfYear(calendar.get(Calendar.YEAR)).getTime();

		String industry = XParamUtils.getString("industry", values);
		String procedure = XParamUtils.getString("procedure", values);
		
		List<String> graphProcess = graphProcessEnabled(firmProfileModel,
				subFirmProfileModel, webOSAbstractAction, values);
		// The graph list from the base class is passed unchanged, together with the optional
		// industry and procedure parameters.
		long[] recordNumbers = recordBO.recordNumber(
				firmRegisterDTO.getOrganiId(), resetDate, industry, procedure,
				graphProcess);
		// Counters are exposed only when at least three values come back, read in the order
		// record, industry, procedure. Otherwise recordNo and the other counters are absent, and a
		// pattern that uses them can fail to evaluate and yield an empty string.
		if(recordNumbers!=null &&recordNumbers.length>2){

			valuse.put("recordNo", recordNumbers[0]);
			valuse.put("industryNo", recordNumbers[1]);
			valuse.put("procedureNo", recordNumbers[2]);
		}
		// industry and procedure are added only when non-empty, so a pattern can use them only
		// when the request supplied them.
		if (StringUtils.hasLength(industry)) {
			valuse.put("industry", industry);
		}
		if (StringUtils.hasLength(procedure)) {
			valuse.put("procedure", procedure);

		}
		valuse.put("year", calendar.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, so adding one turns January from 0 into 1.
		valuse.put("month", calendar.get(Calendar.MONTH) + 1);
		valuse.put("day", calendar.get(Calendar.DAY_OF_MONTH));
		// Calendar.HOUR_OF_DAY is the 24-hour field, running from 0 to 23.
		valuse.put("hour", calendar.get(Calendar.HOUR_OF_DAY));
		valuse.put("minute", calendar.get(Calendar.MINUTE));
		
		// Evaluate the Value
		Object obj = null;
		try {
			obj = ExpressionUtil.eval("return " + receiptPattern, valuse);
		} catch (final Throwable exc) {
			// Any Throwable from evaluation, including a malformed pattern, is swallowed, and the
			// service answers with an empty string instead of failing.
			obj = "";
		}
		return new ObjectWebDataservice(obj);
	}

}
