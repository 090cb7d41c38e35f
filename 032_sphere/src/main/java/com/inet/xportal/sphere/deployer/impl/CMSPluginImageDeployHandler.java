/*
 * Lists image resources of CMS plugin packages for a site and loads the ones marked as requested.
 * query reads resource records through the inherited resourceBO by package name, for one package
 * or for every published plugin package, and lets the inherited mapBuilder add each record to the
 * map. update calls the inherited load only when the status equals the requested marker. remove
 * resolves a resource id to its package and passes a package-relative path to the parent handler.
 */
package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.deployer.NoSQLResourceDeployHandler;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.model.ResourceImageModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.ServletContext;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMSPluginImageDeployHandler extends NoSQLResourceDeployHandler{

	
	private static final Logger logger = LoggerFactory.getLogger(CMSPluginImageDeployHandler.class);
	
	@Inject
	private CMSPackageBO packageBO;

	@Override
	public Map<String, String[]> query(ServletContext context, String site, String applicationId, boolean update)
	{
		logger.debug("Query plugin from database..");
		SiteDTO siteDTO=SiteManager.INSTANCE.cache().getItem(site);
		// An unknown site yields null rather than an empty map.
		if(siteDTO==null){
			return null;
		}
		Map<String, String[]> map=new HashMap<String, String[]>();
		if(StringUtils.hasLength(applicationId)){
			CMSPackage pkg=packageBO.load(applicationId);
			if(pkg!=null){
				// Resources are looked up by site and package name here, not by package uuid.
				SearchDTO searchDTO=this.resourceBO.query(site, pkg.getName(), false);
				if(searchDTO!=null&&searchDTO.getTotal()>0){
					for(ResourceImageModel model : (List<ResourceImageModel>) (List) searchDTO.getItems()){
						// The shape of each entry and the effect of the update flag are decided by
						// the inherited mapBuilder.
						mapBuilder(map, model, update);
					}
				}
			}
		}else{
			// Without an id, every published plugin package contributes its images to the same
			// map.
			SearchDTO searchDTO=packageBO.query(PackageType.PLUGIN, StatusType.PUBLISHED);
			if(searchDTO!=null&&searchDTO.getTotal()>0){
				logger.debug("Add more from default resource module..");
				for(CMSPackage cmsPkg : (List<CMSPackage>) (List) searchDTO.getItems()){
					SearchDTO resourceSearchDTO=this.resourceBO.query(site, cmsPkg.getName(), false);
					if(resourceSearchDTO!=null&&resourceSearchDTO.getTotal()>0){
						for(ResourceImageModel model : (List<ResourceImageModel>) (List) resourceSearchDTO.getItems()){
							mapBuilder(map, model, update);
						}
					}					
				}
			}				
		}
		return map;
	}	

	
	@Override
	protected String[] update(ServletContext context, String resourceName, String applicationId, String source, String fileName, String status)
	{		
		if("INETCLOUD-REQUESTED".equals(status)&&StringUtils.hasLength(resourceName)){
			load(context, applicationId, resourceName, source, fileName);
		}
		// Returns the resource name and file name, whatever the status, even when nothing was
		// loaded.
		return new String[]{resourceName, fileName};
	}
		
	
	@Override
	protected void remove(String locale, String id)
	{
		ResourceImageModel fileInfoModel=this.resourceBO.load(id);
		if(fileInfoModel!=null){
			// The resource's folder id is the owning package id.
			CMSPackage uPkg=packageBO.load(fileInfoModel.getFolderID());
			if(uPkg!=null){
				// The path handed to the parent is <package>/<package>/<resource name>.
				String path=FileUtil.pathBuilder(uPkg.getName(), uPkg.getName(), fileInfoModel.getName());
				super.remove(locale, path);
			}
		}
	}


}
