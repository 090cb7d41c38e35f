/*
 * Reports the document format that ODFUtil associates with the MIME type from the mimetype
 * parameter and returns it as JSON. When the parameter is missing or empty, the spreadsheet type
 * is used instead.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.common.utils.ODFUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("systemodfformat")
@XPortalDataService(description = "ODF format service")
@XPortalPageRequest(uri = "system/odfformat", inherit = true, result = "json-xstream")
public class ODTFormatTestDataservice extends DataServiceMarker {

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String media = XParamUtils.getString("mimetype", params);
		if (!StringUtils.hasLength(media)) {
			// The default is the Office Open XML spreadsheet MIME type, so a request with no
			// parameter still yields a format.
			media = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
		}
		return new ObjectWebDataservice(ODFUtil.getDocumentFormatByMedia(media));
	}

}
