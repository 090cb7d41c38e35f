/*
 * Publishes the font files stored with CMS plugin packages into the site's font folder. query
 * builds a map from each stored font file's uuid to its package name, resource name and a
 * "requested" status marker, for one package or for every published plugin package. update later
 * receives one such entry, strips an optional "[0]" or "[1]" prefix from the id and, when the
 * status is that marker, writes the latest stored bytes below <web
 * path>/site/<site>/font/<language>. remove turns a stored file id back into a package-relative
 * path for the parent handler. Both parse hooks do nothing, so fonts are written only entry by
 * entry through update.
 */
package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.exception.FileException;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.sphere.bo.CMSBinaryBO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.utils.ZipModule;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.FontDeployHandler;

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
 * Deploys the font files of CMS plugin packages into the site font folder.
 */
public class CMSPluginFontDeployHandler extends FontDeployHandler{

	
	private static final Logger logger = LoggerFactory.getLogger(CMSPluginFontDeployHandler.class);
	
	@Inject
	private CMSPackageBO packageBO;
	
	@Inject
	private CMSBinaryBO binaryBO;

	/**
	 * Builds the map of fonts to deploy; the status marker in each value is the string that update
	 * checks before writing a file.
	 */
	@Override
	public Map<String, String[]> query(ServletContext context, String site, String cmsUUID, boolean update){
		logger.debug("Query fonts in the plugin from database..");
		// An unknown site returns null, not an empty map, so callers must handle both.
		SiteDTO siteDTO=SiteManager.INSTANCE.cache().getItem(site);
		if(siteDTO==null){
			return null;
		}
		Map<String, String[]> map=new HashMap<String, String[]>();
		// A non-empty id limits the lookup to that one package; an empty or null id walks every
		// published plugin package.
		if(StringUtils.hasLength(cmsUUID)){
			CMSPackage pkg=packageBO.load(cmsUUID);
			if(pkg!=null){
				SearchDTO searchDTO=this.binaryBO.queryByPlugin(pkg.getUuid(), "font");
				if(searchDTO!=null&&searchDTO.getTotal()>0){
					for(FileInfoModel fileInfoModel : (List<FileInfoModel>) (List) searchDTO.getItems()){
						// Files stored under the "font" category are still filtered by the
						// configured font name pattern, so non-matching files get no entry.
						if(ConfigureLoader.INSTANCE.isMatchedFonts(fileInfoModel.getFile())){
							// Keys are file uuids, so a uuid seen twice keeps only the last value
							// put.
							map.put(fileInfoModel.getUuid(), new String[]{pkg.getName(), ZipModule.getResourceName(pkg.getName(), fileInfoModel.getFile()), "INETCLOUD-REQUESTED"});
						}
					}
				}				
			}
		}else{
			SearchDTO searchDTO=packageBO.query(PackageType.PLUGIN, StatusType.PUBLISHED);
			if(searchDTO!=null&&searchDTO.getTotal()>0){
				logger.debug("Add more from default resource module..");
				for(CMSPackage cmsPkg : (List<CMSPackage>) (List) searchDTO.getItems()){
					SearchDTO fontSearchDTO=this.binaryBO.queryByPlugin(cmsPkg.getUuid(), "font");
					if(fontSearchDTO!=null&&fontSearchDTO.getTotal()>0){
						for(FileInfoModel fileInfoModel : (List<FileInfoModel>) (List) fontSearchDTO.getItems()){
							if(ConfigureLoader.INSTANCE.isMatchedFonts(fileInfoModel.getFile())){
								map.put(fileInfoModel.getUuid(), new String[]{ cmsPkg.getName(), ZipModule.getResourceName(cmsPkg.getName(), fileInfoModel.getFile()), "INETCLOUD-REQUESTED" });
							}
						}
					}					
				}
			}				
		}		
		return map;
	}
	
	/**
	 * Empty on purpose: fonts are written one by one in update instead of by scanning a folder.
	 */
	@Override
	protected void parser(ServletContext context, String parseFolder) {
		//Nothing to do since we load/update resource one by one.	
	}
	
	
	@Override
	protected String parser(ServletContext context, String site, String pkgName, String version, String compressed_file_name, String replace_content)
	{
		return null;
	}
	
	
	/**
	 * The resourceName is the file uuid from a query key, possibly carrying a three-character
	 * prefix.
	 */
	@Override
	protected String[] update(ServletContext context, String resourceName, String site, String language, String fileName, String status)
	{
		String uuid=resourceName;
		// Drops the three-character prefix, for example "[1]ab12" becomes "ab12"; other ids pass
		// unchanged.
		if(StringUtils.hasLength(uuid)&&(uuid.startsWith("[0]")||uuid.startsWith("[1]"))){
			uuid=uuid.substring(3);
		}
		if("INETCLOUD-REQUESTED".equals(status)&&StringUtils.hasLength(uuid)){
			logger.debug("The Font name is : {}", fileName);
			// Target root is <web path>/site/<site>/font/<language>; folderBuilder below adds any
			// sub-folders taken from fileName.
			String folder=FileUtil.folderBuilder(WebContext.INSTANCE.cache().getWebPath(), new String[]{"site", site, "font", language});
			try {
				String[] fonts=folderBuilder(folder, fileName);
				File file=new File(fonts[0], fonts[1]);
				binaryBO.getLast(uuid, file);
			} catch (Throwable e) {
				logger.warn("File {} is not deployed: {}", fileName, e);
			}
		}			
		// The stripped id and the unchanged status are returned on both branches.
		if(StringUtils.hasLength(uuid)){
			return new String[]{uuid, status};
		}else{
			return new String[]{uuid, status};
		}		
	}
	
	@Override
	protected void remove(String locale, String id)
	{
		// The stored file's folder holds the owning package id, which is loaded to get the package
		// name.
		FileInfoModel model=this.binaryBO.load(id);
		if(model!=null){
			CMSPackage uPkg=packageBO.load(model.getFolder());
			if(uPkg!=null){
				String path=FileUtil.pathBuilder(uPkg.getName(), uPkg.getName(), model.getFile());
				super.remove(locale, path);
			}
		}
	}

	/**
	 * 对一个名称的分解.
	 * @param webFolder the folder the font is deployed under
	 * @param name the font file name, optionally prefixed by "font/"
	 * @return the parent folder and the file name
	 */
	private String[] folderBuilder(String webFolder, String name)  throws FileException
	{
		// Example: "/font/a/b.ttf" loses the leading slash, then the "font/" prefix, leaving
		// "a/b.ttf".
		if(name.startsWith("/")){
			name=name.substring(1);
		}
		if(name.startsWith("font" + "/")){
			name=name.substring(1+"font".length());
		}
		// With "a/b.ttf" the parts are "a" and "b.ttf"; "a" becomes a sub-folder and "b.ttf" the
		// file name.
		String[] names=name.split("/");
		//all before names.length - 1 will be used to build the parent folder
		for(int i=0;i<names.length - 1;i++){
			webFolder=FileUtil.folderBuilder(webFolder, new String[]{names[i]});
		}
		// A name with no slash returns the web folder unchanged and the whole name as the file.
		return new String[]{webFolder, names[names.length - 1]};
	}	
}
