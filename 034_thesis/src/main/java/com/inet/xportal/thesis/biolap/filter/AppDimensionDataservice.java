/*
 * Builds a filter list from the firm's configured applications, with one entry per application
 * pattern. This lets a client offer applications as a filter dimension without running an OLAP
 * query.
 */
package com.inet.xportal.thesis.biolap.filter;

import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.thesis.biolap.data.FilterValue;
import com.inet.xportal.thesis.biolap.dataservice.DimensionFilterAbstraction;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

@Named("appdimensionfilter")
@XPortalDataService(description = "App Dimension service")
@XPortalPageRequest(uri = "appdimension/filter", inherit = true, expose = 2, result = "json-xstream")
public class AppDimensionDataservice extends DimensionFilterAbstraction {

	@Override
	protected List<FilterValue> filterDimension(SiteDataModel data, SubFirmProfile firm, AbstractBaseAction action,
			Map<String, Object> param) throws WebOSBOException {
		List<FilterValue> list = new ArrayList<>();
		// The firm prefix comes from the site data and the firm profile, so sub-firms get their
		// own application list.
		final List<ApplicationDTO> appList = ConfigureLoader.INSTANCE.serviceContext()
				.application(FirmServiceUtil.getFirmPrefix(data, firm), "");
		// A null or empty application list gives an empty result, not an error.
		if (!CollectionUtils.isEmpty(appList)) {
			for (ApplicationDTO app : appList) {
				FilterValue dto = new FilterValue();
				dto.setValue(app.getPattern());
				// Every pattern gets a fixed count of 1 because no records are counted here.
				dto.setCount(1);
				list.add(dto);
			}
		}
		return list;
	}

}
