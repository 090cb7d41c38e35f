/*
 * Replaces a module's logo with an uploaded file, then has the logo reloaded. The request handler
 * stores the first uploaded file through ResourceImageBO. It builds a UUIDMessage with the module
 * uuid and site and passes it to this instance's broadcast method. It also hands the same message
 * to MessageBroadcaster under the name "modulelogoupdate". broadcast is the receiving side: it
 * reloads the module and makes the site profile handler load the logo picture.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.ModuleBO;
import com.inet.xportal.nosql.web.bo.ResourceImageBO;
import com.inet.xportal.nosql.web.model.ModuleDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.data.UUIDMessage;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.DefaultModuleProfileHandler;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("modulelogoupdate")
@XPortalDataService(roles="$firm_admin", description="Module service")
@XPortalPageRequest(uri="system/module/logoupdate", action="com.inet.xportal.web.action.FileUploadAction", result="json-xstream")
public class ModuleLogoUpdateDataservice extends DataServiceMarker implements BroadcastInvoke {
	
	private static final Logger logger = LoggerFactory.getLogger(ModuleLogoUpdateDataservice.class);
	
	@Inject
	private ModuleBO moduleBO;
	
	@Inject
	private ResourceImageBO resourceBO;

	/**
	 * Throws "Bad request!" for a missing or empty module name, an unknown module, or an upload
	 * with no files. Only the first file and its content type are used, and the action must be a
	 * FileUploadAction.
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String moduleName = XParamUtils.getString("module", params);
		if (!StringUtils.hasLength(moduleName)) {
			logger.error("Module name is required!");
			throw new WebOSBOException("Bad request!");
		}
		ModuleDataModel module = moduleBO.loadByName(moduleName);
		if (module == null) {
			logger.error("Module {} is not found!", moduleName);
			throw new WebOSBOException("Bad request!");
		}
		FileUploadAction uploadAction = (FileUploadAction) action;
		if (CollectionUtils.isEmpty(uploadAction.getFileUpload())) {
			logger.error("File is required");
			throw new WebOSBOException("Bad request!");
		}
		File file = uploadAction.getFileUpload().get(0);
		String contentType = uploadAction.getFileType(0);
		// getLogoName returns two names. Index 1 and then index 0 are passed to addLogo, and index
		// 0 is the one that broadcast reloads.
		String[] logoName = DefaultModuleProfileHandler.getLogoName(action.getSiteID(), moduleName);
		this.resourceBO.addLogo(action.getSiteID(), moduleName, logoName[1], logoName[0], contentType, file);
		UUIDMessage message = new UUIDMessage(module.getUuid(), action.getSiteID());
		// The local call refreshes this instance directly before the message is handed to the
		// cluster broadcaster. The response is the module as loaded before the upload.
		this.broadcast(message);
		MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage("modulelogoupdate", ModuleLogoUpdateDataservice.class, message));
		return new ObjectWebDataservice(module);
	}

	@Override
	public void broadcast(Object message) {
		if ((message instanceof UUIDMessage)) {
			UUIDMessage obj = (UUIDMessage) message;
			ModuleDataModel module = this.moduleBO.load(obj.getUuid());
			if (module != null) {
				DefaultModuleProfileHandler profileHandler = (DefaultModuleProfileHandler) ConfigureLoader.INSTANCE
						.ini().getSiteHandler().getProfileHandler();
				String[] logoName = DefaultModuleProfileHandler.getLogoName(obj.getSite(), module.getName());
				profileHandler.pictureLoad(obj.getSite(), module.getName(), logoName[0]);
			}
		}
	}
}
