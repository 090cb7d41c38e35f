/*
 * Report service that returns a sub firm as JSON together with its community calendar entries for
 * one week. It takes the firm object from the subfirm parameter and the year and week from the
 * request.
 */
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
 * The community calendar report of one week
 * 
 * Parameters: year and week, current ones if missed<br>
 *
 */
@Named("CommunityCalendarService")
public class CommunityCalendarService implements ReportService
{

	@Inject
	private CalElementBO elementBO;

	/**
	 * Returns the sub firm as JSON with the week items and their total
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object invoke(Map<String, Object> params) throws WebOSBOException
	{
		// Without a subfirm entry the result is an empty JSON object, with no items or total keys.
		CalFirmDTO subfirm = (CalFirmDTO) params.get("subfirm");

		if (subfirm == null)
		{
			return new JSONObject();
		}

		JSONObject subfirmJSON = JSONObject.fromObject(subfirm);

		// A missing year or week falls back to ymwd() index 0 or 2.
		int ymwd[] = CalElementUtil.ymwd();
		int year = XParamUtils.getInteger("year", params, ymwd[0]);
		int week = XParamUtils.getInteger("week", params, ymwd[2]);

		// The firm's week-starts-on-Monday flag is passed through to the week lookup.
		SearchDTO search = elementBO.weekCommunity(subfirm.getFirmUUID(), year, week, subfirm.isWeekOnMonday());

		// Once a firm is present, items and total are always set: a null search gives an empty
		// list and 0.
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
