/*
 * Builds page-hit statistics for the analysis/page/statitics request, grouped by page. It also
 * turns the browser, platform, country, city and username request parameters into a filter map for
 * its base class.
 */
package com.inet.xportal.analysis.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("analysiswebpagestats")
@XPortalDataService(roles = { "$analysis_admin" }, description = "Web Request Hit service")
@XPortalPageRequest(uri = "analysis/page/statitics", result = "json-xstream")
public class PageStatiticsDataservice extends PageStatiticsAbstraction {

    @Override
    protected String groupBy() {
        // The grouping key handed to the inherited analytics call for this request.
        return "page";
    }

    @Override
    protected Map<String, Object> filter(AbstractBaseAction action, Map<String, Object> param) {
        // Only parameters with a non-empty value are copied, so a blank browser or platform adds
        // no key at all.
        Map<String, Object> result = new HashMap<String, Object>();
        String t = XParamUtils.getString("browser", param);
        if (StringUtils.hasLength(t)) {
            result.put("browser", t);
        }
        t = XParamUtils.getString("platform", param);
        if (StringUtils.hasLength(t)) {
            result.put("platform", t);
        }
        // City is read only inside the country branch: country=X with city=Y gives both keys,
        // while a city sent without a country is dropped.
        t = XParamUtils.getString("country", param);
        if (StringUtils.hasLength(t)) {
            result.put("country", t);
            t = XParamUtils.getString("city", param);
            if (StringUtils.hasLength(t)) {
                result.put("city", t);
            }
        }
        // Username is independent of the location keys and is kept whenever it has a value.
        t = XParamUtils.getString("username", param);
        if (StringUtils.hasLength(t)) {
            result.put("username", t);
        }
        // An empty map becomes null, so the caller gets null rather than an empty filter when no
        // parameter was set.
        return CollectionUtils.isEmpty(result) ? null : result;
    }

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
        return analytics(action, param);
    }
}
