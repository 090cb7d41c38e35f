/*
 * Static helpers that read entry paths from an uploaded CMS package archive and build
 * site-template firm records. The path helpers strip a leading module folder, a resource-type
 * folder or an extension so that names become relative. folderBuilder turns a relative entry path
 * into a folder path, built through FileUtil.folderBuilder, plus the bare file name, and it
 * rejects any ".." segment. mapBuilder fills a map supplied by the caller, keyed by file uuid. The
 * entry-list scanners return "" when nothing matches. Every method is static, and the class keeps
 * no shared state.
 */
package com.inet.xportal.sphere.utils;

import com.inet.xportal.exception.FileException;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.deployer.ConfigureLoader;

import java.util.List;
import java.util.Map;

import org.apache.shiro.util.StringUtils;

/**
 * ZIP CMS Module
 *
 */
public class ZipModule {
	
	public static String getTheme(CMSFirm firm){
		return getTheme(firm, CMSDeployUtil.application());
	}
	
	/**
	 * Builds a probe ServiceDTO that carries only the application. List.indexOf compares with
	 * ServiceDTO.equals, so whether the firm's entry is found depends on how equals treats that
	 * probe. The method returns "" when no entry matches.
	 */
	public static String getTheme(CMSFirm firm, String application){		
		ServiceDTO sd = new ServiceDTO();
		sd.setApplication(application);
		int index = firm.getApplication().indexOf(sd);
		return index >= 0 ? firm.getApplication().get(index).getTheme() : "";
	}
	
	public static String sitePublishTheme(){
		//get theme in config first
		String theme = CMSDeployUtil.themeName();
		// A configured theme name wins; a null or empty value falls back to "Site Template".
		return StringUtils.hasLength(theme) ? theme : "Site Template";
	}
	
	/**
	 * site template firm
	 * 
	 * @param prefix
	 * @return
	 */
	public static CMSFirm sitePublishBuilder(String prefix){
		return sitePublishBuilder(prefix, sitePublishTheme(), CMSDeployUtil.application(), "");
	}
	
	/**
	 * site template firm
	 * 
	 * @param prefix
	 * @param theme
	 * @return
	 */
	public static CMSFirm sitePublishBuilder(String prefix, String theme){
		return sitePublishBuilder(prefix, theme, CMSDeployUtil.application(), "");
	}
	
	/**
	 * site template firm
	 * 
	 * @param prefix
	 * @param application
	 * @param pageIndex
	 * @return
	 */
	public static CMSFirm sitePublishBuilder(String prefix, String application, String pageIndex){
		return sitePublishBuilder(prefix, sitePublishTheme(), application, pageIndex);
	}
	
	/**
	 * site template firm
	 * 
	 * @param prefix
	 * @param theme
	 * @param application
	 * @param pageIndex
	 * @return
	 */
	public static CMSFirm sitePublishBuilder(String prefix, String theme, String application, String pageIndex){
		// Builds a firm in memory with its firm-type flag set to true, a fixed owner and brief,
		// and exactly one service entry holding the application, page index and theme.
		CMSFirm firm = new CMSFirm();
		firm.setFirmType(true);
		firm.setPrefix(prefix);
		firm.setOwner("site_template_org_id");
		firm.setBrief("Site Template");
		ServiceDTO sd = new ServiceDTO();
		sd.setApplication(application);
		sd.setPageIndex(pageIndex);
		sd.setTheme(theme);
		firm.getApplication().add(sd);
		return firm;
	}
	
	/**
	 * @param filename
	 * @return String[0] of resource type, String[1] of filename
	 */
	public static String[] getResourceType(String filename){
		// Checks run in this order, and the first match decides. For example, "images/logo.png",
		// if it matches the configured image pattern, gives {"images","logo.png"}. "css/site.css"
		// gives type "theme" but keeps its css/ prefix. "js/a.properties" is typed "js". An image
		// or font that fails its pattern falls through, so "images/x.properties" becomes
		// ".properties". Anything else gets type "".
		String type = "";
		if(filename.startsWith("images/") && ConfigureLoader.INSTANCE.isMatchedImages(filename)){
			filename = filename.substring("images".length() + 1);
			type = "images";
		} else if(filename.startsWith("js/")){
			filename = filename.substring("js".length() + 1);
			type = "js";
		} else if(filename.startsWith("theme/")){
			filename = filename.substring("theme".length() + 1);
			type = "theme";
		} else if(filename.startsWith("css/")){
			type = "theme";
		} else if(filename.startsWith("font/") && ConfigureLoader.INSTANCE.isMatchedFonts(filename)){
			filename = filename.substring("font".length() + 1);
			type = "font";
		} else if(filename.endsWith(".properties")){
			type = ".properties";
		}
		return new String[]{type, filename};
	}
	
	public static String getResourceName(CMSPackage cmsp, FileInfoModel fileModel, String ext){
		// When ext is non-empty, it is cut from the end of the stored file path before the module
		// folder is stripped. mapBuilder passes its ignorePath argument in here as ext.
		if(StringUtils.hasLength(ext))
			return getResourceName(cmsp.getName(), truncateResourceExt(fileModel.getFile(), ext));	
		return getResourceName(cmsp.getName(), fileModel.getFile());	
	}
	
	/**
	 * get resource name of module  
	 *  
	 * @param moduleName
	 * @param filepath
	 * @return
	 */
	public static String getResourceName(String moduleName, String filepath){
		return truncateModule(filepath, moduleName);
	}
	
