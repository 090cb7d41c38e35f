/*
 * Serves the signed-in caller's own login history as paged JSON to holders of the $sub_admin role.
 * Through userLogin, it also supplies per-firm last-login data for aggregation. Both paths read
 * from UserLoginRequestBO.
 */
package com.inet.xportal.analysis.web.cmmservice;

import com.inet.xportal.analysis.web.bo.UserLoginRequestBO;
import com.inet.xportal.analysis.web.model.UserLoginRequest;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.util.MapReduceUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.ConvergeAnnotation;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;

/**
 * login report dataservice
 *
 */
@Named("analysisfirmloginreport")
@XPortalDataService(roles = {"$sub_admin"}, description = "Web Request Hit service")
@XPortalPageRequest(uri="analysis/firmlogin/report", inherit=true, result="json-xstream")
public class FirmUserLoginReportDataservice extends DataServiceMarker {

	@Inject
	private UserLoginRequestBO  requestBO;
	
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params)
			throws WebOSBOException {
		// Page defaults to 0 and size to 20. loginReport takes a row offset, so page 3 with size
		// 20 starts at row 60. A null result is replaced by an empty SearchDTO, so the response
		// object is never null.
		int page= getPageNumber(params, 0);
		int limit = getPageSize(params, 20);
		SearchDTO<UserLoginRequest> data = requestBO.loginReport(SecurityUtil.getPrincipal(), page*limit, limit);
		if(data==null) {
			data = new SearchDTO<UserLoginRequest>();
		}
		return new ObjectWebDataservice(data);
	}

	@ConvergeAnnotation(master=true)
	public JSONObject userLogin(String webContext, Map<String, Object> extraParam) {
		JSONObject result = new JSONObject();
		Map<String, Long> lastLogins = requestBO.firmLastLogin(webContext);
		// totalAccount is the number of distinct usernames that have a login in this webContext.
		MapReduceUtil.mapKeyValue(result, "totalAccount", lastLogins!=null? lastLogins.size():0);
		// Per-user items are added only when extra parameters are supplied. Each item uses the
		// username as mapkey, is tagged FirmAccountBO and carries that user's latest requestTime.
		if(!CollectionUtils.isEmpty(extraParam)) {
			List<JSONObject> items=new ArrayList<>();
			for(String key : lastLogins.keySet()) {
				JSONObject item = new JSONObject();
				item.put("mapkey", key);
				item.put("maptype", "FirmAccountBO");
				item.put("requestTime", lastLogins.get(key));
				items.add(item);
			}
			MapReduceUtil.mapListItems(result, items);
		}
		return result; 
	}
}
