/*
 * Loads the form, request data and attachments for a one-gate request. When an additionalID
 * parameter names a stored additional package, its data takes precedence. Each of the three
 * overrides calls loadAdditionalPackage on its own, so the package is reloaded for every one. Any
 * miss falls back to the inherited firm task request behaviour.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.ProdTaskUIMapBO;
import com.inet.xportal.framecore.model.ProdTaskUIMap;
import com.inet.xportal.framecore.util.PackageUtil;
import com.inet.xportal.framecore.util.TaskRequestUtils;
import com.inet.xportal.itask.bizdataservice.FirmTaskRequestAbstraction;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.data.FileAttachment;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.module.web.bo.FirmProfileBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * One gate process request load procedure 
 *
 */
@Named("onegateprocessrequest")
@XPortalDataService(roles = "$receiver", description = "Ticket service")
@XPortalPageRequest(uri ="onegate/process/request", inherit = true, result = "json-xstream")
public class DeptTicketLoadDataservice extends FirmTaskRequestAbstraction {
	
	@Inject
	private AdditionalPackageBO packageBO;
	
	/**
	 * Resolves the firm register from the site's firm context, cloud domain and sub-profile. It
	 * then loads the named package within that register's organization. It returns null when no
	 * additionalID is given.
	 */
	private AdditionalPackage loadAdditionalPackage(SiteDataModel siteModel,SubFirmProfile profile,
			AbstractBaseAction action,Map<String, Object> validParamMap) throws WebOSBOException {
		String addID = XParamUtils.getString("additionalID", validParamMap);
		if(StringUtils.hasLength(addID)){
			FirmProfileBO profileBO = WebContext.INSTANCE.cache().getBean(FirmProfileBO.class);
			FirmRegisterDTO register = TaskRequestUtils.loadFirmRegister(siteModel,
					profileBO.loadByDomain(siteModel.getFirmContext(), siteModel.getCloudDomain()), profile);
			return packageBO.loadByOrganId(addID, register.getOrganiId());
		}
		return null;
	}

	@Override
	protected TaskUIForm loadFormUI(SiteDataModel siteModel, SubFirmProfile profile, List<String> errMessage,
			AbstractBaseAction action, Map<String, Object> validParamMap) throws WebOSBOException {
		AdditionalPackage appkg = loadAdditionalPackage(siteModel, profile, action, validParamMap);
		if(appkg != null){
			// The form is chosen from the package's procedure through the procedure-to-UI map of
			// the package's organization.
			String procedureID = PackageUtil.getProcedureID(appkg.getRequestData());
			if(StringUtils.hasLength(procedureID)){
				ProdTaskUIMapBO taskUIMapBO = WebContext.INSTANCE.cache().getBean(ProdTaskUIMapBO.class);
				ProdTaskUIMap taskUIMap = taskUIMapBO.loadByProcedure(appkg.getOrganId(), procedureID);
				if(taskUIMap != null){
					TaskUIForm result = uiformBO.load(taskUIMap.getTaskUI());
					if(result != null){
						return result;
					}
				}
			}
		}
		// Reached when there is no package, no procedure ID, no UI mapping, or no stored form for
		// the mapped UI.
		return super.loadFormUI(siteModel, profile, errMessage, action, validParamMap);
	}

	@Override
	protected JSONObject LoadRequestData(SiteDataModel siteModel, SubFirmProfile profile, TaskUIForm task,
			AbstractBaseAction action, Map<String, Object> validParamMap) throws WebOSBOException {
		AdditionalPackage appkg = loadAdditionalPackage(siteModel, profile, action, validParamMap);
		if(appkg != null){
			// A found package always supplies the request data, even if that data is empty.
			return appkg.getRequestData();
		}
		return super.LoadRequestData(siteModel, profile, task, action, validParamMap);
	}

	@Override
	protected List<FileAttachment> LoadRequestAttachment(SiteDataModel siteModel, SubFirmProfile profile,
			TaskUIForm task, AbstractBaseAction action, Map<String, Object> validParamMap) throws WebOSBOException {
		AdditionalPackage appkg = loadAdditionalPackage(siteModel, profile, action, validParamMap);
		// Unlike request data, package attachments are used only when the list is not empty.
		// Otherwise the inherited attachments are loaded.
		if(appkg != null && !CollectionUtils.isEmpty(appkg.getAttachments())){
			return appkg.getAttachments();
		}
		return super.LoadRequestAttachment(siteModel, profile, task, action, validParamMap);
	}

}
