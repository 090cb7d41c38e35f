/*
 * Imports a marketplace application package. The received file is handed to the
 * cmsapplicationcreate service as an upload under "application" with the zip MIME type. The file
 * name comes from the fileName parameter, else from name, else it is empty. A creation failure is
 * logged, the received file is deleted in every case, and an empty CMSApplication is returned when
 * nothing was created.
 */
package com.inet.xportal.sphere.admservice;

import com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction;
import com.inet.xportal.sphere.model.CMSApplication;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * CMS Application service.
 *  
 *
 */
@Named("cmsapplicationmarketimport")
@XPortalDataService(roles={"$firm_admin"}, description = "CMS Application service")
@XPortalPageRequest(uri = "cms/application/marketimport", transaction=true, result = "json-xstream")
public class CMSApplicationMarketImportDataservice extends MarketplaceAbstraction
{
	@Override
	protected WebDataService service(File newFile, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException
	{
		CMSApplication app = null;

		if (newFile != null && newFile.exists() && newFile.length() > 0)
		{
			String fileName = XParamUtils.getString("fileName", params);
			
			if(!StringUtils.hasLength(fileName))
			{
				fileName = XParamUtils.getString("name", params, "");
			}

			FileUploadAction static_action = new FileUploadAction(action);
			
			static_action.fileBuilder(newFile, "application", fileName, MimeTypeUtil.getMimeTypeByExtention("zip"));
			
			try
			{
				app = (CMSApplication) static_action.serviceExecute("cmsapplicationcreate", false);
			}
			catch (Throwable e)
			{
				logger.warn("File deploy fail. {}", e);
			}
		}

		// Deletion runs whether or not creation succeeded.
		if (newFile != null && newFile.exists())
		{
			newFile.delete();
		}

		if (app == null)
		{
			app = new CMSApplication();
		}
		
		return new ObjectWebDataservice(app);
	}

	@Override
	protected String loadType()
	{
		// Returns an empty load type.
		return "";
	}
}
