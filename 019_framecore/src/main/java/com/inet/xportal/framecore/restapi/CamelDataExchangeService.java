/*
 * Exposes POST /transfer/expway, which receives a multipart upload and passes its single file to
 * EdXmlUtil.edXMLParser with the organization register and exchange service chosen by form fields.
 * It starts from the register of the site's own firm. When the ORGANIZATION-ID field names a
 * different organ, it switches to that organ's sub-firm register. The PACKAGE-TRANSFER-FACTORY
 * field selects an entry in EndpointTransferManager, whose bean name and class fetch the
 * DataExchangeService from the web context cache. Each failed check logs a warning and returns the
 * literal "FAIL". Otherwise the parser's result is the response body.
 */
package com.inet.xportal.framecore.restapi;

import com.inet.xportal.camel.annotation.CamelTransfer;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.cache.EndpointTransferManager;
import com.inet.xportal.framecore.data.EndpointTransfer;
import com.inet.xportal.framecore.transfer.DataExchangeService;
import com.inet.xportal.framecore.util.EdXmlUtil;
import com.inet.xportal.framecore.util.TaskRequestUtils;
import com.inet.xportal.module.web.bo.FirmProfileBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.annotation.XPortalRESTfulRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.FileInfoDTO;
import com.inet.xportal.web.interfaces.RESTfulServiceMarker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 資料交換接收服務
 */
@Path("/transfer")
@CamelTransfer(url="expway", factory = "EXPWAY-FRAME-FACTORY")
@XPortalRESTfulRequest(secure="$bridge")
public class CamelDataExchangeService extends RESTfulServiceMarker {
	private static final Logger logger = LoggerFactory.getLogger(CamelDataExchangeService.class);

	/**
	 * Looks up the site firm's profile, which gives the default register.
	 */
	@Inject
	private FirmProfileBO profileBO;
	/**
	 * Resolves a sub-firm when the message names another organization.
	 */
	@Inject
	private SubFirmProfileBO subfirmBO;
	@Inject
	private SiteBO siteBO;
	
	/**
	 * 接收交換資料並交由端點服務處理
	 * @param input 上傳內容
	 * @return 處理結果，失敗時為 FAIL
	 */
	@POST
	@Path("/expway")
	@Consumes("multipart/form-data")
	@Produces("application/json")
	public String transfer(MultipartFormDataInput input) {
		logger.debug("Receive content.");
		SiteDataModel site = siteBO.load(getSiteID());
		logger.debug("firmContext {} and cloudDomain {}", site.getFirmContext(), site.getCloudDomain());
		// The null third argument means no sub-firm, so this is the register of the site's main
		// firm.
		FirmRegisterDTO register = TaskRequestUtils.loadFirmRegister(site, profileBO.loadByDomain(site.getFirmContext(), site.getCloudDomain()), null);
		Map<String, String> values = new HashMap<>();
		// Saves uploaded files under the upload directory and fills values with the form's text
		// fields. The raw Map cast lets the String map be passed as the parser's field map.
		List<FileInfoDTO> infoList = uploadParser(input, getUploadSaveDir(), (Map) values);
		// Exactly one file and at least one field are required. For example, an upload with two
		// files returns FAIL even when every field is valid.
		if (CollectionUtils.isEmpty(infoList) || CollectionUtils.isEmpty(values) || infoList.size() > 1) {
			logger.warn("Content transfer is fail!");
			return "FAIL";
		}
		String organID = values.get("ORGANIZATION-ID");
		logger.debug("organID {}", organID);
		if (!StringUtils.hasLength(organID)) {
			logger.warn("No organization is found!");
			return "FAIL";
		}
		// Any organ other than the site firm's must be a known sub-firm. Its register then
		// replaces the default one for parsing.
		if (!register.getOrganiId().equals(organID)) {
			SubFirmProfile subfirm = subfirmBO.loadByOrganId(organID);
			if (subfirm == null) {
				logger.warn("Organization {} is not matched!", organID);
				return "FAIL";
			}
			register = TaskRequestUtils.loadFirmRegister(subfirm);
		}
		// A missing key and an empty value both end here with the same warning, because the key
		// check is followed by a length check.
		if (!values.containsKey("PACKAGE-TRANSFER-FACTORY")) {
			logger.warn("No endpoint transfer factory found!");
			return "FAIL";
		}
		String factoryName = values.get("PACKAGE-TRANSFER-FACTORY");
		if (!StringUtils.hasLength(factoryName)) {
			logger.warn("No endpoint transfer factory found!");
			return "FAIL";
		}
		logger.debug("Endpoint factory from message : {}", factoryName);
		// The factory name must be registered with the endpoint manager before its bean can be
		// resolved.
		if (!EndpointTransferManager.INSTANCE.endpoint().contains(factoryName)) {
			logger.warn("No endpoint transfer factory {} implemented!", factoryName);
			return "FAIL";
		}
		EndpointTransfer etransf = EndpointTransferManager.INSTANCE.endpoint().getItem(factoryName);
		// The bean is fetched by both its registered name and its class.
		DataExchangeService transfer = WebContext.INSTANCE.cache().getBean(etransf.getBeanName(), etransf.getBeanClazz());
		if (transfer == null) {
			logger.warn("Endpoint service {} is fail!", etransf.getBeanName());
			return "FAIL";
		}

		// Passes the only uploaded file and this class's logger to the parser.
		return EdXmlUtil.edXMLParser(register, transfer, infoList.get(0).getFile(), logger);
	}
}