	/**
	 * Example with module "shop": "/shop/a/b.js" gives "a/b.js", because length+2 covers both
	 * slashes. "shop/a/b.js" also gives "a/b.js", and "other/b.js" is returned unchanged. A null
	 * or empty module returns the path as is.
	 */
	public static String truncateModule(String filepath, String moduleName){
		if(!StringUtils.hasLength(moduleName)){
			return filepath;
		} else if(filepath.startsWith("/" + moduleName + "/")){
			return filepath.substring(moduleName.length() + 2);
		} else if(filepath.startsWith(moduleName + "/")){
			return filepath.substring(moduleName.length() + 1);
		} else {
			return filepath;
		}
	}
	
	public static String truncateResourceExt(String fileName, String ext){
		// The match ignores case, and exactly ext.length() characters are removed, so "Page.HTML"
		// with ".html" gives "Page".
		if(fileName.toLowerCase().endsWith(ext.toLowerCase())){
			return fileName.substring(0, fileName.length() - ext.length());
		} else {
			return fileName;
		}
	}
	
	public static void mapBuilder(Map<String,String[]> map, CMSPackage cmsp, SearchDTO<FileInfoModel> searchModel){
		// Null or empty search results add nothing. Each item goes through the four-argument
		// mapBuilder with no extension to strip.
		if(searchModel != null && searchModel.getTotal() > 0){
			for(FileInfoModel fi : searchModel.getItems()){
				mapBuilder(map, cmsp, fi, null);
			}
		}
	}
	
	public static void mapBuilder(Map<String,String[]> map, CMSPackage cmsp, SearchDTO<FileInfoModel> searchModel, String ignored){
		if(searchModel != null && searchModel.getTotal() > 0){
			for(FileInfoModel fi : searchModel.getItems()){
				mapBuilder(map, cmsp, fi, ignored);
			}
		}
	}
	
	public static void mapBuilder(Map<String,String[]> map, CMSPackage cmsp, FileInfoModel fileModel){
		mapBuilder(map, cmsp, fileModel, null);
	}
	
	public static void mapBuilder(Map<String,String[]> map, CMSPackage cmsp, FileInfoModel model, String ignorePath){
		// The value is {module name, resource name, fixed marker}. A later put with the same uuid
		// replaces the earlier entry.
		map.put(model.getUuid(), new String[]{cmsp.getName(), ZipModule.getResourceName(cmsp, model, ignorePath), "INETCLOUD-REQUESTED"});
	}
	
	/**
	 * @param root
	 * @param filepath
	 * @param moduleName
	 * @return String[0] of folder, String[1] of filename
	 */
	public static String[] folderBuilder(String root, String filepath, String moduleName) throws FileException{	
		// The leading slash and module folder are removed first, so the ".." check sees the
		// relative path. That check splits on both / and \ and throws IllegalArgumentException
		// rather than FileException.
		if (filepath.startsWith("/")) 
			filepath = filepath.substring(1);
		
		if(filepath.startsWith(moduleName + "/"))
			filepath = filepath.substring(1 + moduleName.length());
		
		for(String segment : filepath.split("[/\\\\]")){
			if("..".equals(segment))
				throw new IllegalArgumentException("Invalid entry path: " + filepath);
		}
		
		String[] paths = filepath.split("/");
		// Only '/' separates folders here. Each segment except the last is passed to
		// FileUtil.folderBuilder with the running root, and the result replaces root so that
		// nested folders chain. For example, "/shop/img/a.png" with module "shop" chains "img" and
		// returns "a.png" as the file name.
		for(int i =0; i < paths.length - 1; i++){
			root = FileUtil.folderBuilder(root, paths[i]);
		}

		return new String[]{root, paths[paths.length - 1]};
	}
	
	public static boolean macosxZipContent(String filename){
		// Matches only when a slash comes before __MACOSX, so a top-level entry "__MACOSX/x" is
		// not matched.
		return filename.contains("/__MACOSX/");
	}
	
	public static String packageProfile(List<String> zipEntries){
		// The first entry ending in "/package.profile" wins. A bare "package.profile" with no
		// folder is not matched.
		for(String e : zipEntries){
			if(e.endsWith("/package.profile"))
				return e;
		}
		return "";
	}
	
	public static String applicationProfile(List<String> zipEntries){
		// The first entry ending in "/application.profile" wins, under the same folder rule as
		// packageProfile.
		for(String e : zipEntries){
			if(e.endsWith("/application.profile"))
				return e;
		}
		return "";
	}
	
	/**
	 * @param zipEntries
	 * @return name of the first zip entry, without folder and ".zip" extension
	 */
	public static String applicationName(List<String> zipEntries){
		for(String e : zipEntries){
			// The ".zip" test is case-sensitive, so exactly four characters are dropped; for
			// example, "apps/crm.zip" gives "crm".
			if(e.endsWith(".zip")){
				int pos = e.lastIndexOf("/");
				if(pos >= 0)
					e = e.substring(pos+1);
				return e.substring(0, e.length() - 4);
			}
		}
		return "";
	}

	public static boolean moduleIncluded(String name, String filename){
		// Only the form with a leading slash counts, so "shop/x" is not included for "shop".
		return filename.startsWith("/" + name + "/");
	}
	
	public static String getFileName(String filename){
		// Returns the text after the last '/', or the whole name when there is no slash.
		int pos = filename.lastIndexOf("/");
		if(pos >= 0)
			return filename.substring(pos + 1);
		else 
			return filename;
	}
}
