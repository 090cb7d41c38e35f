/*
 * Forwards uploaded files and the request parameters to the unified push server's document share
 * endpoint as a multipart POST, and returns the server's reply as a JSON string. The request
 * carries the current user's API key pair from the base class. When there is no key pair or no
 * uploaded files, the reply is an empty JSON object.
 */
package com.inet.xportal.unifiedpush.dataservice;

import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.RestEasy3Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Named;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.shiro.util.CollectionUtils;

@Named("unifiedpushdocumentshare")
@XPortalDataService(roles = "$firm_user", description = "Unified push service")
@XPortalPageRequest(uri = "unifiedpush/document/share", action = "com.inet.xportal.web.action.FileUploadAction", result = "json-string")
public class DocumentShareDataservice extends AbstractDataServiceMarker {

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		logger.debug("Document share...");
		ClientPairKey apikey = this.loadApiKey();
		if (apikey != null) {
			Map<String, String> searchParams = new HashMap<>();
			// Every non-null parameter is converted with toString, and null values are dropped
			// rather than sent.
			for (String key : params.keySet()) {
				Object val = params.get(key);
				if (val != null) {
					searchParams.put(key, val.toString());
				}
			}
			// These are put after the copy, so a caller-supplied _apikey or _seckey parameter is
			// overwritten by the stored pair.
			searchParams.put("_apikey", apikey.getApikey());
			searchParams.put("_seckey", apikey.getSecretkey());
			logger.debug("Get Unified path {}", pushBO.getUnifiedServer());
			String servicePath = pushBO.getUnifiedServer();
			// Joins the base and the endpoint with exactly one slash: a base ending in / gets
			// service/document/share appended, and any other base gets /service/document/share.
			if (servicePath.endsWith("/")) {
				servicePath += "service/document/share";
			} else {
				servicePath += "/service/document/share";
			}
			logger.debug("Request to server: {}", servicePath);

			// The page request annotation binds this service to FileUploadAction, and the cast
			// relies on that binding.
			FileUploadAction upload = (FileUploadAction) action;
			if (!CollectionUtils.isEmpty(upload.getFileUpload())) {
				MultipartEntityBuilder multiPart = MultipartEntityBuilder.create();
				Map<String, File> files = new HashMap<>();
				// Files and names are paired by index. Null, missing or zero-length files are
				// skipped, and a later file with the same name replaces an earlier one in the map.
				for (int i = 0; i < upload.getFileUpload().size(); i++) {
					File f = upload.getFileUpload().get(i);
					if (f != null && f.exists() && f.length() > 0L) {
						files.put(upload.getFileUploadName().get(i), f);
					}
				}
				// Even if every file was skipped, the request is still posted, with an empty file
				// map.
				String value = RestEasy3Util.postMultiPart(servicePath, multiPart, files, searchParams);
				logger.debug("Value :{}", value);
				return new ObjectWebDataservice(value);
			}
		}

		return new ObjectWebDataservice("{}");
	}

}
