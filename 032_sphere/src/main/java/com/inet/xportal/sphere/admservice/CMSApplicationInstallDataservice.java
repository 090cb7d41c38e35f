/*
 * Handles module uploads for CMS applications through the inherited module-create flow.
 * getModuleBO supplies the asset store, and precheck rejects an upload whose target application is
 * missing or not in DESIGN status. service then records the stored module on its application. When
 * the module has a content ID, its dependencies are merged in, its name is added to the module
 * list once, the update time is set and the application is saved. The uploaded file descriptor is
 * returned either way.
 */
package com.inet.xportal.sphere.admservice;

import com.inet.xportal.module.web.data.DependencyDTO;
import com.inet.xportal.module.web.hotdeploy.AbstractModule;
import com.inet.xportal.module.web.hotdeploy.AbstractModuleCreate;
import com.inet.xportal.module.web.hotdeploy.ModuleAsset;
import com.inet.xportal.sphere.bo.CMSApplicationBO;
import com.inet.xportal.sphere.bo.ModuleAssetBO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSApplication;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.FileUploadDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * CMS Application service.
 *  
 *
 */
@Named("cmsapplicationinstall")
@XPortalDataService(description = "CMS Application service", roles = { "$firm_admin" })
@XPortalPageRequest(uri = "cms/application/install", action = "com.inet.xportal.web.action.FileUploadAction", transaction = true, result = "json-xstream")
public class CMSApplicationInstallDataservice extends AbstractModuleCreate
{
	
	@Inject private CMSApplicationBO appBO;
	
	@Inject private ModuleAssetBO moduleBO;
	
	@Override
	protected AbstractModule getModuleBO()
	{
		return moduleBO;
	}
	
	@Override
	protected void precheck(ModuleAsset module, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException
	{
		// Both checks add an APPLICATION violation and throw; e.g. an application in a non-design
		// status gives APPLICATION_NOT_DESIGN.
		CMSApplication app = appBO.load(module.getAppRefUUID());
		
		if(app == null)
		{
			logger.error("Application {} is not found.", module.getAppRefUUID());
			action.getViolation().add(new ViolationDTO("APPLICATION", "APPLICATION", 1, "APPLICATION_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		
		if(!StatusType.DESIGN.name().equalsIgnoreCase(app.getStatus()))
		{
			logger.error("Application {} is not in design mode.", module.getAppRefUUID());
			action.getViolation().add(new ViolationDTO("APPLICATION", "APPLICATION", 1, "APPLICATION_NOT_DESIGN"));
			throw new WebOSBOException("Bad request!");
		}
	}

	@Override
	protected WebDataService service(ModuleAsset module, FileUploadDTO file, boolean insert, FileUploadAction fileUpload, Map<String, Object> params) throws WebOSBOException
	{
		List<DependencyDTO> dependency = module.getDependencies();
		// Without a content ID the application is left unchanged.
		if(StringUtils.hasLength(module.getContentID()))
		{
			CMSApplication app = appBO.load(module.getAppRefUUID());
			
			logger.debug("Load application {} : {}", module.getAppRefUUID(), app);
			
			if (!CollectionUtils.isEmpty(dependency))
			{
				for (DependencyDTO dep : dependency)
				{
					// Same merge rule as in deployment: a new dependency is appended, and an equal
					// one only takes a non-empty service.
					if (!app.getDependencies().contains(dep))
					{
						app.getDependencies().add(dep);
					}
					else if(StringUtils.hasLength(dep.getService()))
					{
						int index = app.getDependencies().indexOf(dep);
						app.getDependencies().get(index).setService(dep.getService());
					}
				}
			}
			
			logger.debug("Update module {} with contentID {}", module.getName(), module.getContentID());
			
			// Module names stay unique, so reinstalling a module only refreshes the update time.
			if(!app.getModules().contains(module.getName()))
			{
				app.getModules().add(module.getName());
			}
			
			app.setUpdate(System.currentTimeMillis());
			
			appBO.update(module.getAppRefUUID(), app);
		}
		
		return new ObjectWebDataservice(file);
	}
}
