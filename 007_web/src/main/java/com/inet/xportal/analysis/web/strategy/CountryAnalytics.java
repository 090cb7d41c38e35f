/*
 * Builds a location statistic from the country code, city and coordinates of a request-analysis
 * message and stores it through the country statistics business object. The base class saves it
 * only when matched returns one.
 */
package com.inet.xportal.analysis.web.strategy;

import com.inet.xportal.analysis.web.bo.CountryStatiticsBO;
import com.inet.xportal.analysis.web.model.CountryStatitics;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.message.RequestAnalysisMessage;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("CountryAnalytics")
public class CountryAnalytics extends StatiticsAbstraction<CountryStatitics> {
	@Override
	protected CountryStatitics matched(RequestAnalysisMessage message) {
		// The country code alone decides the match; city, latitude and longitude are copied as
		// given and may be null.
		if (StringUtils.hasLength(message.getCountryCode())) {
			CountryStatitics statitics = new CountryStatitics();
			statitics.setCountry(message.getCountryCode());
			statitics.setCity(message.getCity());
			statitics.setLatitude(message.getLatitude());
			statitics.setLongitude(message.getLongitude());
			return statitics;
		}
		return null;
	}

	@Override
	protected void save(CountryStatitics statitics) {
		WebContext.INSTANCE.cache().getBean(CountryStatiticsBO.class)
				.add(statitics);
	}

}
