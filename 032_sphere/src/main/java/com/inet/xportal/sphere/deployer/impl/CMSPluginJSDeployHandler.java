/*
 * Publishes the JavaScript files stored with CMS plugin packages into the web js folder. query
 * maps each stored file uuid in the "js" category to its package name, resource name and a
 * requested status marker, for one package or for every published plugin package. update strips an
 * optional "[0]" or "[1]" prefix from the id and, when the status is the marker, writes the latest
 * stored content below <web path>/js/<language>. remove deletes a package's whole js folder once
 * the file id is resolved to its package.
 */
package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.sphere.bo.CMSBinaryBO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.utils.ZipModule;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.archive.ResourceArchive;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.impl.JavaScriptDeployHandler;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.ServletContext;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deploys the java script files of CMS plugin packages into the web js folder.
 */
public class CMSPluginJSDeployHandler extends JavaScriptDeployHandler{

	
	private static final Logger logger = LoggerFactory.getLogger(CMSPluginJSDeployHandler.class);
	
	@Inject
	private CMSPackageBO packageBO;
	
	@Inject
	private CMSBinaryBO binaryBO;

	@Override
	public Map<String, String[]> query(ServletContext context, String site, String cmsUUID, boolean update){
		logger.debug("Query plugin from database..");
		SiteDTO siteDTO=SiteManager.INSTANCE.cache().getItem(site);
		if(siteDTO==null){
			// An unknown site yields null instead of an empty map.
			return null;
		}
		Map<String, String[]> map=new HashMap<String, String[]>();
		// A non-empty id limits the map to that package; an empty or null id covers all published
		// plugin packages.
		if(StringUtils.hasLength(cmsUUID)){
			CMSPackage pkg=packageBO.load(cmsUUID);
			if(pkg!=null){
				SearchDTO searchDTO=this.binaryBO.queryByPlugin(pkg.getUuid(), "js");
				if(searchDTO!=null&&searchDTO.getTotal()>0){
					for(FileInfoModel fileInfoModel : (List<FileInfoModel>) (List) searchDTO.getItems()){
						// Keyed by file uuid; the marker in the third slot is what update later
						// checks as its status.
						map.put(fileInfoModel.getUuid(), new String[]{pkg.getName(), ZipModule.getResourceName(pkg.getName(), fileInfoModel.getFile()), "INETCLOUD-REQUESTED"});
					}
				}				
			}
		}else{
			SearchDTO searchDTO=packageBO.query(PackageType.PLUGIN, StatusType.PUBLISHED);
			if(searchDTO!=null&&searchDTO.getTotal()>0){
				logger.debug("Add more from default resource module..");
				for(CMSPackage cmsPkg : (List<CMSPackage>) (List) searchDTO.getItems()){
					SearchDTO jsSearchDTO=this.binaryBO.queryByPlugin(cmsPkg.getUuid(), "js");
					if(jsSearchDTO!=null&&jsSearchDTO.getTotal()>0){
						for(FileInfoModel fileInfoModel : (List<FileInfoModel>) (List) jsSearchDTO.getItems()){
							map.put(fileInfoModel.getUuid(), new String[]{cmsPkg.getName(), ZipModule.getResourceName(cmsPkg.getName(), fileInfoModel.getFile()), "INETCLOUD-REQUESTED"});
						}
					}					
				}
			}				
		}
		logger.debug("The maps data size: {}", map.size());
		return map;
	}
	
	
	@Override
	protected String[] update(ServletContext context, String resourceName, String site, String language, String fileName, String status)
	{		
		String uuid=resourceName;
		// Removes the three-character prefix, so "[0]xyz" becomes "xyz".
		if(StringUtils.hasLength(uuid)&&(uuid.startsWith("[0]")||uuid.startsWith("[1]"))){
			uuid=uuid.substring(3);
		}
		if("INETCLOUD-REQUESTED".equals(status)&&StringUtils.hasLength(uuid)){
			//write the last content of the file into the js folder of the web path
			String[] folders=ResourceArchive.makeDir(FileUtil.folderBuilder(WebContext.INSTANCE.cache().getWebPath(), new String[]{"js", language}), fileName, "js");
			// Nothing here catches exceptions from makeDir or getLast, so they reach the caller,
			// unlike in the font handler.
			this.binaryBO.getLast(uuid, new File(folders[0], folders[1]));
		}
		// The stripped id and the unchanged status are returned on both branches.
		if(StringUtils.hasLength(uuid)){
			return new String[]{uuid, status};
		}
		return new String[]{uuid, status};
	}
	
	@Override
	protected void remove(String locale, String id)
	{
		// Removal deletes the whole <web path>/js/<package name> folder, not just the file behind
		// id. Locale is not used. A failed delete is logged and otherwise ignored.
		FileInfoModel model=this.binaryBO.load(id);
		if(model!=null){
			// The stored file's folder holds the owning package id.
			CMSPackage uPkg=packageBO.load(model.getFolder());
			if(uPkg!=null){
				//We remove the folder now.
				String path=FileUtil.pathBuilder(WebContext.INSTANCE.cache().getWebPath(), new String[]{"js", uPkg.getName()});
				File js=new File(path);
				// The existence check skips the delete when the folder was never deployed.
				if(js.exists()){
					try{
						FileUtil.deleteFolder(js);
					}catch(Exception e){
						logger.error("Could not delete plugin js folder {}", path, e);
					}
				}
			}
		}
	}

}
