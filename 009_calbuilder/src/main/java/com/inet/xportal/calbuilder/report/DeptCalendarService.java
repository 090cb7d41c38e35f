package com.inet.xportal.calbuilder.report;

import com.inet.xportal.calbuilder.bo.CalElementBO;
import com.inet.xportal.calbuilder.data.CalFirmDTO;
import com.inet.xportal.calbuilder.util.CalElementUtil;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.report.ReportService;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

/**
 * The department calendar report
 * 
 * Parameters: department, year, from, to, day and week<br>
 * 
 * <li>A range given by 'from' (and 'to') is taken first, then 'day', then 'week'
 * <li>Parameter of 'year' is optional, if missed using current year.
 *
 */
@Named("DeptCalendarService")
public class DeptCalendarService implements ReportService
{

	@Inject
	private CalElementBO elementBO;

	/**
	 * The kernel of dataservice
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object invoke(Map<String, Object> params) throws WebOSBOException
	{
		// A missing subfirm gives an empty JSON object with neither "items" nor "total".
		CalFirmDTO subfirm = (CalFirmDTO) params.get("subfirm");

		if (subfirm == null)
		{
			return new JSONObject();
		}

		JSONObject subfirmJSON = JSONObject.fromObject(subfirm);

		SearchDTO search = null;

		int ymwd[] = CalElementUtil.ymwd();
		int year = XParamUtils.getInteger("year", params, ymwd[0]);
		// -1 means "not given", so an explicit from=-1 is treated the same as a missing "from".
		int from = XParamUtils.getInteger("from", params, -1);
		String department = XParamUtils.getString("department", params);

		// Precedence is from, then day, then week. Once "from" is set, "day" and "week" are
		// ignored.
		if (from != -1)
		{
			// Without "to", the range ends at ymwd[3].
			int to = XParamUtils.getInteger("to", params, ymwd[3]);

			search = elementBO.rangeFirm(subfirm.getFirmUUID(), department, "", year, from, to, 1);
		}
		else
		{
			// Uses the same -1 sentinel as "from". The week query runs only when neither "from"
			// nor "day" is given.
			int day = XParamUtils.getInteger("day", params, -1);
			//No day given, take the week
			if (day == -1)
			{
				int week = XParamUtils.getInteger("week", params, ymwd[2]);
				search = elementBO.weekFirm(subfirm.getFirmUUID(), department, "", year, week,
						subfirm.isWeekOnMonday(), 1);
			}
			else
			{
				search = elementBO.dayFirm(subfirm.getFirmUUID(), department, "", year, day, 1);
			}
		}

		// Both keys are always set. A null search gives an empty list and 0.
		if (search != null)
		{
			subfirmJSON.put("items", search.getItems());
			subfirmJSON.put("total", search.getTotal());
		}
		else
		{
			subfirmJSON.put("items", new ArrayList<Object>());
			subfirmJSON.put("total", 0);
		}

		return subfirmJSON;
	}

}
