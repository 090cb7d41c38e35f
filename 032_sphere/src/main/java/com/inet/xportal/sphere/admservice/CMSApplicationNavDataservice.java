/*
 * Lists the pages of an application's theme as submenu entries. The application parameter is
 * required: a value that is a valid ObjectId is looked up by publisher, and any other value by
 * package name. An unknown package gives an empty list. Otherwise each template of the package's
 * theme becomes one SubMenuDTO.
 */
package com.inet.xportal.sphere.admservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.sphere.data.SubMenuDTO;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSTemplate;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CMS Design service.
 *  
 *
 */
@Named("cmsapplicationnavlist")
@XPortalDataService(roles={"$firm_admin"}, description = "CMS Design service")
@XPortalPageRequest(uri = "cms/application/navlist", result = "json-xstream")
public class CMSApplicationNavDataservice extends DataServiceMarker
{
	private static final Logger logger = LoggerFactory.getLogger(CMSApplicationNavDataservice.class);
	
	@Inject
	private CMSPackageBO packageBO;
	
	@Inject
	private CMSTemplateBO templateBO;
	
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException
	{
		String uuid = XParamUtils.getString("application", params);
		
		// A missing or empty parameter adds APPLICATION_MISSED and fails the request.
		if(!StringUtils.hasLength(uuid))
		{
			logger.error("The application UUID is required.");
			action.getViolation().add(new ViolationDTO("APPLICATION", "APPLICATION", 1, "APPLICATION_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		List<SubMenuDTO> results = new ArrayList<SubMenuDTO>();
		
		// E.g. a 24-hex-digit id goes to loadByPublisher, while a plain name such as "shop" goes
		// to loadByName.
		CMSPackage pkg = ObjectId.isValid(uuid)?packageBO.loadByPublisher(uuid):packageBO.loadByName(uuid);
		
		logger.debug("Application {} found", uuid, pkg);
		
		if(pkg == null)
		{
			logger.debug("The application {} is not found.", uuid);
			return new ListWebDataservice(results);
		}
		
		// Theme pages are looked up by the package name, not by the parameter value.
		SearchDTO datas = templateBO.pageOfTheme(pkg.getName());
		
		if(datas != null && datas.getTotal() > 0)
		{
			for(CMSTemplate template : (List<CMSTemplate>) datas.getItems())
			{
				// The parent label is the package's treenav when that is set, otherwise its name;
				// the page label, resource-key flag and name come from the template.
				results.add(new SubMenuDTO(template.getUuid(), StringUtils.hasLength(pkg.getTreenav())?pkg.getTreenav():pkg.getName(), template.getTreenav(), template.isResourceKey(), template.getName()));
			}
		}
		
		logger.debug("Application found {} page(s)", results.size());
		
		return new ListWebDataservice(results);
	}
}
