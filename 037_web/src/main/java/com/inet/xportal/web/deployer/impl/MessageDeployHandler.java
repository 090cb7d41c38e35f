/*
 * Deploys message bundles: parser records a TWPDataModel for each bundle in MessageResourceManager
 * under a normalised .properties name and then re-deploys the language's resources, and the short
 * parser drops that record again. contentLoad and contentZip read bundle text from the inherited
 * resources map, and update hands that text out for "INETCLOUD-REQUESTED" requests.
 */
package com.inet.xportal.web.deployer.impl;

import com.inet.xportal.web.cache.MessageResourceManager;
import com.inet.xportal.web.cache.ScriptBundleManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.DeployHandler;
import com.inet.xportal.web.model.TWPDataModel;
import com.inet.xportal.web.util.MessageUtil;

import java.io.File;
import java.io.StringWriter;

import javax.servlet.ServletContext;

import org.apache.shiro.util.StringUtils;
import org.jasig.cas.client.util.IOUtils;

/**
 * 消息处理
 */
public class MessageDeployHandler   extends DeployHandler {	
	
	/**
	 * 处理名称
	 */
	public static final String DEPLOY_HANDLE_KEY="message";
	
	/**
	 * 获取标识
	 */
	@Override
	public final String getHandleName() {
		return DEPLOY_HANDLE_KEY;
	}
	
	/**
	 * 消息部署
	 */
	private void resourceDeployment(String lang,String script){
		// contentBuilder does nothing here; the bundle manager is reloaded only when the web
		// context is not in web-deploy mode.
		contentBuilder(script,lang);
		if(!WebContext.INSTANCE.cache().isWebdeploy()){
			ScriptBundleManager.INSTANCE.reload();
		}		
	}

	/**
	 * 资源安装
	 */
	protected final void  resourceInstall(String site,String key, String module,String uri) {	
		ScriptBundleManager.INSTANCE.resourceInstall(site, key, module, uri);
	}
	
	/**
	 * 内容建立
	 */
	protected void contentBuilder(String script ,String lang) {		

	}

	/**
	 * 获取资源内容
	 */
	public String contentLoad(String module ,String code) {
		ResourceCache resource = null;
		for(String key : resources.keySet()){
			resource = resources.get(key);
			// Code "en" takes the first resource of the module that iteration yields; other codes
			// need a name ending in "_" plus the code, e.g. "_de".
			if(resource.getModule().equals(module) && ("en".equalsIgnoreCase(code)||resource.getName().endsWith("_" + code))){
				return  contentZip(key);
			}
		}
		return "";
	}

	/**
	 * 获取资源内容
	 */
	protected final String contentZip(String path) {
		if(resources.containsKey(path)){
			ResourceCache res=resources.get(path);
			logger.debug("Load content of file {}",res.getName());
			StringWriter sw= new StringWriter();
			try {
				// A resource with no handler yields "".
				if(res.getHandler()==null) return "";
				// A ServletContext handler means the bundle is read from the web application; any
				// other handler is taken as a File and read as a zip.
				if(res.getHandler() instanceof ServletContext){
					loadResContent(sw,(ServletContext)res.getHandler(),res.getName());
				}else{
					loadZipContent(sw,(File) res.getHandler(),res.getName());
				}
				
				// Text that fails the ASCII check is dropped and "" returned.
				if(sw!=null && isASCII(sw)){
					return sw.toString();
				}				
			}catch (Throwable e) {
				logger.warn("Message content {} is not load.",res.getName(),e);
			}finally{
				IOUtils.closeQuietly(sw);
			}
		}
		return "";
	}

	/**
	 * 更新
	 */
	@Override
	protected  String[] update(ServletContext sc,String context, String site,String module, String content, String action) {
		if("INETCLOUD-REQUESTED".equals(action)){
			String ck=context;
			if(ck.startsWith("[")){
				ck=context.substring(3);
			}
			action=contentZip(ck);
			// Keeps the action literal from being passed on as content when no text was loaded.
			if("INETCLOUD-REQUESTED".equals(action)) action="";
		}
		// The key falls back to one generated from site, module and content when context is empty,
		// and the second element is the action text run through ascii2native.
		return new String[]{ StringUtils.hasLength(context)?context:keyGenerator(site,module,content).toString(),MessageUtil.ascii2native(action)};
	}
	
	/**
	 * 解析,将内容发布到资源中
	 */
	@Override
	protected final String parser(ServletContext sc,String site, String context,String module, String content, String data){
		// Module "_##" gets no prefix; for example content "i18n/messages_de" with module "crm"
		// becomes "crm-messages_de.properties".
		String mod="_##".equals(module)?"":module;
		logger.debug("Resource {} in module {} is parsing... ",content,module);
		String file=ScriptBundleManager.INSTANCE.resourcePath();
		try{
			int index=content.lastIndexOf("/");
			String fname=index>=0?content.substring(index+1):content;
			if(StringUtils.hasLength(mod) && !fname.startsWith(mod+"-")){
				fname=mod+"-"+fname;
			}
			if(!fname.endsWith(".properties")){
				fname=fname+".properties";
			}
			TWPDataModel pdm=new TWPDataModel();
			pdm.setSite(site);
			pdm.setUuid(context);
			pdm.setModule(module);
			pdm.setName(fname);
			pdm.setModified(getModified(module));
			pdm.setVersion(0);
			MessageResourceManager.INSTANCE.cache().setItem(context, pdm);
			// The language comes from the content path, and the bundle manager's resource path is
			// the target.
			resourceDeployment(MessageUtil.getResourceLanguage(content),file);			
		}catch(Throwable ex){
			logger.warn("Message {} is not saved.",content,ex);
		}
		return context;
	}
	
	/**
	 * 部署
	 */
	@Override
	protected final void parser(ServletContext sc,String context, String site,String module){
		// The language is derived from the module argument; a removal by uuid passes no module, so
		// it then comes from the stored bundle's name.
		TWPDataModel pdm = MessageResourceManager.INSTANCE.cache().getItem(context);
		// The record is read before removal so its name is still there to supply the language.
		MessageResourceManager.INSTANCE.cache().removeItem(context);
		resourceDeployment(MessageUtil.getResourceLanguage(module != null ? module : pdm != null ? pdm.getName() : ""),ScriptBundleManager.INSTANCE.resourcePath());
	}
}
