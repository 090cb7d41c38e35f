package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.StringUUID;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Registers organizations with the Mercury message service configured in
 * cloud-mercury.properties (service.endpoint, service.key, service.secret).
 */
@Named("MercuryRegisterBO")
public class MercuryRegisterBO {

	@Inject
	private CloudMercuryBO mercuryBO;

	/**
	 * A new organization id.
	 */
	public String organIdGenerator() {
		return StringUUID.uniqueToken();
	}

	/**
	 * Posts the organization to "{endpoint}/register" and sets the API key and secret the service
	 * answers on the firm; the caller stores the firm. Throws when no endpoint is configured or
	 * the service does not answer with a key.
	 */
	public void register(FirmInformation firm) throws WebOSBOException {
		String endpoint = mercuryBO.getEndpoint();
		if (!StringUtils.hasLength(endpoint))
			throw new WebOSBOException("Mercury service endpoint is not configured.");
		JSONObject request = new JSONObject();
		request.element("application", mercuryBO.getApplication());
		request.element("organId", firm.getOrganId());
		request.element("name", firm.getOrgName());
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(
					endpoint.endsWith("/") ? endpoint + "register" : endpoint + "/register").openConnection();
			try {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				conn.setRequestProperty("apikey", mercuryBO.getAPIKey());
				conn.setRequestProperty("secret", mercuryBO.getSecret());
				try (OutputStream out = conn.getOutputStream()) {
					out.write(request.toString().getBytes(StandardCharsets.UTF_8));
				}
				String answer;
				try (InputStream in = conn.getInputStream()) {
					answer = IOUtils.toString(in, StandardCharsets.UTF_8);
				}
				JSONObject keys = JSONObject.fromObject(answer);
				if (!StringUtils.hasLength(keys.optString("apikey")))
					throw new WebOSBOException("Mercury service gave no key.");
				firm.setMercuryAPIKey(keys.getString("apikey"));
				firm.setMercurySecret(keys.optString("secret", ""));
			} finally {
				conn.disconnect();
			}
		} catch (WebOSBOException e) {
			throw e;
		} catch (Exception e) {
			throw new WebOSBOException(e);
		}
	}
}
